/*
 * Renders the accreditation card for the acredit_id request parameter as a PNG. It follows a chain
 * of lookups: the accreditation, then its person and its category, then the card that the category
 * points to. Each empty result throws with its own message. The card is painted through
 * CardEditorComponent in printing mode onto an image sized from the card dimensions. Any exception
 * inside that try block instead yields a 400 by 300 PNG with the error text drawn in red.
 */
package com.dx.efestival.server;

import com.dx.db.DataObject;
import com.dx.efestival.accreditation.Accreditation;
import com.dx.efestival.accreditation.Card;
import com.dx.efestival.accreditation.CardEditorComponent;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.efestival.model.Person;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerAcreditCard extends HttpServlet
{
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        Long acreditId = Long.valueOf(req.getParameter("acredit_id"));

        try
        {
            List<Accreditation> accreditations =
                DataObject.load(Accreditation.class, "select * from akkreditering where id = ?", acreditId);
            if(accreditations.size() == 0)
            {
                throw new ServletException("Finner ikke akreditering");
            }

            Accreditation accreditation = accreditations.get(0);
            List<Person> persons =
                DataObject.load(Person.class, "select * from person where id = ?", accreditation.getPersonID());
            if(persons.size() == 0)
            {
                throw new ServletException("Finner ikke person");
            }

            List<AcreditationGroup> categories =
                DataObject.load(AcreditationGroup.class,
                                "select * from akkrediterings_gruppe where id = ?",
                                accreditation.getCategoryID());
            if(categories.size() == 0)
            {
                throw new ServletException("Finner ikke kategori");
            }

            // The card is found through the category rather than the accreditation itself, so
            // every accreditation in the same group is drawn with the same card.
            List<Card> cards =
                DataObject.load(Card.class,
                                "select * from akkrediterings_kort where id = ?",
                                categories.get(0).getAccreditationCardID());
            if(cards.size() == 0)
            {
                throw new ServletException("Finner ikke kort");
            }

            Card card = cards.get(0);

            CardEditorComponent component = new CardEditorComponent();
            component.setCard(card);
            component.setPerson(persons.get(0), accreditation);

            // Width and height are scaled by resolution / 25.4, the millimetres-per-inch factor.
            // With a width of 85.6 and a resolution of 300, the factor is 11.811 and the image is
            // (int)(85.6 * 11.811) = 1011 pixels wide; the cast truncates any fraction.
            BufferedImage image = new BufferedImage((int)(card.getWidth() * (card.getResolution() / 25.4)),
                                                    (int)(card.getHeight() * (card.getResolution() / 25.4)),
                                                    BufferedImage.TYPE_INT_RGB);
            // Printing mode is in force only while paint draws onto the image's Graphics and is
            // switched off right after.
            component.setPrinting(true);
            component.paint(image.getGraphics());
            component.setPrinting(false);

            resp.setContentType("image/png");

            ImageIO.write(image, "png", resp.getOutputStream());

            resp.setStatus(HttpServletResponse.SC_OK);
        }
        catch(Exception e)
        {
            // Error fallback: a white 400 by 300 image with a black one-pixel border. The text is
            // the exception message, or the exception class name when the message is null, drawn
            // at x 2, y 20, and the response is still sent with status 200.
            BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setColor(Color.white);
            g.fillRect(0,  0, 400, 300);
            g.setColor(Color.black);
            g.drawRect(0, 0, 399, 299);
            g.setColor(Color.red);
            String message = e.getMessage();
            g.drawString(message == null ? e.getClass().getName() : message, 2,20);
            ImageIO.write(image, "png", resp.getOutputStream());
            resp.setStatus(HttpServletResponse.SC_OK);
        }
    }
}
