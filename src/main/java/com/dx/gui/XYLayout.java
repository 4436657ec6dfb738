/*
 * Lays out components at fixed points at their preferred sizes. It keeps a map from each component
 * to its point, filled through addLayoutComponent and changed through move and update.
 * layoutContainer places every mapped component with setBounds, and the preferred and minimum
 * sizes are both the extent of the placed components plus the container's insets. main shows a
 * small demo panel.
 */
package com.dx.gui;

import com.dx.common.GuiUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Point;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Places each component at a fixed point at its preferred size; the container's preferred and
 * minimum sizes cover the placed components.
 */
public class XYLayout implements LayoutManager2 {

    /**
     * A HashMap, so the layout order is not the order in which components were added. The Point
     * passed in is stored as is.
     */
    private HashMap<Component, Point> map = new HashMap<Component, Point>();

    public void addLayoutComponent(Component comp, Object constraints) {

        // With no constraint, the component stays at its current location.
        if (constraints == null) {
            constraints = new Point(comp.getLocation());
        }

        if (!(constraints instanceof Point)) {
            throw new IllegalArgumentException("Argument must be a point");
        }

        map.put(comp, (Point) constraints);
    }

    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public float getLayoutAlignmentX(Container target) {
        return 0f;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0f;
    }

    public void invalidateLayout(Container target) {
    }

    /**
     * A component added by name is not mapped, so it is never positioned.
     */
    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
        map.remove(comp);
    }

    /**
     * Changes the stored Point in place, so the object originally passed to add changes as well.
     */
    public void move(Component component, Point newLocation) {
        if (!map.containsKey(component)) {
            throw new IllegalArgumentException("Component is not added to container");
        }

        map.get(component).setLocation(newLocation);
    }

    /**
     * Does nothing for a component that is not in the map.
     */
    public void update(Component comp, Point point) {
        if (map.containsKey(comp)) {
            map.remove(comp);
            map.put(comp, point);
        }
    }

    public Dimension preferredLayoutSize(Container parent) {
        // Returns the extent of the placed components plus the container's insets.
        return layoutSize(parent);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return layoutSize(parent);
    }

    /**
     * For example, two 40x16 labels at (10,10) and (20,20) reach x=60 and y=36, giving 60x36 plus
     * the insets.
     */
    private Dimension layoutSize(Container parent) {
        int width = 0;
        int height = 0;
        for (Component component : map.keySet()) {
            Point point = map.get(component);
            Dimension size = component.getPreferredSize();
            width = Math.max(width, point.x + size.width);
            height = Math.max(height, point.y + size.height);
        }
        Insets insets = parent.getInsets();
        return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
    }

    /**
     * The points are used as given, relative to the container's origin; the insets are not added.
     */
    public void layoutContainer(Container parent) {

        Set<Component> components = map.keySet();
        Iterator<Component> iterator = components.iterator();

        while (iterator.hasNext()) {
            Component component = iterator.next();
            Point point = map.get(component);

            Dimension size = component.getPreferredSize();
            component.setBounds(point.x, point.y, size.width, size.height);
        }

    }

    /**
     * Demo with two labels at fixed points inside a 640x480 frame.
     */
    public static void main(String[] args) {
        JPanel panel = new JPanel(new XYLayout());
        panel.add(new JLabel("lable 1"), new Point(10, 10));
        panel.add(new JLabel("klabe 2"), new Point(20, 20));

        GuiUtil.createFrame(panel, 640, 480);
    }
}
