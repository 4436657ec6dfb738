/*
 * Draws a button entirely by hand: paint() does not call super.paint, so the look-and-feel
 * delegate draws nothing. It draws a frame that depends on the model state, centers the icon
 * through paintOffsetIcon and paintIcon, and then draws the action name with paintText. Text is
 * drawn only when the action is a GenericAction. Both icon and text shift one pixel while the
 * button is armed or pressed. Throwables raised while painting are printed and swallowed, so a
 * failed paint does not propagate.
 */
package com.dx.hentomat;

import com.dx.common.GenericAction;
import com.dx.common.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Egendefinert knapp
 */
@SuppressWarnings("serial")
public class HentomatButton extends JButton {
    /**
     * The gray line outlines the pressed and selected states, and the light color is both their
     * fill and the outline of the normal state.
     */
    public static final Color HOOVER_LINE_COLOR = Util.parseColor("808080");
    public static final Color HOOVER_PRESSED_COLOR = Util.parseColor("E8E8E8");

    protected Color getDisabledTextColor() {
        return Color.GRAY;
    }

    /**
     * Non-opaque, so Swing paints the parent beneath the areas this button leaves blank.
     */
    public HentomatButton(Action a) {
        super(a);
        setOpaque(false);
        setFont(getFont().deriveFont(20.0f));
    }

    // Tegner knappen med ramme, ikon og tekst
    @Override
    public void paint(Graphics grphcs) {
        try {
            final ButtonModel model = getModel();

            Action action = getAction();
            int topAdjust = 0;
            Rectangle labelRect = null;
            if (action instanceof GenericAction) {
                // The bounds are measured with the Graphics' current font, before the button's
                // 20-point font is set.
                Rectangle2D textBounds = grphcs.getFontMetrics().getStringBounds(this.getText(), grphcs);
                int offSet = 0;
                if (model.isArmed() || model.isPressed()) {
                    offSet = 1; // add 1 pixel to center text
                }

                // Centers the text horizontally, e.g. width 200 and text width 80 give
                // (200-80)/2-1 = 59, or 60 when pressed.
                int x = (int) ((this.getWidth() - textBounds.getWidth()) / 2) + offSet - 1;
                // Puts the text near the bottom edge, e.g. height 50 and text height 20 give
                // 50-20-3 = 27, or 28 when pressed.
                int y = (int) (this.getHeight() - textBounds.getHeight() - 3) + offSet;
                int w = this.getWidth() - 3 - x;
                int h = this.getHeight() - 4;
                grphcs.setColor(Color.BLACK);
                labelRect = new Rectangle(x, y, w, h);
            }
            Dimension size = this.getSize();

            // The pressed and selected states get a filled rectangle inset inside a gray outline.
            // For a 100x40 button, the fill covers x 3 to 97 and the outline spans x 2 to 98.
            if (model.isArmed() && model.isPressed()) {
                grphcs.setColor(HOOVER_PRESSED_COLOR);
                grphcs.fillRect(3, 3, size.width - 5, size.height - 4);
                grphcs.setColor(HOOVER_LINE_COLOR);
                grphcs.drawRect(2, 2, size.width - 4, size.height - 3);
                paintOffsetIcon(this, size, grphcs, this, topAdjust);
            } else if (model.isSelected()) {
                grphcs.setColor(HOOVER_PRESSED_COLOR);
                grphcs.fillRect(3, 3, size.width - 5, size.height - 4);
                grphcs.setColor(HOOVER_LINE_COLOR);
                grphcs.drawRect(2, 2, size.width - 4, size.height - 3);
                paintOffsetIcon(this, size, grphcs, this, topAdjust);
            } else {
                grphcs.setColor(HOOVER_PRESSED_COLOR);
                grphcs.drawRect(1, 1, size.width - 4, size.height - 3);
                grphcs.setColor(this.getBackground());
                paintOffsetIcon(this, size, grphcs, this, topAdjust);
            }
            // Text is drawn last, so it lies over the frame and the icon.
            if (labelRect != null) {
                Font oldFont = grphcs.getFont();
                grphcs.setFont(getFont());
                grphcs.setColor(Color.BLACK);
                paintText(grphcs, this, labelRect, (action != null && action instanceof GenericAction) ? ((GenericAction) action).getName() : getText());
                // Restoring the font keeps later painting with this Graphics unaffected.
                grphcs.setFont(oldFont);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    protected void paintText(Graphics g, JComponent c, Rectangle textRect, String text) {
        AbstractButton b = (AbstractButton) c;
        ButtonModel model = b.getModel();

        if (model.isEnabled()) {
            g.setColor(Color.white);
        } else {
            g.setColor(getDisabledTextColor());
        }

        FontMetrics fm = g.getFontMetrics();
        /* Draw the Text */
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // drawString takes a baseline, so the ascent is added to turn the rectangle's top into a
        // baseline.
        g.drawString(text, textRect.x, textRect.y + fm.getAscent());
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }


    // Tegner ikonet midt på knappen, forskjøvet en piksel når knappen er trykket
    private void paintOffsetIcon(AbstractButton button, Dimension size, Graphics grphcs, JComponent jc, int topAdjust) {
        try {
            Icon icon = button.getIcon();
            if (icon != null) {
                int iconHeight = icon.getIconHeight();
                int iconWidth = icon.getIconWidth();
                ButtonModel model = button.getModel();
                int offSet = 0;
                if (model.isArmed() || model.isPressed()) {
                    offSet = 1; // add 1 pixel to center text
                }

                // paint always passes 0 for topAdjust, so the icon is centered in the full size.
                // For example, a 100x40 button with a 32x32 icon gives x 34 and y 4, and one more
                // pixel is added to each below.
                int x = ((size.width - iconWidth) / 2) + offSet;
                int y = ((size.height - topAdjust - iconHeight) / 2) + offSet;
                // The rectangle has zero size because paintIcon reads only its x and y.
                paintIcon(grphcs, jc, new Rectangle(x + 1, y + 1, 0, 0));
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /*
        * Paints the button's icon, using the disabled, rollover or selected
        * variant when one is set for the current state.
        * @param c  The component to which we draw the icon
        * @param g  The graphics that we know how to draw with
        * @param iconRect  The bounding rectangle for the icon
        * @see #paint
        * @see #paintText
    */
    protected void paintIcon(Graphics g, JComponent c, Rectangle iconRect) {
        AbstractButton b = (AbstractButton) c;
        ButtonModel model = b.getModel();
        Icon icon = b.getIcon();
        Icon tmpIcon = null;

        if (icon == null) {
            return;
        }

        // A disabled button takes precedence over rollover, and rollover icons are used only while
        // rollover is enabled.
        if (!model.isEnabled()) {
            if (model.isSelected()) {
                tmpIcon = b.getDisabledSelectedIcon();
            } else {
                tmpIcon = b.getDisabledIcon();
            }
        } else if (b.isRolloverEnabled() && model.isRollover()) {
            if (model.isSelected()) {
                tmpIcon = b.getRolloverSelectedIcon();
            } else {
                tmpIcon = b.getRolloverIcon();
            }
        } else if (model.isSelected()) {
            tmpIcon = b.getSelectedIcon();
        }

        // When no icon is set for the current state, the default icon is used.
        if (tmpIcon != null) {
            icon = tmpIcon;
        }

        icon.paintIcon(c, g, iconRect.x, iconRect.y);
    }
}
