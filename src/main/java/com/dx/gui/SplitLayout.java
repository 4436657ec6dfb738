/*
 * Lays out at most two components side by side, or stacked when vertical is true. There are two
 * sizing modes. With size -1 the space is shared by the fraction split. With any other size, one
 * side gets a fixed size and the other gets the rest. Components are registered under the LEFT or
 * RIGHT constraint; TOP and BOTTOM are the same strings. A component alone fills the whole parent.
 */
package com.dx.gui;

import com.dx.common.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class SplitLayout implements LayoutManager2 {
    private boolean vertical;
    public static final String LEFT = "LEFT";
    public static final String RIGHT = "RIGHT";
    /**
     * Aliases, so TOP fills the same slot as LEFT and BOTTOM the same slot as RIGHT.
     */
    public static final String TOP = LEFT;
    public static final String BOTTOM = RIGHT;
    private static final int GAP = 0;
    /**
     * Fraction of the width or height given to the left/top component; it is used only while size
     * is -1.
     */
    private float split = -1.0f;
    /**
     * -1 selects fraction mode. 0 uses the preferred size of the anchored component. Any other
     * value is a fixed pixel size for that component.
     */
    private int size = -1;
    private Component left;
    private Component right;
    /**
     * When true, the fixed size goes to the right/bottom component and the left/top one takes the
     * remainder.
     */
    private boolean anchorRight = false;
    private static final Dimension DIMENSION = new Dimension(0, 0);

    public SplitLayout(boolean vertical, float split) {
        this.vertical = vertical;
        this.split = split;
    }
    public SplitLayout(boolean vertical, int size) {
        this(vertical, size, false);
    }
    public SplitLayout(boolean vertical, int size, boolean anchorRight) {
        this.vertical = vertical;
        this.size = size;
        this.anchorRight = anchorRight;
    }

    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        // A null constraint registers nothing, so that component is never placed; an unknown
        // constraint throws.
        if(constraints != null) {
            if(constraints.equals(LEFT)) {
                left = comp;
            } else if(constraints.equals(RIGHT)) {
                right = comp;
            } else {
                throw new RuntimeException("Unknown constraint \"" + constraints.toString() + "\"");
            }
        }
    }

    @Override
    public Dimension maximumLayoutSize(Container target) {
        return DIMENSION;
    }

    @Override
    public float getLayoutAlignmentX(Container target) {
        return 0;
    }

    @Override
    public float getLayoutAlignmentY(Container target) {
        return 0;
    }

    @Override
    public void invalidateLayout(Container target) {
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
        addLayoutComponent(comp, name);
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        if(left == comp) {
            left = null;
        }
        if(right == comp) {
            right = null;
        }
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        return getLayoutSize();
    }

    /**
     * Preferred and minimum sizes are both the larger width and the larger height of the
     * children's preferred sizes, not their sum.
     */
    private Dimension getLayoutSize() {
        if(left != null && right != null) {
            int width = left.getPreferredSize().width;
            int height = left.getPreferredSize().height;
            width = Math.max(width, right.getPreferredSize().width);
            height = Math.max(height, right.getPreferredSize().height);
            return new Dimension(width, height);
        } else if(left != null) {
            return left.getPreferredSize();
        } else if(right != null) {
            return right.getPreferredSize();
        } else {
            return DIMENSION;
        }
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return getLayoutSize();
    }

    @Override
    public void layoutContainer(Container parent) {
        if(right != null && left != null) {
            Rectangle bounds = parent.getBounds();
            // Copies keep the parent's width and height; x and y are reset below because child
            // bounds are relative to the parent, not to the parent's position in its own parent.
            Rectangle leftBounds = new Rectangle(bounds);
            Rectangle rightBounds = new Rectangle(bounds);
            leftBounds.y = getGap(left);
            leftBounds.x = getGap(left);
            rightBounds.x = getGap(right);
            rightBounds.y = getGap(right);
            int height = bounds.height - GAP;
            int width = bounds.width - GAP;
            leftBounds.height = height;
            rightBounds.height = height;
            if(vertical) {
                if(size == -1) {
                    // For example, height 300 and split 0.5 give a top of 150 and a bottom of 150
                    // starting at y 151.
                    leftBounds.height = (int)(height * split);
                    rightBounds.height = (int)(height - (height * split));
                    rightBounds.y = leftBounds.height + 1;
                } else {
                    int theSize = size;
                    // With size 0 the anchored component's preferred height is used each time
                    // layout runs, so it follows changes in that component.
                    if(size == 0) {
                        Dimension prefferedSize;
                        if(anchorRight) {
                            prefferedSize = right.getPreferredSize();
                        } else {
                            prefferedSize = left.getPreferredSize();
                        }
                        theSize = prefferedSize.height;
                    }
                    if(anchorRight) {
                        leftBounds.height = height - theSize;
                        rightBounds.height = theSize;
                    } else {
                        leftBounds.height = theSize;
                        rightBounds.height = height - theSize;
                    }
                    rightBounds.y = leftBounds.height + 1;
                }
            } else {
                if(size == -1) {
                    // For example, width 400 and split 0.25 give a left of 100 and a right of 300
                    // starting at x 101.
                    leftBounds.width = (int)(width * split);
                    rightBounds.width = (int)(width - (width * split));
                    rightBounds.x = leftBounds.width + 1;
                } else {
                    int theSize = size;
                    if(size == 0) {
                        Dimension prefferedSize;
                        if(anchorRight) {
                            prefferedSize = right.getPreferredSize();
                        } else {
                            prefferedSize = left.getPreferredSize();
                        }
                        theSize = prefferedSize.width;
                    }
                    // For example, width 400, size 100 and anchorRight true give a left of 300 and
                    // a right of 100 starting at x 301.
                    if(anchorRight) {
                        leftBounds.width = width - theSize;
                        rightBounds.width = theSize;
                    } else {
                        leftBounds.width = theSize;
                        rightBounds.width = width - theSize;
                    }
                    rightBounds.x = leftBounds.width + 1;
                }
            }
            left.setBounds(leftBounds);
            right.setBounds(rightBounds);
        } else if(right != null) {
            right.setBounds(0, 0, parent.getWidth(), parent.getHeight());
        } else if(left != null) {
            left.setBounds(0, 0, parent.getWidth(), parent.getHeight());
        }
    }

    private int getGap(Component component) {
        // Nested split layouts get no gap; the parent must already be set, so this runs only for
        // added components.
        return component.getParent().getLayout() instanceof SplitLayout ? 0 : GAP;
    }

    public static void main(String[] args) {
        JTable leftTable = new JTable(new DummyModel());
        JTable rightTable = new JTable(new DummyModel());
        JPanel panel = new JPanel(new SplitLayout(true, .5f));
        JPanel content = new JPanel(new BorderLayout());
        content.add(new JButton("yo"), BorderLayout.NORTH);
        content.add(panel, BorderLayout.CENTER);
        content.add(new JLabel("test"), BorderLayout.SOUTH);
        panel.add(new JScrollPane(leftTable), SplitLayout.LEFT);
        panel.add(new JScrollPane(rightTable), SplitLayout.RIGHT);
        GuiUtil.createFrame(content, 400, 300);
    }

    /**
     * Takes effect at the next layout pass; the container is not revalidated here.
     */
    public void setSize(int size) {
        this.size = size;
    }

    private static class DummyModel extends AbstractTableModel {

        public int getRowCount() {
            return 0;
        }

        public int getColumnCount() {
            return 3;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            return null;
        }
    }
}
