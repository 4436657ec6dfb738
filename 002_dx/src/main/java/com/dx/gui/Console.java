/*
 * Read-only text area that shows whatever is written to its output stream. Writes go to
 * BufferedStream, which copies each chunk into a queue. Its own thread drains that queue into a
 * pipe, and a second thread reads lines from the other end of the pipe. Each line is appended on
 * the Swing event thread. The shared open flag ends the draining loop once BufferedStream.close
 * runs.
 */
package com.dx.gui;

import com.dx.common.GuiUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class Console extends JTextArea
{
   private PipedOutputStream outputStream;
   private PipedInputStream inputStream;
   private OutputStream bufferedStream;
   /**
    * Cleared by BufferedStream.close; the drain loop checks it before each pass and again after
    * waiting.
    */
   private boolean open;
   
   public Console() throws IOException
   {
      super();
      
      outputStream = new PipedOutputStream();
      inputStream = new PipedInputStream();
      bufferedStream = new BufferedStream();
      open = true;
      
      // Calls the superclass directly because the overridden setEditable ignores requests, which
      // keeps the area read-only.
      super.setEditable(false);

      // Connected before the reader thread starts, so readLine always has a connected pipe to read
      // from.
      outputStream.connect(inputStream);

      // input thread
      new Thread(new Runnable()
      {
         public void run()
         {
            BufferedReader input = new BufferedReader(new InputStreamReader(inputStream));

            try
            {
               for (String line = input.readLine(); line != null; line = input.readLine())
               {
                  final String text = line;
                  // readLine strips line endings, so a newline is prefixed only when text already
                  // exists; this keeps the area from starting with an empty line.
                  SwingUtilities.invokeLater(new Runnable()
                  {
                     public void run()
                     {
                        String shown = text;
                        if (getText().length() > 0)
                           shown = "\n" + shown;

                        insert(shown, getText().length());
                        setCaretPosition(getText().length());
                     }
                  });
               }
            }
            catch (Exception e)
            {
               GuiUtil.showError(e);
            }
         }
      }, "Console").start();

   }
   
   public OutputStream getOutputStream()
   {
      return bufferedStream;
   }
   
   /**
    * Ignored so that callers cannot make the console editable.
    */
   public void setEditable(boolean b)
   {
      // ignored
   }
   
   public void close() throws IOException
   {
      outputStream.close();
      inputStream.close();
      bufferedStream.close();
   }
   
   /**
    * Demo that sends System.out and System.err into a console in a 400x300 frame and prints ten
    * lines one second apart.
    */
   public static void main(String[] args) throws IOException
   { 
      Console con = new Console();
      
      System.setOut(new PrintStream(con.getOutputStream()));
      System.setErr(new PrintStream(con.getOutputStream()));
      
      GuiUtil.createFrame(new JScrollPane(con), 400, 300);
   	
      for (int i = 0; i < 10; i++)
      {
         System.out.println("yo " + i);
         
         try { Thread.sleep(1000); } catch (InterruptedException e) {}
      }
   }
   
   private class BufferedStream extends OutputStream implements Runnable
   {
      private ArrayList<byte[]> data;
      
      public BufferedStream()
      {
         super();
         
         data = new ArrayList<byte[]>();
         
         new Thread (this).start();
      }
      
      public void write(int b) throws IOException
      {
         write(new byte[] {(byte)b}, 0, 1);
      }
      
      public void write(byte[] b) throws IOException
      {
         write(b, 0, b.length);
      }
      
      /**
       * Copies the requested range so later reuse of the caller's array cannot change queued
       * bytes, then wakes the drain thread.
       */
      public void write(byte[] b, int off, int len) throws IOException
      {
         synchronized (data)
         {
            byte[] buf = new byte[len];
            
            System.arraycopy(b, off, buf, 0, len);
            
            data.add(buf);
            data.notify();
         }
      }
      
      /**
       * Only clears the flag and wakes run; the pipe streams are closed by Console.close.
       */
      public void close() throws IOException
      {
         synchronized (data)
         {
            open = false;
            data.notify();  
         }
      }

      /**
       * Moves the queue into a local list under the lock and writes to the pipe outside the lock,
       * so writers are not held up by pipe I/O; chunks taken after open turns false are discarded.
       */
      public void run()
      {
         while (open)
         {
            try
            {
               ArrayList<byte[]> copy = new ArrayList<byte[]>();
               byte[] b;
               
               synchronized (data)
               {
                  if (data.size() == 0)
                     data.wait();
                  
                  copy.addAll(data);
                  data.clear();
               }
               
               if (open)
               {
                  for (int i = 0; i < copy.size(); i++)
                  {
                     b = copy.get(i);
                     
                     outputStream.write(b, 0, b.length);
                     outputStream.flush();
                  }
               
                  copy.clear();
               }
            }
            catch (InterruptedException e)
            {
               // ignore
            }
            catch (IOException e)
            {
               GuiUtil.showError(e);
            }
         }
      }

      public void flush() throws IOException
      {
         outputStream.flush();
      }
      
   }
}
