/*
 * Contract for a drawable that round-trips through a save string.
 */
package com.dx.ebillett.seattool;

import java.awt.Graphics;

public interface Shape 
{
    public void paint(Graphics g);
    public void parse(String save);
    public String getSaveString();
}
