/*
 * Static helpers for Swing: building frames and dialogs, positioning them, walking component
 * trees, image work (reflection effect, scaling, icon resizing), colour adjustment, table and list
 * hit-testing, word wrapping and error display. Two static fields hold shared state. mainFrame
 * must be set through setMainFrame before anything that centres a JDialog or uses the main frame.
 * closeAdapter keeps only the most recent exit listener. Most methods run independently of each
 * other; the error methods pass exceptions to ExceptionHandler and the formatted message to
 * ReportErrorDialogManager.
 */
package com.dx.common;

import com.dx.gui.DefaultImageObserver;
import com.dx.gui.ImagePanel;
import com.dx.gui.KeyboardManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class GuiUtil {

    /**
     * Set only by setMainFrame. It is the owner for showInfo, the centring target for
     * center(JDialog) and the reference point for getLocationInWindow; it stays null until set.
     */
    private static JFrame mainFrame;

    /**
     * Holds only the latest adapter made by the centerAndCloseOnExit methods, so
     * removeCloseAdapter can detach just that one; configuring a second frame loses the reference
     * to the first adapter.
     */
    private static WindowAdapter closeAdapter;

    /**
     * Demo entry point that lays two reflected images side by side in a white panel and shows them
     * in an 800x600 frame that exits on close.
     */
    public static void main(String[] args) throws IOException {
        final JPanel content = new JPanel(new FlowLayout(FlowLayout.LEFT));
        content.setOpaque(true);
        content.setBackground(Color.white);
        content.add(getImagePanel("c:\\tmp\\sample.jpg"));
        content.add(getImagePanel("c:\\tmp\\sample-bursdag.jpg"));
        createFrame(content, 800, 600);
    }


    /**
     * One shared observer instance used for size queries in createShadowedImage and getImagePanel.
     */
    private static UtilImageObserver imageObserver = new UtilImageObserver();

    /**
     * Reads the file with ImageIO, adds the reflection, and sizes the panel to the result, so the
     * preferred height includes the reflection strip.
     */
    private static ImagePanel getImagePanel(String path) throws IOException {
        Image img = createShadowedImage(ImageIO.read(new File(path)), Color.white);
        ImagePanel pnl = new ImagePanel(img);
        pnl.setPreferredSize(new Dimension(img.getWidth(imageObserver), img.getHeight(imageObserver)));
        return pnl;
    }

    /**
     * Blocks the calling thread until the image has loaded; an interrupt is passed to
     * ExceptionHandler and the method then returns, possibly before loading has finished.
     */
    public static void waitfor(Image image, Component component) {
        MediaTracker tracker = new MediaTracker(component);
        tracker.addImage(image, 0);
        try {
            tracker.waitForID(0);
        } catch (InterruptedException e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Walks the tree depth-first in post-order, so every JComponent child is configured before its
     * parent. Non-JComponent children are neither descended into nor configured.
     */
    public static void configure(JComponent component, ComponentConfigurator configurator) {
        for (int i = 0; i < component.getComponentCount(); i++) {
            final Component c = component.getComponent(i);
            if (c instanceof JComponent) {
                configure((JComponent) c, configurator);
            }
        }
        configurator.configure(component);
    }

    public static void configureLineWrap(JTextArea textArea) {
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
    }

    /**
     * The canvas height is h + h/2 + 5. For a 200x100 image the result is 200x155: the original
     * fills rows 0 to 99 and the reflection below it shows only its top part.
     */
    public static Image createShadowedImage(Image image, Color background) {
        final int width = image.getWidth(imageObserver);
        final int height = image.getHeight(imageObserver);
        // For height 100, h/2 is 50 by integer division, so imageHeight is 155.
        int imageHeight = height + height / 2 + 5;
        BufferedImage newImage = new BufferedImage(width, imageHeight, BufferedImage.TYPE_INT_ARGB);

        // Prints the source dimensions to standard output on every call.
        System.out.println(String.format("%d,%d", width, height));
        Graphics2D gfx = (Graphics2D) newImage.getGraphics();
        gfx.drawImage(image, 0, 0, imageObserver);
        final Composite origComposite = gfx.getComposite();
        final AffineTransform origTransform = gfx.getTransform();
        // draw a mirrored copy below the original and fade it towards the background
        gfx.rotate(Math.toRadians(180), width / 2d, height + 5);
        gfx.drawImage(image, 0, 0, width, height, width, 0, 0, height, imageObserver);
        // The gradient points are given in the rotated coordinate space. The paint is cyclic,
        // running from the background colour at alpha 180 to the opaque background colour, and it
        // is laid over the mirrored copy.
        GradientPaint gradientPaint = new GradientPaint(width / 2, height,
                new Color(background.getRed(), background.getGreen(), background.getBlue(), 180), width / 2, imageHeight, background, true);
        gfx.setPaint(gradientPaint);
        gfx.fillRect(0, 0, width, height);
        // Puts back the saved composite and transform on the Graphics2D, which then goes out of
        // use.
        gfx.setComposite(origComposite);
        gfx.setTransform(origTransform);
        return newImage;
    }

    public static Icon createEmptyIcon(int width, int height) {
        // The icon is fully transparent because a new ARGB image starts with all pixels zero.
        return new ImageIcon(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }

    /**
     * Copies any Image into a new ARGB buffer of the same size. The image must already be loaded,
     * because getWidth returns -1 while the size is unknown and BufferedImage rejects non-positive
     * sizes.
     */
    public static BufferedImage createBufferedImage(Image image) {
        DefaultImageObserver io = new DefaultImageObserver();
        BufferedImage newImage = new BufferedImage(image.getWidth(io), image.getHeight(io), BufferedImage.TYPE_INT_ARGB);
        newImage.getGraphics().drawImage(image, 0, 0, io);
        return newImage;
    }

    public static void requestFocus(final JComponent component) {
        // Deferred to the event queue, so the request runs after events already pending, such as
        // those from making a window visible.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                component.requestFocusInWindow();
            }
        });
    }

    public static Image createEmptyImage(int width, int height) {
        return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    /**
     * Adding the buttons to one ButtonGroup makes their selection mutually exclusive.
     */
    public static ButtonGroup groupButtons(AbstractButton... buttons) {
        ButtonGroup group = new ButtonGroup();
        for (int i = 0; i < buttons.length; i++) {
            AbstractButton button = buttons[i];
            group.add(button);
        }
        return group;
    }

    /**
     * Uses a default increase of 30 per channel.
     */
    public static void updateBackground(JTable table, JComponent renderer, boolean isSelected) {
        updateBackground(table, renderer, isSelected, 30);
    }

    /**
     * Changes the renderer only when the row is selected and the table does not have focus, so
     * selected rows look different in an unfocused table. An amount of 0 falls back to brighter's
     * default of 10 rather than leaving the colour unchanged.
     */
    public static void updateBackground(JTable table, JComponent renderer, boolean isSelected, int amount) {
        if (isSelected && (!table.hasFocus())) {
            if (amount == 0) {
                renderer.setBackground(brighter(renderer.getBackground()));
            } else {
                renderer.setBackground(brighter(renderer.getBackground(), amount));
            }
        }
    }

    public static Color brighter(Color color) {
        return brighter(color, 10);
    }

    /**
     * Returns the same component, so it can wrap a constructor call inline.
     */
    public static JComponent configureLargeComponent(JComponent component) {
        component.setFont(component.getFont().deriveFont(16f));
        return component;
    }

    /**
     * The call to center binds to the JDialog overload, so the dialog is centred on mainFrame,
     * which must be set and showing.
     */
    public static void display(JDialog dialog, int width, int height) {
        dialog.setSize(width, height);
        center(dialog);
        dialog.setVisible(true);
    }

    public static void add(JComponent parent, JComponent... children) {
        for (int i = 0; i < children.length; i++) {
            parent.add(children[i]);
        }
    }

    /**
     * Children that are not JComponents are only checked for focus themselves.
     */
    public static boolean hasFocusedChild(JComponent component) {
        if (component.hasFocus()) {
            return true;
        }
        for (int i = 0; i < component.getComponentCount(); i++) {
            Component child = component.getComponent(i);
            // Recursion covers nested JComponents; for a plain AWT child only that child's own
            // focus is checked.
            if (child instanceof JComponent ? hasFocusedChild((JComponent) child) : child.hasFocus()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Breaks the text with breakLines, then turns each newline into an HTML line break for use in
     * HTML labels.
     */
    public static String breakLinesForHtml(String text, int maxCharacters) {
        return breakLines(text, maxCharacters).replace("\n", "<br>");
    }

    /**
     * Breaks at the last space or tab at or before each maxCharacters boundary, and the chosen
     * whitespace character is replaced by the newline. Example: "hello world foo" with max 7
     * breaks at index 5 and then at 11, giving "hello\nworld\nfoo". Text no longer than max is
     * returned as it is.
     */
    public static String breakLines(String text, int maxCharacters) {
        if (maxCharacters >= text.length()) {
            return text;
        }
        boolean brokeAll = false;
        int nextOffset = maxCharacters;
        int start = 0;
        StringBuffer buf = new StringBuffer();
        while (!brokeAll) {
            char c = text.charAt(nextOffset);
            // Scans backwards from the boundary for a space or tab, stopping if it passes the
            // start of the current line.
            while (nextOffset >= start && nextOffset < text.length() && c != ' ' && c != '\t') {
                nextOffset--;
                if (nextOffset >= start) {
                    c = text.charAt(nextOffset);
                }
            }
            // No whitespace lies within the window, so a search forward finds the first space
            // after start and the line comes out longer than max. Example: "abcdefghij kl" with
            // max 4 breaks at index 10, giving "abcdefghij\nkl". If no whitespace is left at all,
            // the remainder is appended unbroken.
            if (nextOffset < start) {
                nextOffset = start;
                char c1 = text.charAt(nextOffset);
                while (c1 != ' ' && c1 != '\t' && nextOffset < text.length()) {
                    c1 = text.charAt(nextOffset++);
                }
                if (c1 != ' ' && c1 != '\t') {
                    buf.append(text.substring(start));
                    break;
                }
                // The forward loop leaves nextOffset one past the whitespace it found; this step
                // back makes it point at the whitespace itself.
                nextOffset--;
            }
            buf.append(text.substring(start, nextOffset)).append("\n");
            // Skips the whitespace character, so it does not appear at the start of the next line.
            start = nextOffset + 1;
            nextOffset += maxCharacters + 1;
            // Once the next boundary passes the end, the rest is appended as the final line; the
            // Math.min guards against start running past the end when the break falls on the last
            // character.
            if (nextOffset >= text.length()) {
                brokeAll = true;
                buf.append(text.substring(Math.min(start, text.length())));
            }
        }
        return buf.toString();
    }

    /**
     * Waits for the image to load, then scales it to fit inside width x height while keeping the
     * aspect ratio. For a 400x200 image and a 100x100 box the factors are 0.25 and 0.5; the
     * smaller one wins, giving 100x50.
     */
    public static Image scaleImage(Component component, Image img, int width, int height) {
        UtilImageObserver observer = new UtilImageObserver();
        MediaTracker tracker = new MediaTracker(component);
        tracker.addImage(img, 0);
        try {
            tracker.waitForID(0);
        } catch (InterruptedException e) {
            ExceptionHandler.handle(e);
        }
        int imgWidth = img.getWidth(observer);
        int imgHeight = img.getHeight(observer);

        float scaleWidth = ((float)width) / imgWidth;
        float scaleHeight = ((float)height) / imgHeight;
        float scale;
        if (scaleHeight < scaleWidth) {
             scale = scaleHeight;
        } else {
            scale = scaleWidth;
        }
        return img.getScaledInstance((int) (imgWidth *scale), (int) (imgHeight * scale), Image.SCALE_SMOOTH);
    }

    /**
     * Adds up view column widths from x = 0 and returns the model index of the column whose span
     * strictly contains x. Because the comparisons are strict, a pixel on a boundary gives -1:
     * with two 50-pixel columns, x = 50 returns -1. Past the last column it also returns -1.
     */
    public static int getColumnForX(JTable table, int x) {
        TableColumnModel model = table.getColumnModel();
        int cellSpacing = 0;
        int nextX = cellSpacing;
        for (int i = 0; i < model.getColumnCount(); i++) {
            int width = model.getColumn(i).getWidth();
            if (x > nextX && x < nextX + width) {
                return table.convertColumnIndexToModel(i);
            }
            nextX += cellSpacing + width;
        }
        return -1;
    }

    /**
     * Assumes every row has the table's uniform row height. With height 20, y = 25 gives row 1; y
     * = 20 falls on the boundary and gives -1.
     */
    public static int getRowForY(JTable table, int y) {
        TableModel model = table.getModel();
        int height = table.getRowHeight();

        for (int j = 0; j < model.getRowCount(); j++) {
            if (y > j * height && y < j * height + height) {
                return j;
            }
        }
        return -1;
    }

    /**
     * Depends on a fixed cell height set on the list; JList reports -1 when none is set, and then
     * no row can match.
     */
    public static int getRowForY(JList list, int y) {
        ListModel model = list.getModel();
        int height = list.getFixedCellHeight();

        for (int j = 0; j < model.getSize(); j++) {
            if (y > j * height && y < j * height + height) {
                return j;
            }
        }
        return -1;
    }

    /**
     * Each channel is raised by the amount and capped at 255. For example, (250,100,0) with 10
     * gives (255,110,10). The result is always opaque, so any alpha in the input is lost.
     */
    public static Color brighter(Color color, int amount) {
        int r = color.getRed();
        int g = color.getGreen();
        int b = color.getBlue();
        r = Math.min(255, r + amount);
        g = Math.min(255, g + amount);
        b = Math.min(255, b + amount);
        return new Color(r, g, b);
    }

    /**
     * Returns the first ancestor, not the component itself, that is an instance of clazz.
     */
    public static Component getParent(Component component, Class clazz) {
        if (component != null) {
            Container parent = component.getParent();
            while (parent != null) {
                if (clazz.isAssignableFrom(parent.getClass())) {
                    return parent;
                }
                parent = parent.getParent();
            }
        }
        return null;
    }

    /**
     * Like getParent, but this checks the component itself first.
     */
    public static Component getSuperParent(Component component, Class clazz) {
        // Unlike getParent, this needs a non-null component because its class is checked directly.
        if (clazz.isAssignableFrom(component.getClass())) {
            return component;
        }
        Container parent = component.getParent();
        while (parent != null) {
            if (clazz.isAssignableFrom(parent.getClass())) {
                return parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    public static Color darker(Color color) {
        return darker(color, 10);
    }

    /**
     * Each channel is lowered by the amount with a floor of 0. The result is opaque, as with
     * brighter.
     */
    public static Color darker(Color color, int amount) {
        int r = color.getRed();
        int g = color.getGreen();
        int b = color.getBlue();
        r = Math.max(0, r - amount);
        g = Math.max(0, g - amount);
        b = Math.max(0, b - amount);
        return new Color(r, g, b);
    }

    public static void setMainFrame(JFrame mainFrame) {
        GuiUtil.mainFrame = mainFrame;
    }

    /**
     * Recurses into JComponent children first, then sets the flag on each child, including plain
     * AWT ones. The parent's own enabled state is left unchanged.
     */
    public static void setEnabled(JComponent parent, boolean enabled) {
        for (int i = 0; i < parent.getComponentCount(); i++) {
            Component component = parent.getComponent(i);
            if (component instanceof JComponent) {
                setEnabled((JComponent) component, enabled);
            }
            component.setEnabled(enabled);
        }
    }

    /**
     * Applies the flag to every nested JComponent but not to c itself; non-JComponent children and
     * their subtrees are skipped.
     */
    public static void opaqueChildren(JComponent c, boolean opaque) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component component = c.getComponent(i);
            if (component instanceof JComponent) {
                JComponent jComponent = (JComponent) component;
                jComponent.setOpaque(opaque);
                opaqueChildren(jComponent, opaque);
            }
        }
    }

    /**
     * Keeps work off the event dispatch thread: on that thread the runnable gets a new Thread, and
     * on any other thread it runs at once in the caller.
     */
    public static void runNotSwingSafeLater(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            new Thread(runnable).start();
        } else {
            runnable.run();
        }
    }

    /**
     * On the event dispatch thread the runnable runs at once; from any other thread it is queued
     * with invokeLater and the method returns before it runs.
     */
    public static void runSwingSafeLater(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    public static void showInfo(String title, String message) {
        // With mainFrame still null, JOptionPane uses a default frame as the parent.
        JOptionPane.showMessageDialog(mainFrame, message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showError(String message, String tittel) {
        showError(message, tittel, null);
    }

    /**
     * A throwable is passed to ExceptionHandler before the dialog is shown. Plain-text messages
     * are wrapped in html and body tags and their newlines become line breaks; a message already
     * containing the html tag is passed through as it is, and a null message stays null.
     */
    public static void showError(String message, String tittel, Throwable t) {
        if (t != null) {
            ExceptionHandler.handle(t);
        }
        if (message != null) {
            if (!message.contains("<html>")) {
                message = "<html><body>" + message + "</body></html>";
                message = message.replace("\n", "<br>");
            }
        }
        ReportErrorDialogManager.showError(t, tittel, message);
    }

    public static void showError(JDialog dialog, String message, String tittel, Throwable t) {
        if (t != null) {
            ExceptionHandler.handle(t);
        }
        if (message != null) {
            if (!message.contains("<html>")) {
                message = "<html><body>" + message + "</body></html>";
                message = message.replace("\n", "<br>");
            }
        }
        ReportErrorDialogManager.showError(dialog, t, tittel, message);
    }

    public static void showError(JDialog dialog, Throwable e) {
        // Uses the exception's own message, which may be null, with a fixed title.
        showError(dialog, e.getMessage(), "Feil har oppstått", e);
    }

    public static void showError(Throwable e) {
        showError(e.getMessage(), "Feil har oppstått", e);
    }

    /**
     * Only the width argument sets the scale; the height is derived from it to keep the aspect
     * ratio, so a 32x16 icon resized to width 64 gets height 32. The icon is painted at its
     * original size first and then scaled.
     */
    public static Icon resize(Icon icon, int width, int height) {
        if (icon == null) {
            return null;
        }
        int iconWidth = icon.getIconWidth();
        int iconHeight = icon.getIconHeight();
        float ratio = (float) width / iconWidth;
        int newHeight = (int) (iconHeight * ratio);
        BufferedImage newImage = new BufferedImage(iconWidth, iconHeight, BufferedImage.TYPE_INT_ARGB);
        icon.paintIcon(null, newImage.getGraphics(), 0, 0);
        return new ImageIcon(newImage.getScaledInstance(width, newHeight, Image.SCALE_SMOOTH));
    }

    /**
     * Centres the icon on a transparent width x height canvas without scaling it: a 16x16 icon in
     * 24x24 is drawn at (4,4). A larger icon gets offset 0 and is cut off at the right and bottom
     * edges.
     */
    public static Icon ensureSize(Icon icon, int width, int height) {
        if (icon == null) {
            return null;
        }
        BufferedImage newImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        int offsetX = Math.max(0, (width - icon.getIconWidth()) / 2);
        int offsetY = Math.max(0, (height - icon.getIconHeight()) / 2);
        icon.paintIcon(null, newImage.getGraphics(), offsetX, offsetY);
        return new ImageIcon(newImage);
    }

    public static Image resize(Image image, int width, int height) {
        return image.getScaledInstance(width, height, Image.SCALE_SMOOTH);
    }

    public static JFrame createFrame(JComponent component, int width, int height) {
        return createFrame(component, width, height, true);
    }

    /**
     * The component fills the BorderLayout centre. Both branches centre the frame on screen and
     * attach the exit listener; show decides only whether the frame is made visible.
     */
    public static JFrame createFrame(JComponent component, int width, int height, boolean show) {
        JFrame frame = new JFrame();
        Container contentPane = frame.getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(component);
        if (show) {
            centerAndCloseOnExitAndShowIt(frame, width, height);
        } else {
            centerAndCloseOnExit(frame, width, height);
        }
        return frame;
    }


    public static void centerAndCloseOnExitAndShowIt(JFrame frame, int w, int h) {
        frame.setSize(w, h);
        centerAndCloseOnExitAndShowIt(frame);
    }

    public static void centerAndCloseOnExit(JFrame frame, int w, int h) {
        frame.setSize(w, h);
        centerAndCloseOnExit(frame);
    }

    /**
     * The undecorated case covers the whole screen, while the decorated case uses the maximum
     * window bounds, which exclude areas such as taskbars. setUndecorated is allowed only while
     * the frame is not yet displayable, so this must run before the frame has been shown or
     * packed.
     */
    public static void fillAndCloseOnExitAndShowIt(JFrame frame, boolean decorated) {
        if (!decorated) {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            frame.setUndecorated(true);
            frame.setSize(screenSize);
        } else {
            GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
            Rectangle maximumWindowBounds = graphicsEnvironment.getMaximumWindowBounds();
            frame.setSize(maximumWindowBounds.width, maximumWindowBounds.height);
        }
        frame.setLocation(0, 0);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);
    }

    /**
     * The frame argument binds to center(Component), so it is centred on the screen, not on
     * mainFrame. Closing the window ends the JVM with status -1.
     */
    public static void centerAndCloseOnExitAndShowIt(JFrame frame) {
        center(frame);

        closeAdapter = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(-1);
            }
        };
        frame.addWindowListener(closeAdapter);
        frame.setVisible(true);
    }

    public static void centerAndCloseOnExit(JFrame frame) {
        center(frame);
        closeAdapter = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(-1);
            }
        };
        frame.addWindowListener(closeAdapter);
    }

    /**
     * Removes only the adapter stored by the most recent centerAndCloseOnExit call, so it must run
     * before another frame is configured.
     */
    public static void removeCloseAdapter(JFrame frame) {
        frame.removeWindowListener(closeAdapter);
    }

    public static void center(JDialog toCenter) {
        centerOn(toCenter, mainFrame);
    }

    /**
     * Aligns the centres of the two components using centerOn's screen position; centerOn must be
     * showing, or getLocationOnScreen throws.
     */
    public static void centerOn(JDialog toCenter, Component centerOn) {
        Point location = centerOn.getLocationOnScreen();
        Dimension screenSize = centerOn.getSize();
        Dimension componentSize = toCenter.getSize();
        Point componentLocation = new Point();
        componentLocation.x= location.x + (screenSize.width / 2 - componentSize.width / 2);
        componentLocation.y= location.y + (screenSize.height / 2 - componentSize.height / 2);
        toCenter.setLocation(componentLocation);
    }

    public static void centerOn(JComponent toCenter, Component centerOn) {
        Point location = centerOn.getLocationOnScreen();
        Dimension screenSize = centerOn.getSize();
        Dimension componentSize = toCenter.getSize();
        Point componentLocation = new Point();
        componentLocation.x= location.x + (screenSize.width / 2 - componentSize.width / 2);
        componentLocation.y= location.y + (screenSize.height / 2 - componentSize.height / 2);
        toCenter.setLocation(componentLocation);
    }

    /**
     * The size is clamped to the screen size only for the calculation, so the origin never goes
     * negative. A 800x600 frame on a 1920x1080 screen is placed at (560,240).
     */
    public static void center(Component component) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = component.getSize();

        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }
        component.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    }

    /**
     * Returns the width of the usable desktop area, which can be smaller than the physical screen.
     */
    public static int getScreenWidth() {
        GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Rectangle maximumWindowBounds = graphicsEnvironment.getMaximumWindowBounds();
        return maximumWindowBounds.width;
    }

    public static int getScreenHeight() {
        GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Rectangle maximumWindowBounds = graphicsEnvironment.getMaximumWindowBounds();
        return maximumWindowBounds.height;
    }

    /**
     * Uses the given position and size with no centring, and relies on EXIT_ON_CLOSE instead of
     * the adapter.
     */
    public static void showAndCloseOnExit(JFrame mainFrame, int x, int y, int width, int height) {
        mainFrame.setSize(width, height);
        mainFrame.setLocation(x, y);
        mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        mainFrame.setVisible(true);

    }

    public static JFrame getMainFrame() {
        return mainFrame;
    }

    /**
     * Checks the component itself first, then its ancestors; returns null when no JFrame is found.
     */
    public static JFrame getMainFrame(JComponent component) {
        Container c = component;
        while (c != null) {
            if (c instanceof JFrame) {
                return (JFrame) c;
            }
            c = c.getParent();
        }
        return null;
    }

    /**
     * Starts from the parent, so a JFrame passed in does not match itself; the cast returns null
     * when no ancestor is a JFrame.
     */
    public static JFrame getFrame(Component component) {
        Component parent = component.getParent();
        while (parent != null && !(parent instanceof JFrame)) {
            parent = parent.getParent();
        }
        return (JFrame) parent;
    }

    /**
     * Measures from the stored main frame if one is set; otherwise from the component's own
     * enclosing frame, which requires the component to be a JComponent inside a JFrame. Both must
     * be showing on screen.
     */
    public static Point getLocationInWindow(Component component) {
        Point screen = component.getLocationOnScreen();
        JFrame frame = getMainFrame();
        if (frame == null) {
            frame = getMainFrame((JComponent) component);
        }
        Point frameLocation = frame.getLocationOnScreen();
        return new Point(screen.x - frameLocation.x, screen.y - frameLocation.y);
    }

    /**
     * Assumes a uniform row height: row 5 with height 20 spans 100 to 120. If that band is already
     * fully visible nothing scrolls; otherwise the visible rectangle keeps its x and width and is
     * narrowed to the row before scrolling.
     */
    public static void scrollVerticallyTo(JTable table, int row) {
        int from = table.getRowHeight() * row;
        int to = from + table.getRowHeight();

        Rectangle visible = table.getVisibleRect();
        if (visible.y <= from && visible.y + visible.height >= to) {
            return;
        }

        visible.y = from;
        visible.height = to - from;
        table.scrollRectToVisible(visible);
    }

    public static void enableEscape(JDialog dialog) {
    }


    public static void disableEscape(Class dialog) {
        KeyboardManager.getInstance().disableEscape(dialog);
    }

    public static void selectAll(final JTextField textField) {
        // Deferred to the event queue so the selection is applied after events already pending,
        // such as a focus change.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                textField.selectAll();
            }
        });
    }

    /**
     * Reports true only when infoflags contain ALLBITS.
     */
    private static class UtilImageObserver implements ImageObserver {
        public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
            if ((infoflags & ImageObserver.ALLBITS) == ImageObserver.ALLBITS) {
                return true;
            }
            return false;
        }
    }
}
