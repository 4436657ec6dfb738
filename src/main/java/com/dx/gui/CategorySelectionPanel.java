/*
 * Builds a vertical column of category blocks from a CategorySelectionPanelModel. Each category
 * becomes a CategoryEntry: a shaded title bar above a stack of clickable ActionEntry rows, one for
 * each of that category's actions. setModel stores the model before building entries, because
 * CategoryEntry reads it through the outer instance while it is being built, and then widens every
 * block to the widest one. Clicking a row runs its action, and hovering underlines the row and
 * shows a hand cursor. The no-argument constructor and main use a built-in two-category test model
 * for a demo frame.
 */
package com.dx.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.SmoothLabel;
import com.dx.common.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class CategorySelectionPanel extends JPanel
{
    private CategorySelectionPanelModel model;

    public CategorySelectionPanel()
    {
        super(new VerticalFlowLayout(15, 15));
        setOpaque(true);
        setBackground(Color.lightGray);
        setModel(new TestModel());
    }

    public CategorySelectionPanel(CategorySelectionPanelModel model)
    {
        super(new VerticalFlowLayout(15, 20));
        setOpaque(true);
        setBackground(Util.parseColor("E8E8E8"));
        setModel(model);
    }

    /**
     * A null model is ignored and leaves the panel unchanged. New entries are appended to whatever
     * the panel already holds, and the second loop sets the preferred width of every child. For
     * example, blocks 120, 180 and 150 pixels wide all become 180 wide while keeping their own
     * heights.
     */
    public void setModel(CategorySelectionPanelModel model)
    {
        if(model != null)
        {
            // Must be assigned before the loop, since each CategoryEntry constructor reads model
            // to count and fetch its actions.
            this.model = model;
            int width = 0;
            for(int i = 0; i < model.getCategories(); i++)
            {
                CategoryEntry categoryEntry = new CategoryEntry(model.getCategory(i), i);
                add(categoryEntry);
                if(categoryEntry.getPreferredSize().width > width)
                {
                    width = categoryEntry.getPreferredSize().width;
                }
            }

            for(int i = 0; i < getComponentCount(); i++)
            {
                Component comp = getComponent(i);
                Dimension preferredSize = comp.getPreferredSize();
                preferredSize.width = width;
                comp.setPreferredSize(preferredSize);
            }
        }
    }

    /**
     * One category block, with the title label in the north and a gray panel of action rows
     * filling the centre.
     */
    private class CategoryEntry extends JPanel
    {
        private JLabel label = new SmoothLabel()
        {
            // Paints the title bar before the label text: a vertical gray-to-black gradient in an
            // antialiased rounded rectangle, then a flat strip over the bottom 4 pixels in the
            // same gray as the inner panel. The strip squares off the lower corners so the bar
            // joins the action list without a gap.
            public void paint(Graphics g)
            {
                int width = getSize().width;
                int height = getSize().height;
                Graphics2D gfx = (Graphics2D) g;
                GradientPaint gradientPaint = new GradientPaint(width / 2, 0, Color.gray, width / 2, height, Color.black, true);
                Paint origPaint = gfx.getPaint();
                gfx.setPaint(gradientPaint);
                gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g.fillRoundRect(0, 0, width, height, 8, 8);
                gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                gfx.setPaint(origPaint);
                gfx.setColor(Util.parseColor("808080"));
                gfx.fillRect(0, height - 4, width, height);
                super.paint(g);
            }
        };
        private JPanel inner = new JPanel(new VerticalFlowLayout(1, 7));

        private CategoryEntry(String name, int index)
        {
            super(new BorderLayout());
            setOpaque(false);
            inner.setBackground(Util.parseColor("808080"));
            label.setForeground(Color.WHITE);
            label.setBorder(new EmptyBorder(3, 5, 3, 3));
            label.setText(name);
            // A width of 1 keeps the title from setting the block width, so the action rows decide
            // it, and the bar gets a fixed height of 30 pixels.
            label.setPreferredSize(new Dimension(1, 30));
            label.setVerticalAlignment(JLabel.TOP);
            label.setFont(label.getFont().deriveFont(Font.BOLD, 14));

            inner.add(new Spacer(1, 5));

            for(int i = 0; i < model.getActions(index); i++)
            {
                // Every action the model supplies must be a GenericAction, or this cast throws.
                inner.add(new ActionEntry((GenericAction) model.getAction(index, i)));
            }

            add(label, BorderLayout.NORTH);
            add(inner, BorderLayout.CENTER);
        }
    }

    public static void main(String[] args)
    {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new CategorySelectionPanel(), BorderLayout.WEST);
        panel.add(new JPanel(), BorderLayout.CENTER);
        GuiUtil.createFrame(panel, 800, 600);
    }

    /**
     * One clickable action row with white text and the action's icon, underlined while the mouse
     * is over it.
     */
    private class ActionEntry extends SmoothLabel implements MouseListener
    {
        private GenericAction action;
        private boolean paintUnderlined = false;

        private ActionEntry(GenericAction action)
        {
            this.action = action;
            setOpaque(false);
            setFont(getFont().deriveFont((float) 12.0));
            setForeground(Color.white);
            setBorder(new EmptyBorder(2, 5, 2, 30));
            setText(action.getName());
            Icon icon = action.getSmallIcon();
            // Icons are scaled to 16 by 16, and a blank icon of that size is used when the action
            // has none, so the text of every row starts at the same x.
            setIcon(icon == null ? GuiUtil.createEmptyIcon(16, 16) : GuiUtil.resize(icon, 16, 16));
            addMouseListener(this);
        }

        public void paint(Graphics g)
        {
            super.paint(g);
            if(paintUnderlined)
            {
                // The underline starts at x 25, which is the 5-pixel left border plus the 16-pixel
                // icon plus JLabel's default 4-pixel icon-text gap. It runs for the text's pixel
                // width and sits one descent above the bottom of the clip area.
                Rectangle r = g.getClipBounds();
                g.drawLine(25, r.height - getFontMetrics(getFont()).getDescent(), getFontMetrics(getFont()).stringWidth(getText()) + 25, r.height - getFontMetrics(getFont()).getDescent());
            }
        }

        public void mouseClicked(MouseEvent e)
        {
            // The row is passed as the source together with the click's modifier keys; the event
            // id is 0 and there is no command string.
            action.actionPerformed(new ActionEvent(this, 0, null, e.getModifiers()));
        }

        public void mousePressed(MouseEvent e)
        {
        }

        public void mouseReleased(MouseEvent e)
        {
        }

        public void mouseEntered(MouseEvent e)
        {
            paintUnderlined = true;
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            repaint();
        }

        public void mouseExited(MouseEvent e)
        {
            paintUnderlined = false;
            setCursor(Cursor.getDefaultCursor());
            repaint();
        }
    }

    /**
     * Fixed demo data: two categories, with two actions in the first and one in the second. Any
     * index other than 0 takes the second branch.
     */
    private class TestModel implements CategorySelectionPanelModel
    {
        public int getCategories()
        {
            return 2;
        }

        public String getCategory(int index)
        {
            if(index == 0)
            {
                return "Oppgaver";
            } else
            {
                return "Hjelp";
            }
        }

        public int getActions(int categoryIndex)
        {
            if(categoryIndex == 0)
            {
                return 2;
            } else
            {
                return 1;
            }
        }

        public Action getAction(int categoryIndex, int index)
        {
            if(categoryIndex == 0)
            {
                if(index == 0)
                {
                    return new TestAction("Transportoppdrag", "Vis transportoppdrag", ImageLoader.loadImageIcon("icons", "link_edit.png"));
                } else
                {
                    return new TestAction("Biler", "Vis oversikt over biler", ImageLoader.loadImageIcon("icons", "lorry_flatbed.png"));
                }
            } else
            {
                return new TestAction("Hjelp", "Vis hjelp", ImageLoader.loadImageIcon("icons", "help.png"));
            }
        }
    }

    private class TestAction extends GenericAction
    {
        private TestAction(String name, String description, Icon icon)
        {
            super(name, description, icon);
        }

        public void actionPerformed(ActionEvent e)
        {
            JOptionPane.showMessageDialog(null, getName(), getName(), JOptionPane.INFORMATION_MESSAGE);
        }
    }
}
