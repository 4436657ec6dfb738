/*
 * Single shared window holding a Console. display saves the current System.out and System.err and
 * redirects both into the console, then records the console setting as true. Closing the window
 * restores the saved streams and sets the setting to false. It then clears the shared instance and
 * closes the console.
 */
package com.dx.gui;

import com.dx.common.ExceptionHandler;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Settings;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

public class ConsoleDialog extends JFrame
{
   private Console console;
   private PrintStream out, err;
   private static ConsoleDialog instance;   
   
   private ConsoleDialog() throws IOException
   {
      super("Konsoll");
      
      Container cont = getContentPane();
      
      cont.setLayout(new BorderLayout());
      
      console = new Console();
      
      cont.add(new JScrollPane(console));
      
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      
      setIconImage(ImageLoader.loadImageIcon("dx", "ebillett.jpg").getImage());
      
      addWindowListener(new WindowAdapter()
      {
         public void windowClosing(WindowEvent e)
         {
         	// Restores the streams that display saved when it last made the window visible.
         	System.setErr(err);
            System.setOut(out);
            
            Settings.getInstance().setValue("console", false);
            
            // The console is closed below, so the shared instance is dropped and the next
            // getInstance builds a new dialog.
            instance = null;
            
            try
            {
               console.close();
            }
            catch (IOException e1)
            {
               ExceptionHandler.handle(e1);
            }
         }
      });
   }
   
   public static ConsoleDialog getInstance() throws IOException
   {
      if (instance == null)
         instance = new ConsoleDialog();
      
      return instance;
   }
   
   public void display()
   {
      // Redirects only while hidden, so a second call just raises the window and never overwrites
      // the saved streams with the console's own stream.
      if (!isVisible())
      {
         PrintStream stream = new PrintStream(console.getOutputStream());
         
         out = System.out;
         err = System.err;
         System.setErr(stream);
         System.setOut(stream);
         setSize(600, 400);
         GuiUtil.center(this);
         Settings.getInstance().setValue("console", true);
         setVisible(true);
      }
      else
         toFront();
   }
}
