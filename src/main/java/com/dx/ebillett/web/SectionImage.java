/*
 * Renders seat-map images for one section or for all sections of a show, and builds an HTML image
 * map for the overview. Each image builder reads request parameters, loads seats and decorative
 * image entries and, when a show is given, the sold-seat rows whose mapped status decides each
 * seat's colour. Seats listed in the comma-separated seat parameter are painted as reserved to
 * highlight a selection; the others are painted available or locked, or are skipped. One
 * SeatRenderer does all seat painting, and status icons are cached on the instance across calls.
 */
package com.dx.ebillett.web;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.SoldSeat;
import com.dx.ebillett.seats.SeatRenderer;
import com.dx.ebillett.seats.SeatStatus;
import com.dx.ebillett.seattool.ImageEntry;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SectionImage {
    private SeatRenderer renderer = new SeatRenderer();
    /**
     * Canvas height and width shared by the overlay and overview images and by the image-map
     * scale; HEIGHT evaluates to 348.
     */
    public static final int HEIGHT = 322+26;
    public static final int WIDTH = 590;
    /**
     * Icon cache keyed by the parsed status parameter and filled lazily; values other than 0 and 1
     * each get their own cached copy of the locked icon, so statuses 2 and 7 make two entries.
     */
    private HashMap<Integer, BufferedImage> icons = new HashMap<Integer, BufferedImage>();

    /**
     * Returns an 11x11 icon of a single seat in the requested status, reusing the cached image on
     * later calls with the same status, so every caller receives the same BufferedImage object.
     */
    public BufferedImage createImageIcon(HttpServletRequest request) {
        // A missing or non-numeric status parameter makes Integer.valueOf throw
        // NumberFormatException before the cache is consulted.
        Integer intStatus = Integer.valueOf(request.getParameter("status")); // 0 = available, 1 = reserved, otherwise locked
        if(icons.containsKey(intStatus))
            return icons.get(intStatus);

        BufferedImage image = new BufferedImage(11, 11, BufferedImage.TYPE_INT_ARGB);
        SeatStatus status;
        switch(intStatus) {
            case 0: status = SeatStatus.AVAILABLE;
                break;
            case 1: status = SeatStatus.RESERVED;
                break;
            default: status = SeatStatus.LOCKED;
                break;
        }
        // A seat at position 0,0 is painted straight onto the icon's graphics, so the icon shows
        // exactly one seat at its top-left corner.
        renderer.paint((Graphics2D)image.getGraphics(), new Seat(0, 0, 0), status);
        icons.put(intStatus, image);
        return image;
    }
    
    /**
     * Builds a WIDTH by HEIGHT transparent overlay of one section, centred on the canvas and
     * shrunk to fit when the section is larger than it.
     */
    public BufferedImage createOverlay(HttpServletRequest request) throws ServletException, DatabaseException {
        String strSeatID = request.getParameter("seat");
        // Without a seat parameter nothing is loaded and a blank transparent canvas is returned,
        // so sectionid is only required once seats are given.
        if(strSeatID == null)
            return new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);

        String strSectionID = getParameter(request, "sectionid");
        long sectionID = Long.valueOf(strSectionID);
        Section section = DataLoader.loadSection(sectionID);
        if(section == null)
            throw new ServletException("Ugyldig seksjon " + strSectionID);

        ArrayList<Long> ids = new ArrayList<Long>();
        // The seat parameter is split on commas and each token is trimmed, so "12, 15" gives ids
        // 12 and 15; a non-numeric token throws NumberFormatException.
        StringTokenizer tokenizer = new StringTokenizer(strSeatID, ",");
        while(tokenizer.hasMoreTokens())
            ids.add(Long.valueOf(tokenizer.nextToken().trim()));

        // showid is optional here, but an id that loads no show is rejected.
        String strShowID = request.getParameter("showid");
        Show show = null;
        if(strShowID != null) {
            show = DataLoader.loadShow(Long.valueOf(strShowID));
            if(show == null)
                throw new ServletException("Ugyldig showid");
        }

        // Maps seat id to the status of its sold-seat row for this show; with no show the map
        // stays empty, so every unselected seat later falls through to LOCKED.
        HashMap<Long, SeatStatus> seatStatuses = new HashMap<Long, SeatStatus>();
        if(show != null) {
            List<SoldSeat> soldSeats = DataObject.load(SoldSeat.class, "select * from sete_salg where show_id = ?", show.getShowID());
            for(int i = 0; i < soldSeats.size(); i++) {
                SoldSeat soldSeat = soldSeats.get(i);
                seatStatuses.put(soldSeat.getSeatID(), soldSeat.getMappedStatus());
            }
        }

        List<ImageEntry> images = DataObject.load(ImageEntry.class, "select * from sete_grafikk where section_id = ?", section.getId());
        List<Seat> seats = DataLoader.loadSeats(section);
        Dimension sectionBounds = getSectionBounds(seats, images);
        // Centring offsets are in section units and are clamped at zero, so a section wider or
        // taller than the canvas starts at the edge; bounds of 300x200 give offsets 145 and 74.
        int translateX = Math.max((WIDTH - sectionBounds.width)/2, 0);
        int translateY = Math.max((HEIGHT - sectionBounds.height)/2, 0);
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D)image.getGraphics();
        g.setClip(0, 0, WIDTH, HEIGHT);
        double scale = 1.0;
        // Scaling only happens when the section overflows; the smaller of the two ratios is kept
        // so both sides fit with a 20-unit margin, e.g. bounds 1180x300 give 590/1200 = 0.49
        // against 348/320 = 1.09, so the scale is about 0.49.
        if(sectionBounds.width > WIDTH || sectionBounds.height > HEIGHT) {
            double resizeWidth = sectionBounds.width == 0 ? 1.0 : (double)WIDTH / (double)(sectionBounds.width + 20);
            double resizeHeight = sectionBounds.height == 0 ? 1.0 : (double)HEIGHT / (double)(sectionBounds.height + 20);
            if(resizeHeight < resizeWidth)
                scale = resizeHeight;
            else
                scale = resizeWidth;
        }
        // Scale is set before translate, so the centring offset is also multiplied by the scale.
        g.scale(scale, scale);
        g.translate(translateX, translateY);

        // Image entries are drawn first so that seats are painted on top of them.
        for(int i = 0; i < images.size(); i++) {
            ImageEntry entry = images.get(i);
            entry.drawImage(g, entry.getX(), entry.getY());
        }


        for(int i = 0; i < seats.size(); i++) {
            Seat seat = seats.get(i);
            // Selected seats are painted RESERVED whatever they sold as; other seats keep
            // AVAILABLE, are skipped when REMOVED, and any other status, including a seat with no
            // sold-seat row (null), is painted LOCKED.
            if(ids.contains(seat.getId())) {
                renderer.paint(g, seat, SeatStatus.RESERVED);
            } else {
                SeatStatus status = seatStatuses.get(seat.getId());
                if(status != SeatStatus.REMOVED) {
                    if(status != SeatStatus.AVAILABLE)
                        status = SeatStatus.LOCKED;
                    renderer.paint(g, seat, status);
                }
            }

        }
        return image;
    }

    /**
     * Returns the furthest right and bottom edge reached by any seat or image entry, measured from
     * the section origin rather than as a true width; each seat counts as 10 units wide and tall.
     * With both lists empty the result is -1 by -1.
     */
    public static Dimension getSectionBounds(List<Seat> seats, List<ImageEntry> images) {
        int x = -1;
        int y = -1;

        for(int i = 0; i < seats.size(); i++) {
            Seat seat = seats.get(i);
            if(seat.getX() + 10 > x)
                x = seat.getX() + 10;
            if(seat.getY() + 10 > y)
                y = seat.getY() + 10;
        }
        for(int i = 0; i < images.size(); i++) {
            ImageEntry entry = images.get(i);
            if(entry.getX() + entry.getWidth() > x)
                x = entry.getX() + entry.getWidth();
            if(entry.getY() + entry.getHeight() > y)
                y = entry.getY() + entry.getHeight();
        }
        return new Dimension(x, y);
    }

    /**
     * Returns a required request parameter, turning its absence into a ServletException.
     */
    private String getParameter(HttpServletRequest request, String name) throws ServletException {
        String value = request.getParameter(name);
        if(value == null)
            throw new ServletException("Fant ikke " + name +" i parameter streng");
        return value;
    }

    /**
     * Draws every section of a show at its own offset on one WIDTH by HEIGHT canvas, with seats
     * coloured from the show's sold seats and the optional seat selection highlighted.
     */
    public BufferedImage createOverview(HttpServletRequest request) throws ServletException, DatabaseException {
        String strShowID = request.getParameter("showid");
        Show show = null;
        // showid is mandatory here; a missing or unknown id raises ServletException.
        if(strShowID != null) {
            show = DataLoader.loadShow(Long.valueOf(strShowID));
            if(show == null)
                throw new ServletException("Ugyldig showid");
        } else {
            throw new ServletException("Mangler parameter");
        }

        ArrayList<Long> ids = new ArrayList<Long>();
        String strSeatID = request.getParameter("seat");
        // A missing seat parameter is treated as an empty selection.
        StringTokenizer tokenizer = new StringTokenizer(strSeatID == null ? "" : strSeatID, ",");
        while(tokenizer.hasMoreTokens())
            ids.add(Long.valueOf(tokenizer.nextToken().trim()));

        HashMap<Long, SeatStatus> seatStatuses = new HashMap<Long, SeatStatus>();
        if(show != null) {
            List<SoldSeat> soldSeats = DataObject.load(SoldSeat.class, "select * from sete_salg where show_id = ?", show.getShowID());
            for(int i = 0; i < soldSeats.size(); i++) {
                SoldSeat soldSeat = soldSeats.get(i);
                seatStatuses.put(soldSeat.getSeatID(), soldSeat.getMappedStatus());
            }
        }

        List<Section> list = DataLoader.loadSections(show);

        double width = 0;
        double height = 0;

        // The overall extent is the largest section offset plus that section's size from
        // getDimension, taken separately for x and y.
        for(int i = 0; i < list.size(); i++) {
            Section section = list.get(i);
            Dimension dimension = getDimension(section);
            if(section.getY() + dimension.height > height)
                height = section.getY() + dimension.height;
            if(section.getX() + dimension.width > width)
                width = section.getX() + dimension.width;
        }

        // Unlike the overlay, the scale is always applied, so small layouts are enlarged too; a
        // 1000x500 extent gives 590/1020 = 0.58 and 348/520 = 0.67, so 0.58 is used. An empty
        // extent keeps a scale of 1.
        double resizeWidth = width == 0 ? 1.0 : (double)WIDTH / (width + 20);
        double resizeHeight = height == 0 ? 1.0 : (double)HEIGHT / (height + 20);
        double scale;

        if(resizeHeight < resizeWidth)
            scale = resizeHeight;
        else
            scale = resizeWidth;

        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gfx = (Graphics2D)image.getGraphics();
        AffineTransform transform = new AffineTransform();
        double translateX = (WIDTH - width * scale) / 2.0;
        double translateY = (HEIGHT - height * scale) / 2.0;
        transform.scale(scale, scale);
        // setTransform replaces the default transform with a pure scale, and the per-section
        // translations below are applied in unscaled section units on top of it.
        gfx.setTransform(transform);

        for(int i = 0; i < list.size(); i++) {
            Section section = list.get(i);
            List<Seat> seats = DataLoader.loadSeats(section);
            // The translation to the section's origin is undone after its seats are drawn, so
            // offsets never accumulate from one section to the next.
            gfx.translate(section.getX(), section.getY());
            List<ImageEntry> entries = DataObject.load(ImageEntry.class, "select * from sete_grafikk where section_id = ?", section.getId());
            for(int j = 0; j < entries.size(); j++) {
                ImageEntry entry = entries.get(j);
                gfx.drawImage(entry.getImage(), entry.getX(), entry.getY(), null);
            }

            for(int j = 0; j < seats.size(); j++) {
                Seat seat = seats.get(j);
                if(ids.contains(seat.getId())) {
                    renderer.paint(gfx, seat, SeatStatus.RESERVED);
                } else {
                    SeatStatus status = seatStatuses.get(seat.getId());
                    if(status != SeatStatus.REMOVED) {
                        if(status != SeatStatus.AVAILABLE)
                            status = SeatStatus.LOCKED;
                        renderer.paint(gfx, seat, status);
                    }
                }

            }

            gfx.translate(-section.getX(), -section.getY());
        }

        return image;
    }

    /**
     * Writes one HTML area element per section of the show, scaled with the same formula as
     * createOverview, so that a click on a section calls displaySection with its id.
     */
    public void generateOverviewMap(HttpServletRequest request, HttpServletResponse response) throws ServletException, DatabaseException, IOException {
        StringBuffer buf = new StringBuffer();
        String strShowID = request.getParameter("showid");
        if(strShowID == null)
            throw new ServletException("Fant ikke seksjonsid");
        Long showID = Long.valueOf(strShowID);
        List<Section> sections = DataLoader.loadSections(DataLoader.loadShow(showID));
        double width = 0;
        double height = 0;
        // Sizes are kept per section so seats are loaded only once here, serving both the extent
        // and the area coordinates.
        HashMap<Section, Dimension> dimensions = new HashMap<Section, Dimension>();
        for(int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            Dimension dimension = getDimension(section);
            dimensions.put(section, dimension);
            if(section.getY() + dimension.height > height)
                height = section.getY() + dimension.height;
            if(section.getX() + dimension.width > width)
                width = section.getX() + dimension.width;
        }
        double resizeWidth = width == 0 ? 1.0 : (double)WIDTH / (width + 20);
        double resizeHeight = height == 0 ? 1.0 : (double)HEIGHT / (height + 20);
        double scale;

        if(resizeHeight < resizeWidth)
            scale = resizeHeight;
        else
            scale = resizeWidth;

        for(int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            buf.append(String.format("<area shape=\"rect\" coords=\"%s\" onclick=\"displaySection(%d)\">\n",
                    createSectionRect(section, scale, dimensions.get(section)), section.getId()));
        }
        // The markup is sent as plain text, one area element per line.
        response.setContentType("text/plain");
        response.getWriter().println(buf.toString());
        response.setStatus(HttpServletResponse.SC_OK);
    }

    /**
     * Produces the area coordinates in the order right edge, top, left edge, bottom, each scaled
     * and truncated to int; x 100, width 200, y 50, height 80 at scale 0.5 give "150,25,50,65".
     */
    private String createSectionRect(Section section, double scale, Dimension dimension) {
        return String.format("%d,%d,%d,%d", (int)((section.getX() + dimension.width)*scale), (int)(section.getY()*scale),
                (int)(section.getX()*scale), (int)((dimension.height + section.getY())*scale));
    }

    /**
     * Size of a section as the highest seat x and y plus 20 units; a section with no seats is 20
     * by 20.
     */
    private Dimension getDimension(Section section) throws DatabaseException {
        List<Seat> seats = DataLoader.loadSeats(section);
        int highestX = 0;
        int highestY = 0;
        for(int j = 0; j < seats.size(); j++) {
            Seat seat = seats.get(j);
            if(seat.getX() > highestX) highestX = seat.getX();
            if(seat.getY() > highestY) highestY = seat.getY();
        }
        return new Dimension(highestX + 20, highestY + 20);
    }


    /**
     * Draws a red diagonal on a cleared transparent 400x300 image, writes it to test.gif in the
     * working directory and prints the class name of each GIF writer ImageIO finds.
     */
    public static void main(String args[]) throws IOException {
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // The Clear composite fills the image with transparent pixels, and SrcOver is restored so
        // the line is drawn normally.
        g.setComposite(AlphaComposite.Clear);
        g.fillRect(0, 0, 400, 300);
        g.setComposite(AlphaComposite.SrcOver);
        g.setColor(Color.red);
        g.drawLine(400, 300, 0, 0);
        ImageIO.write(image, "gif", new File("test.gif"));

        Iterator<ImageWriter> writers =  ImageIO.getImageWritersByFormatName("gif");
        while (writers.hasNext()) {
            ImageWriter writer = writers.next();
            System.out.println(writer.getClass().getName());
        }
    }
}
