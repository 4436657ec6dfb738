/*
 * Text area that shows whatever is written to the stream from getOutputStream, such as redirected
 * System.out or System.err. Each write is copied into a list and returns at once. A BufferedStream
 * thread drains that list into a pipe, and a second thread named "Console" reads the pipe line by
 * line and appends each line on the event thread. close shuts both pipe ends and stops the drain
 * thread.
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

/**
 * Komponent som tillater omdirigering av System.out.
 */
public class Console extends JTextArea
{
    private PipedOutputStream outputStream = new PipedOutputStream();
    private PipedInputStream inputStream = new PipedInputStream();
    // settes før bufferedStream starter sin tråd
    private volatile boolean open = true;
    private BufferedStream bufferedStream = new BufferedStream();

    public Console() throws IOException
    {
        super.setEditable(false);
        // The pipe is connected before the reader thread starts, since reading from an unconnected
        // pipe throws.
        outputStream.connect(inputStream);
        new Thread(new Runnable()
        {
            public void run()
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                try
                {
                    String line;
                    // readLine blocks until a full line arrives and returns null once the writing
                    // end is closed, which ends the loop.
                    line = reader.readLine();
                    while(line != null)
                    {
                        final String text = line;
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                // Every line except the first is prefixed with a newline, so the
                                // text never ends in an empty line. Moving the caret to the end
                                // keeps the newest line scrolled into view.
                                String shown = text;
                                if(getText().length() > 0)
                                {
                                    shown = "\n" + shown;
                                }
                                insert(shown, getText().length());
                                setCaretPosition(getText().length());
                            }
                        });
                        line = reader.readLine();
                    }
                } catch(Exception e)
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

    public void setEditable(boolean b)
    {
        // konsollet er ikke redigerbart!
    }

    public void close() throws IOException
    {
        outputStream.close();
        inputStream.close();
        bufferedStream.close();
    }

    /**
     * Keeps writers apart from the pipe: a write only copies bytes under the data lock, so callers
     * never wait on a full pipe buffer. The run loop forwards the chunks in the order they
     * arrived.
     */
    private class BufferedStream extends OutputStream implements Runnable
    {
        private ArrayList<byte[]> data = new ArrayList<byte[]>();

        public BufferedStream()
        {
            new Thread(this).start();
        }

        public void write(int b) throws IOException
        {
            write(new byte[]{(byte) b}, 0, 1);
        }

        public void write(byte b[]) throws IOException
        {
            write(b, 0, b.length);
        }

        public void write(byte b[], int off, int len) throws IOException
        {
            synchronized(data)
            {
                byte[] buf = new byte[len];
                System.arraycopy(b, off, buf, 0, len);
                data.add(buf);
                data.notify();
            }
        }

        public void close() throws IOException
        {
            synchronized(data)
            {
                // Only flags the drain thread to stop; bytes still queued are dropped, because run
                // checks open again before writing.
                open = false;
                data.notify();
            }
        }

        public void run()
        {
            while (open)
            {
                try
                {
                    ArrayList<byte[]> copy = new ArrayList<byte[]>();
                    synchronized(data)
                    {
                        // Waits only when nothing is queued. After a wake-up, such as the one
                        // close causes, the list may be empty, so open is checked again before
                        // forwarding.
                        if(data.size() == 0)
                        {
                            data.wait();
                        }
                        copy.addAll(data);
                        data.clear();
                    }
                    if(open)
                    {
                        for(int i = 0; i < copy.size(); i++)
                        {
                            byte[] bytes = copy.get(i);
                            // Writing happens outside the lock, so new writes can queue while a
                            // slow pipe write is in progress.
                            outputStream.write(bytes, 0, bytes.length);
                            outputStream.flush();
                        }
                        copy.clear();
                    }
                } catch(InterruptedException e)
                {
                    // gjør ingenting
                } catch(IOException e)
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

    /**
     * Demo that routes both standard streams to the console and prints ten numbered lines one
     * second apart.
     */
    public static void main(String[] args) throws IOException
    {
        Console console = new Console();
        System.setOut(new PrintStream(console.getOutputStream()));
        System.setErr(new PrintStream(console.getOutputStream()));
        GuiUtil.createFrame(new JScrollPane(console), 400, 300);
        // test-output
        for(int i = 0; i < 10; i++)
        {
            System.out.println("yo " + i);
            try
            {
                Thread.sleep(1000);
            } catch(InterruptedException e)
            {
            }
        }
    }
}
