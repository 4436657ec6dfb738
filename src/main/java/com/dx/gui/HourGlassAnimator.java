/*
 * Animates an hourglass icon on a label from a background thread. startAnimation launches a thread
 * running run, which every 100 ms advances to the next of frames 1 to 9 until stopAninimation
 * clears the flag, then restores frame 0. The label must be set, through the constructor or
 * setJLabel, before starting. Icons are loaded once from /hourglass on the classpath; a missing
 * one is reported on standard error and left null.
 */
package com.dx.gui;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class HourGlassAnimator implements Runnable {
  
  public static final ImageIcon HG0 = getIcon("hg0.gif");
  public static final ImageIcon HG1 = getIcon("hg1.gif");
  public static final ImageIcon HG10 = getIcon("hg10.gif");
  public static final ImageIcon HG2 = getIcon("hg2.gif");
  public static final ImageIcon HG3 = getIcon("hg3.gif");
  public static final ImageIcon HG4 = getIcon("hg4.gif");
  public static final ImageIcon HG5 = getIcon("hg5.gif");
  public static final ImageIcon HG6 = getIcon("hg6.gif");
  public static final ImageIcon HG7 = getIcon("hg7.gif");
  public static final ImageIcon HG8 = getIcon("hg8.gif");
  public static final ImageIcon HG9 = getIcon("hg9.gif");  
  
  /**
   * Read by the animation thread on each pass; the loop ends once it sees false.
   */
  private boolean animate = false;
  private Icon[] images = new Icon[11];  
  private int index = 0;
  private JLabel source;
  
  public HourGlassAnimator() {
    this(null);
  }
  
  public HourGlassAnimator(JLabel label) {
    images[0] = HG0;    
    images[1] = HG1;
    images[2] = HG2;
    images[3] = HG3;    
    images[4] = HG4;    
    images[5] = HG5;
    images[6] = HG6;
    images[7] = HG7;    
    images[8] = HG8;
    images[9] = HG9;
    images[10] = HG10;
    if (label != null)
      setJLabel(label);
  }
  
  public void setJLabel(JLabel label) {
    source = label;
    // Replaces any text with a single space and shows the resting frame 0.
    source.setText(" ");
    source.setIcon(images[0]);
  }
  
  
  
  public void run() {    
    while(animate) {
      try {      
        Thread.sleep(100);
        // Cycles through 1..9, wrapping after 9 to 1, e.g. 8, 9, 1, 2.
        if (++index == 10)
          index = 1;
        source.setIcon(images[index]);
      } catch (InterruptedException e) {            
        e.printStackTrace();
      }
    }    
    // Frame 0 is the resting icon shown before and after animating.
    source.setIcon(images[0]);
  }
  
  public void startAnimation() {
    // A start while the flag is already set is ignored.
    if (!animate) {
      animate = true;
      index = 0;
      new Thread(this).start();
    }
  }
  
  public void stopAninimation() {
    animate = false;    
  }
  
  private static ImageIcon getIcon(String name) {
    ImageIcon deliver = null;
    String file = "/hourglass/"+name;
    try {      
      // A missing resource makes getResource return null and the ImageIcon constructor throw,
      // which is caught, leaving null.
      deliver = new ImageIcon(HourGlassAnimator.class.getResource(file));      
    } catch(Exception e) { }
    if (deliver == null) {      
      System.err.println("Unable to load graphic resource "+file);
    } 
    return deliver;
  }
}
