package com.dx.gui;

/**
 * An interface for clickable links
 * 
 */
public interface LinkListener {
    /**
     * Called when a link is clicked
     * 
     * @param viewName View name
     * @param params Link parameters
     */
    public void activated(String viewName, String... params);
    
    /**
     * Returns a description of a link
     * 
     * @param params A String array with values from a html tag
     * @return Description
     */
    public String getDescription(String[] params);	
}
