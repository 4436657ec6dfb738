/*
 * Static Swing and AWT helpers that build, size and place frames and dialogs, walk component trees
 * to configure them or find ancestors, make image variants, map pixel positions to table rows and
 * columns, shift colours and show info or error dialogs. Two pieces of static state tie the
 * methods together. mainFrame, set through setMainFrame, is the owner of showInfo dialogs and the
 * reference for center(JDialog) and getLocationInWindow, so it must be registered before those
 * run. closeAdapter keeps the exit listener installed most recently, which is the one
 * removeCloseAdapter detaches.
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

/**
 * Gui relaterte funksjoner som går igjen ofte.
 */
public class GuiUtil {
    /**
     * Null until setMainFrame is called; center(JDialog) and display need it set because they
     * centre on this frame.
     */
    private static JFrame mainFrame;
    /**
     * Holds only the adapter from the latest centerAndCloseOnExit* call, so removeCloseAdapter can
     * detach only that one.
     */
    private static WindowAdapter closeAdapter;
    /**
     * One shared observer for the width and height queries in this class.
     */
    private static UtilImageObserver imageObserver = new UtilImageObserver();

    /**
     * Demo: shows two images with reflections side by side on white in an 800x600 frame that exits
     * the program when closed.
     */
    public static void main(String[] args) throws IOException {
        JPanel content = new JPanel(new FlowLayout(FlowLayout.LEFT));
        content.setOpaque(true);
        content.setBackground(Color.white);
        content.add(getImagePanel("c:\\tmp\\sample.jpg"));
        content.add(getImagePanel("c:\\tmp\\sample-2.jpg"));
        createFrame(content, 800, 600);
    }

    /**
     * The reflected image is 1.5 times the original height plus 5, and the panel's preferred size
     * is set to that, so a 200x100 picture gives a 200x155 panel.
     */
    private static ImagePanel getImagePanel(String path) throws IOException {
        Image img = createShadowedImage(ImageIO.read(new File(path)), Color.white);
        ImagePanel pnl = new ImagePanel(img);
        pnl.setPreferredSize(new Dimension(img.getWidth(imageObserver), img.getHeight(imageObserver)));
        return pnl;
    }

    /**
     * Blocks the calling thread until the tracker reports the image as loaded or failed. An
     * interruption goes to ExceptionHandler and the method returns without the image being
     * complete. The component serves only as the tracker's target.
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
     * Post-order traversal: every JComponent descendant is configured before its parent, and the
     * root is configured last. A child that is not a JComponent is skipped together with its
     * subtree.
     */
    public static void configure(JComponent component, ComponentConfigurator configurator) {
        for (int i = 0; i < component.getComponentCount(); i++) {
            Component c = component.getComponent(i);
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
     * The image must already be loaded, because its width and height are needed up front to size
     * the canvas. Trace for height 100: the canvas is 155 high. Rotating 180 degrees about (w/2,
     * 105) while drawing the source flipped horizontally gives a vertical mirror at y 110..210.
     * Only rows 110..154 fit, and they show the original's bottom edge first, leaving a
     * transparent gap at rows 100..109.
     */
    public static Image createShadowedImage(Image image, Color background) {
        int width = image.getWidth(imageObserver);
        int height = image.getHeight(imageObserver);

        int imageHeight = height + height / 2 + 5;

        BufferedImage newImage = new BufferedImage(width, imageHeight, BufferedImage.TYPE_INT_ARGB);
        System.out.println(String.format("%d,%d", width, height));
        Graphics2D gfx = (Graphics2D) newImage.getGraphics();
        gfx.drawImage(image, 0, 0, imageObserver);

        Composite origComposite = gfx.getComposite();
        AffineTransform origTransform = gfx.getTransform();
        // Every later draw, including the gradient fill, happens in this rotated space until the
        // transform is restored.
        gfx.rotate(Math.toRadians(180), width / 2.0, height + 5);

        gfx.drawImage(image, 0, 0, width, height, width, 0, 0, height, imageObserver);


        // The gradient points are in rotated space as well, so on the canvas the overlay starts at
        // alpha 180 at y=h+10 and, because the gradient is cyclic, it approaches fully opaque
        // background toward the bottom. The reflection therefore fades out downward.
        GradientPaint gradientPaint = new GradientPaint(width / 2, height,
                new Color(background.getRed(), background.getGreen(), background.getBlue(), 180), width / 2, imageHeight, background, true);

        gfx.setPaint(gradientPaint);
        // This fill covers the same canvas area as the mirrored copy, so it tints only the
        // reflection and leaves the original untouched.
        gfx.fillRect(0, 0, width, height);
        gfx.setComposite(origComposite);
        gfx.setTransform(origTransform);

        return newImage;
    }

    /**
     * The ARGB buffer starts fully transparent, which gives an invisible icon that still reserves
     * its width and height.
     */
    public static Icon createEmptyIcon(int width, int height) {
        return new ImageIcon(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }

    /**
     * Copies any Image into an ARGB buffer of the same size. The source must be loaded, or its
     * dimensions are not known yet.
     */
    public static BufferedImage createBufferedImage(Image image) {
        DefaultImageObserver io = new DefaultImageObserver();
        BufferedImage newImage = new BufferedImage(image.getWidth(io), image.getHeight(io),
                BufferedImage.TYPE_INT_ARGB);
        newImage.getGraphics().drawImage(image, 0, 0, io);
        return newImage;
    }

    /**
     * The focus request goes onto the event queue, so it runs after events already pending, for
     * example after a window becomes visible.
     */
    public static void requestFocus(final JComponent component) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                component.requestFocusInWindow();
            }
        });
    }

    public static Image createEmptyImage(int width, int height) {
        return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public static ButtonGroup groupButtons(AbstractButton... buttons) {
        ButtonGroup group = new ButtonGroup();
        for (int i = 0; i < buttons.length; i++) {
            AbstractButton button = buttons[i];
            group.add(button);
        }
        return group;
    }

    /**
     * Uses a lift of 30.
     */
    public static void updateBackground(JTable table, JComponent renderer, boolean isSelected) {
        updateBackground(table, renderer, isSelected, 30);
    }

    /**
     * Acts only when the row is selected and the table lacks focus, so selection in an unfocused
     * table looks lighter. An amount of 0 falls back to the 10-step brighter. Example:
     * (51,153,255) with 30 gives (81,183,255).
     */
    public static void updateBackground(JTable table, JComponent renderer, boolean isSelected, int amount) {
        if (isSelected && !table.hasFocus()) {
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
     * Keeps the current font family and style and changes only the size to 16 points.
     */
    public static JComponent configureLargeComponent(JComponent component) {
        component.setFont(component.getFont().deriveFont(16F));
        return component;
    }

    /**
     * The size is set before centring because center uses the dialog's current size. Centring is
     * relative to the registered main frame, not the screen.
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
     * Depth-first search that returns true as soon as the component or any descendant reports
     * focus.
     */
    public static boolean hasFocusedChild(JComponent component) {
        if (component.hasFocus()) {
            return true;
        }
        for (int i = 0; i < component.getComponentCount(); i++) {
            Component child = component.getComponent(i);
            if (child instanceof JComponent ? hasFocusedChild((JComponent) child) : child.hasFocus()) return true;
        }
        return false;
    }

    /**
     * The newlines inserted by breakLines become <br>, so the result can go inside an HTML label.
     */
    public static String breakLinesForHtml(String text, int maxCharacters) {
        return breakLines(text, maxCharacters).replace("\n", "<br>");
    }

    /**
     * Greedy wrap. From each line start it looks at index start+max and scans back to the nearest
     * space or tab, which is replaced by a newline. Trace of "aaa bbb ccc" with max 5: index 5 is
     * 'b', scanning back stops at the space at 3, giving "aaa\n". The next probe is 9, which backs
     * up to 7 for "bbb\n". The probe 13 passes the end, so "ccc" is appended as is.
     */
    public static String breakLines(String text, int maxCharacters) {

        // Oppfyller allerede kravet
        if (maxCharacters >= text.length()) return text;

        boolean brokeAll = false;
        int nextOffset = maxCharacters;
        int start = 0;
        char c;

        StringBuffer buf = new StringBuffer();

        while (!brokeAll) {
            // nextOffset is the candidate break index, at most max characters past start.
            c = text.charAt(nextOffset);
            while (nextOffset >= start && nextOffset < text.length() && c != ' ' && c != '\t') {
                nextOffset--;
                if (nextOffset >= 0) {
                    c = text.charAt(nextOffset);
                }
            }
            // Ingen plass funnet innen maxCharacters, vi må ha nærmeste etterfølgende ord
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
                nextOffset--;
            }
            buf.append(text.substring(start, nextOffset)).append("\n");
            // The whitespace at nextOffset is dropped. The next line begins after it and the next
            // candidate lies max characters further on.
            start = nextOffset + 1;
            nextOffset += maxCharacters + 1;
            // Det er ikke mer tekst igjen
            if (nextOffset >= text.length()) {
                brokeAll = true;
                buf.append(text.substring(start));
            }
        }
        return buf.toString();
    }

    /**
     * Waits for the image to load, then scales it uniformly by the smaller of the two ratios so
     * that it fits the box and keeps its aspect ratio. Example: 400x200 into 100x100 gives ratios
     * 0.25 and 0.5, so the result is 100x50. Boxes larger than the image scale it up.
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
        float scaleWidth = ((float) width / (float) imgWidth);
        float scaleHeight = ((float) height / (float) imgHeight);

        float scale = (scaleHeight < scaleWidth) ? scaleHeight : scaleWidth;
        return img.getScaledInstance((int) (imgWidth * scale), (int) (imgHeight * scale), Image.SCALE_SMOOTH);
    }

    /**
     * Columns are summed in view order with zero spacing. The comparisons are strict, so a pixel
     * exactly on a column edge, or past the last column, yields -1. Example with widths 50 and 80:
     * x=60 gives view column 1, and x=50 gives -1.
     */
    public static int getColumnForX(JTable table, int x) {
        TableColumnModel model = table.getColumnModel();
        int cellSpacing = 0;
        int nextX = cellSpacing;
        for (int i = 0; i < model.getColumnCount(); i++) {
            // The column is looked up by its view index, and the model index is returned.
            int width = model.getColumn(i).getWidth();
            if (x > nextX && x < nextX + width) return table.convertColumnIndexToModel(i);
            nextX += cellSpacing + width;
        }

        return -1;
    }

    /**
     * Assumes every row has the table's uniform row height. Example with height 16: y=20 gives row
     * 1, while y=16 falls on a boundary and gives -1.
     */
    public static int getRowForY(JTable table, int y) {
        TableModel model = table.getModel();
        int height = table.getRowHeight();
        for (int i = 0; i < model.getRowCount(); i++) {
            if (y > i * height && y < i * height + height) return i;
        }
        return -1;
    }

    /**
     * Needs a fixed cell height. When none is set, JList reports -1, no range can match and the
     * result is -1.
     */
    public static int getRowForY(JList list, int y) {
        ListModel model = list.getModel();
        int height = list.getFixedCellHeight();
        for (int i = 0; i < model.getSize(); i++) {
            if (y > i * height && y < i * height + height) return i;
        }
        return -1;
    }

    /**
     * Each channel is raised and capped at 255, and the result is opaque whatever the input's
     * alpha. Example: (250,100,0) with 10 gives (255,110,10).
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
     * A null component or no matching ancestor gives null.
     */
    public static Component getParent(Component component, Class clazz) {
        if (component != null) {
            Container parent = component.getParent();
            while (parent != null) {
                // The first ancestor that is an instance of clazz matches. The component itself is
                // never checked.
                if (clazz.isAssignableFrom(parent.getClass())) {
                    return parent;
                }
                parent = parent.getParent();
            }
        }
        return null;
    }

    /**
     * Unlike getParent, the component must not be null here, because its class is checked before
     * any ancestor.
     */
    public static Component getSuperParent(Component component, Class clazz) {
        // Like getParent, but the component itself counts as a match.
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
     * Each channel is lowered and floored at 0, and the result is always opaque.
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
     * Recursively sets the state on every descendant, with each subtree handled before its root.
     * The parent passed in keeps its own enabled state.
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
     * Only JComponent descendants change. The root c keeps its setting, and a child that is not a
     * JComponent stops the descent below it.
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
     * On the event dispatch thread the work goes to a new thread so the UI is not blocked.
     * Elsewhere it runs synchronously on the caller's thread.
     */
    public static void runNotSwingSafeLater(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            new Thread(runnable).start();
        } else {
            runnable.run();
        }
    }

    /**
     * On the event dispatch thread the work runs at once. From any other thread it is queued with
     * invokeLater.
     */
    public static void runSwingSafeLater(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    /**
     * A null main frame makes JOptionPane fall back to its default owner frame.
     */
    public static void showInfo(String title, String message) {
        JOptionPane.showMessageDialog(mainFrame, message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showError(String message, String tittel) {
        showError(message, tittel, null);
    }

    /**
     * The throwable, if any, goes to ExceptionHandler first. Plain text is wrapped in HTML with
     * newlines turned into <br> so multi-line messages render in a Swing label, while text already
     * containing "<html>" passes through unchanged. A null message is forwarded as null.
     */
    public static void showError(String message, String tittel, Throwable t) {
        if (t != null) {
            ExceptionHandler.handle(t);
        }
        if (message != null && !message.contains("<html>")) {
            message = "<html><body>" + message + "</body></html>";
            message = message.replace("\n", "<br>");
        }
        ReportErrorDialogManager.showError(t, tittel, message);
    }

    public static void showError(JDialog dialog, String message, String tittel, Throwable t) {
        if (t != null) {
            ExceptionHandler.handle(t);
        }
        if (message != null && !message.contains("<html>")) {
            message = "<html><body>" + message + "</body></html>";
            message = message.replace("\n", "<br>");
        }
        ReportErrorDialogManager.showError(dialog, t, tittel, message);
    }

    /**
     * The exception's own message becomes the dialog text, with a fixed title.
     */
    public static void showError(JDialog dialog, Throwable e) {
        showError(dialog, e.getMessage(), "Feil har oppst\u00e5tt", e);
    }

    public static void showError(Throwable e) {
        showError(e.getMessage(), "Feil har oppst\u00e5tt", e);
    }

    /**
     * The new height follows from the width ratio, which keeps the aspect ratio. Example: a 32x16
     * icon at width 64 has ratio 2, giving 64x32. The icon is first painted at its own size into a
     * buffer, which is then scaled.
     */
    public static Icon resize(Icon icon, int width, int height) {
        if (icon == null) return null;
        int iconWidth = icon.getIconWidth();
        int iconHeight = icon.getIconHeight();

        float ratio = (float) width / (float) iconWidth;

        int newHeight = (int) (iconHeight * ratio);

        BufferedImage newImage = new BufferedImage(iconWidth, iconHeight, BufferedImage.TYPE_INT_ARGB);
        icon.paintIcon(null, newImage.getGraphics(), 0, 0);

        return new ImageIcon(newImage.getScaledInstance(width, newHeight, Image.SCALE_SMOOTH));
    }

    /**
     * Pads the icon onto a transparent canvas of the requested size, centred. A 16x16 icon in
     * 24x20 lands at (4,2). An icon larger than the canvas is pinned at 0 and clipped on the right
     * and bottom.
     */
    public static Icon ensureSize(Icon icon, int width, int height) {
        if (icon == null) return null;
        BufferedImage newImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        // The offset from the width difference is used as the x coordinate, and the height
        // offset is used as y.
        int offsetX = Math.max(0, (width - icon.getIconWidth()) / 2);
        int offsetY = Math.max(0, (height - icon.getIconHeight()) / 2);
        icon.paintIcon(null, newImage.getGraphics(), offsetX, offsetY);

        return new ImageIcon(newImage);
    }

    /**
     * Stretches to exactly width by height without keeping the aspect ratio.
     */
    public static Image resize(Image image, int width, int height) {
        return image.getScaledInstance(width, height, Image.SCALE_SMOOTH);
    }

    public static JFrame createFrame(JComponent component, int width, int height) {
        return createFrame(component, width, height, true);
    }

    /**
     * The component is added without a constraint, so BorderLayout puts it in the centre and lets
     * it fill the content pane. Both branches install the exit-on-close listener, and only the
     * show flag decides visibility.
     */
    public static JFrame createFrame(JComponent component, int width, int height, boolean show) {
        JFrame frame = new JFrame();
        Container contentPane = frame.getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(component);
        if (show)
            centerAndCloseOnExitAndShowIt(frame, width, height);
        else
            centerAndCloseOnExit(frame, width, height);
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
     * Undecorated frames take the whole screen size. Decorated frames take the maximum window
     * bounds, which leave out areas such as a taskbar. setUndecorated must come before the frame
     * is displayed, so call this on a frame not yet shown.
     */
    public static void fillAndCloseOnExitAndShowIt(JFrame frame, boolean decorated) {
        Dimension screenSize;
        if (!decorated) {
            screenSize = Toolkit.getDefaultToolkit().getScreenSize();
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
     * JFrame is not a JDialog, so this resolves to center(Component) and centres on the screen.
     * Closing the window ends the program with status -1, and the new adapter replaces the one
     * stored in closeAdapter.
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

    /**
     * Same as the showing variant, but the caller makes the frame visible.
     */
    public static void centerAndCloseOnExit(JFrame frame) {
        center(frame);
        closeAdapter = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(-1);
            }
        };
        frame.addWindowListener(closeAdapter);
    }

    public static void removeCloseAdapter(JFrame frame) {
        frame.removeWindowListener(closeAdapter);
    }

    public static void center(JDialog toCenter) {
        centerOn(toCenter, mainFrame);
    }

    /**
     * Places the dialog so that its centre matches the centre of centerOn, which must be showing
     * on screen. Example: a frame at (100,50) sized 800x600 and a 400x300 dialog give (300,200). A
     * dialog bigger than the target gets a position above or left of it.
     */
    public static void centerOn(JDialog toCenter, Component centerOn) {
        Point location = centerOn.getLocationOnScreen();
        Dimension screenSize = centerOn.getSize();
        Dimension componentSize = toCenter.getSize();
        Point componentLocation = new Point();

        componentLocation.x = location.x + (screenSize.width / 2 - componentSize.width / 2);
        componentLocation.y = location.y + (screenSize.height / 2 - componentSize.height / 2);

        toCenter.setLocation(componentLocation);
    }

    public static void centerOn(JComponent toCenter, Component centerOn) {
        Point location = centerOn.getLocationOnScreen();
        Dimension screenSize = centerOn.getSize();
        Dimension componentSize = toCenter.getSize();
        Point componentLocation = new Point();

        componentLocation.x = location.x + (screenSize.width / 2 - componentSize.width / 2);
        componentLocation.y = location.y + (screenSize.height / 2 - componentSize.height / 2);

        toCenter.setLocation(componentLocation);
    }

    /**
     * Screen centring. getSize returns a copy, so clamping it to the screen does not resize the
     * component. It only keeps an oversized window at 0 instead of a negative position. Example:
     * 800x600 on 1920x1080 gives (560,240).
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
     * Usable width, excluding areas reserved by the desktop such as a taskbar.
     */
    public static int getScreenWidth() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().width;
    }

    public static int getScreenHeight() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().height;
    }

    /**
     * The parameter shadows the static field, so this frame is not registered as the main frame.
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
     * Starts with the component itself and returns the nearest JFrame in its ancestry, or null.
     */
    public static JFrame getMainFrame(JComponent component) {
        for (Container c = component; c != null; c = c.getParent())
            if (c instanceof JFrame)
                return (JFrame) c;

        return null;
    }

    /**
     * Unlike getMainFrame(JComponent), the search starts at the parent, so a JFrame passed in is
     * not returned itself.
     */
    public static JFrame getFrame(Component component) {
        Component parent = component.getParent();
        while (parent != null && !(parent instanceof JFrame)) {
            parent = parent.getParent();
        }
        return (JFrame) parent;
    }

    /**
     * Gives the offset from the frame's outer top-left corner, decorations included. The
     * registered main frame is preferred. Otherwise the component must be a JComponent inside a
     * JFrame.
     */
    public static Point getLocationInWindow(Component component) {
        // Hent posisjonen for komponenten i forhold til skjermen
        Point screen = component.getLocationOnScreen();
        Point frameLocation;
        JFrame frame = getMainFrame();
        if (frame == null) frame = getMainFrame((JComponent) component);
        frameLocation = frame.getLocationOnScreen();

        return new Point(screen.x - frameLocation.x, screen.y - frameLocation.y);

    }

    /**
     * Assumes a uniform row height. A fully visible row returns early. Otherwise only that row's
     * rectangle, with height 20 and row 5 covering y 100..120, is scrolled into view, keeping the
     * current x and width.
     */
    public static void scrollVerticallyTo(JTable table, int row) {
        int from = table.getRowHeight() * row;
        int to = from + table.getRowHeight();

        Rectangle visible = table.getVisibleRect();

        if (visible.y <= from && visible.y + visible.height >= to) return;

        visible.y = from;
        visible.height = to - from;

        table.scrollRectToVisible(visible);
    }

    public static void enableEscape(JDialog dialog) {
    }

    public static void disableEscape(Class dialog) {
        KeyboardManager.getInstance().disableEscape(dialog);
    }

    private static class UtilImageObserver implements ImageObserver {

        public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
            return (infoflags & ALLBITS) == ALLBITS;
        }
    }

    /**
     * Deferred to the event queue so the selection is applied after pending events, such as the
     * field gaining focus.
     */
    public static void selectAll(final JTextField textField) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                textField.selectAll();
            }
        });
    }

}
