/*
 * Lazily created singleton panel holding a single child in its center area, which is replaced on
 * each show call.
 */
package com.dx.ebillett.seattool;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/**
 * Shared panel that shows one status component at a time
 */
public class StatusPanel extends JPanel 
{
    private static StatusPanel instance;
    private JPanel dummy = new JPanel();
    private JPanel current;
    
    private StatusPanel()
    {
        setLayout(new BorderLayout());
        setBorder(new EtchedBorder(EtchedBorder.LOWERED));
    }
    
    public static StatusPanel getInstance()
    {
        if(instance==null)
            instance = new StatusPanel();
        return instance;
    }
    
    /**
     * The previous child is removed first, so at most one is present. A null argument installs an
     * empty placeholder panel. revalidate and repaint make the replaced child show up on a panel
     * that is already displayed.
     */
    public void show(JPanel panel)
    {
        if(current!=null)
            remove(current);
        
        JPanel toAdd;
        if(panel!=null)
            toAdd = panel;
        else
            toAdd = dummy;
        current = toAdd;
        add(toAdd, BorderLayout.CENTER);
        revalidate();
        repaint();
    }
}
