package com.dx.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import javax.swing.JPanel;

/**
 * Holds a number of layers. All of the layers are aware of each other. Only 
 * one layer shows at the time. Its text can be displayed on top of the other layers or behind each layer, depending on the 
 * flag bringCurrentToFront.
 */
public class LayeredPanel extends JPanel {

    /**
     * Insertion order is kept, so layers paint in the order they were first added; re-adding a
     * name keeps its old position but replaces the entry.
     */
    private LinkedHashMap<String, Entry> components = new LinkedHashMap<String, Entry>();
    private Component current;
    private boolean bringCurrentToFront;

    /** Bring current to front and bring back the rest
     * 
     * @param bringCurrentToFront Bring current to front
     */
    public LayeredPanel(boolean bringCurrentToFront) {
        this.bringCurrentToFront = bringCurrentToFront;
        // Calls the superclass directly because this class overrides setLayout to do nothing.
        super.setLayout(new BorderLayout());
        setBackground(Color.white);
        setOpaque(true);
    }

    public LayeredPanel() {
        this(true);
    }

    /**
     * Displays a certain component with the given name
     * 
     * @param name Name of layer
     */
    public void show(String name) {
        // Only the current layer is a real child; every other layer is painted by hand in paint
        // and never laid out.
        if (current != null) {
            super.remove(current);
        }

        Entry entry = components.get(name);

        if (entry != null) {
            current = entry.component;

            // A hidden layer still becomes current but is not added as a child, so nothing is laid
            // out for it.
            if (entry.showing) {
                super.add(current, BorderLayout.CENTER);
            }
        }

        // The child set changed, so layout must be redone before the next repaint.
        invalidate();
        revalidate();
        repaint();
    }

    /**
     * Changes the visibility ofthe given layer
     * 
     * @param name Name of layer
     * @param visible Do we want to see this layer?
     */
    public void setVisible(String name, boolean visible) {
        // Throws NullPointerException for a name that was never added.
        components.get(name).showing = visible;

        // Removing the current layer leaves no current one until show is called again.
        if (components.get(name).component == current) {
            super.remove(current);
            current = null;
        }

        repaint();
    }

    /**
     * Paints each layer
     * 
     * @param g Graphics
     */
    public void paint(Graphics g) {
        // The returned clip is not used.
        g.getClipBounds();
        super.paint(g);

        Set<String> names = components.keySet();

        for (Iterator<String> iterator = names.iterator(); iterator.hasNext(); ) {
            String name = iterator.next();
            Entry entry = components.get(name);

            // With bringCurrentToFront, the current layer is skipped here and painted last so it
            // ends up on top of all others.
            if (entry.component != current) {
                if (entry.showing) {
                    entry.component.paint(g);
                }
            } else {
                if (!bringCurrentToFront) {
                    if (entry.showing) {
                        entry.component.paint(g);
                    }
                }
            }
        }

        // This also paints the current layer even when its entry is hidden.
        if (bringCurrentToFront && current != null) {
            current.paint(g);
        }
    }

    /**
     * Adds a layer under the given name and makes it the current one
     *
     * @param comp Layer component
     * @param constraints Name of layer, must be a String
     */
    public void add(Component comp, Object constraints) {
        // The constraint doubles as the layer name and map key, so only strings are allowed.
        if (!(constraints instanceof String)) {
            throw new IllegalArgumentException("Constraints must be string");
        }

        components.put((String) constraints, new Entry(comp, true, constraints.toString()));
        // The previously current component is not removed here and stays a child next to the new
        // one until show is called.
        this.current = comp;
        super.add(comp, BorderLayout.CENTER);
    }

    /**
     * Ignores the layout manager
     * 
     * @param mgr LayoutManager
     */
    public void setLayout(LayoutManager mgr) {

    }

    /**
     * Throws NullPointerException for an unknown name.
     */
    public boolean isCurrentRow(String name) {
        return components.get(name).component == current;
    }

    private class Entry {
        private Component component;
        private boolean showing;
        private String name;

        public Entry(Component component, boolean showing, String name) {
            this.component = component;
            this.showing = showing;
            this.name = name;
        }
    }
}
