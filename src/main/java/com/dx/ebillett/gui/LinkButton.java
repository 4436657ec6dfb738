/*
 * Paints a button as a text link, with an optional 16x16 icon at the left, a colour chosen from
 * the button model's state, and an underline and hand cursor on rollover. Font metrics and text
 * sizes are measured on the first paint and cached. setText clears the cache so the next paint
 * measures again.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.font.LineMetrics;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

public class LinkButton extends JButton {

    public LinkButton(String text) {
        super(text);
        setOpaque(false);
    }
    
    public LinkButton(Action action) {
        super(action);
        setOpaque(false);
    }


    /**
     * These cached measurements are valid only while fontMetrics is non-null.
     */
    private float descent;
    private FontMetrics fontMetrics;
    private int textHeight;
    private int textWidth;
    
    public void setText(String text) {
        fontMetrics = null;
        
        super.setText(text);
    }
    
    /**
     * Replaces the whole Swing paint chain, so nothing from the UI delegate, border or background
     * is drawn.
     */
    public void paint(Graphics g) {
        
        Color orig = g.getColor();
        if (fontMetrics == null) {
            fontMetrics = g.getFontMetrics();
            LineMetrics lineMetrics = fontMetrics.getLineMetrics(getText(), g);
            textHeight = (int)lineMetrics.getHeight();
            descent = lineMetrics.getDescent();
            textWidth = (int)fontMetrics.getStringBounds(getText(), g).getWidth();
        }
        
        // Text starts 2 pixels in. With an icon, the icon occupies 2 to 18 and the text moves to
        // 20.
        int x = 2;
        int clipHeight = (int)g.getClipBounds().getHeight();
        Icon icon = getIcon();
        if (icon != null) {
            // Centres the icon vertically. A clip height of 24 gives y = 4.
            int y = (clipHeight - 16) / 2;
            g.drawImage(((ImageIcon)icon).getImage(), 2, y, 16, 16, this);
            x = 20;
        }
        
        ButtonModel model = getModel();
        // This is the line the text sits on. With clip height 24 and text height 16, bottom = 24 -
        // 4 = 20. The string is drawn at 20 minus the descent, so descenders end at the underline.
        int bottom = clipHeight - (clipHeight - textHeight) / 2;
        // The cursor is reset on every paint, and only the rollover branch sets the hand cursor.
        setCursor(Cursor.getDefaultCursor());
        if (model.isEnabled()) {
            // Colours are chosen in priority order: pressed, armed, selected, rollover, then
            // white. A disabled button is always light gray.
            if (model.isPressed()) g.setColor(Color.yellow);
            else 
                if (model.isArmed()) g.setColor(Color.red);
            else 
                if (model.isSelected()) g.setColor(Color.green);
            else 
                if (model.isRollover()) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    g.setColor(Color.white);
                    g.drawLine(x, bottom, x + textWidth, bottom);
                }  else {
                    g.setColor(Color.white);
                }
        } else {
            g.setColor(Color.lightGray);
        }
        
        
        g.drawString(getText(), x, (int)(bottom-descent));
        g.setColor(orig);
    }
    
   /**
    * Demo with a blue background so the white link text is visible.
    */
   public static void main(String[] args) {
        JPanel panel = new JPanel(new FlowLayout());
        panel.setOpaque(true);
        panel.setBackground(Color.blue);
        panel.add(new LinkButton(new TestAction()));
        GuiUtil.createFrame(panel, 400, 300);
    }
    
    private static class TestAction extends GenericAction {
        public TestAction() {
            super("Test", "This is a test action");
        }

        public void actionPerformed(ActionEvent e) {
            System.out.println("yo");
        }
        
    }
}
