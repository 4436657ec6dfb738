/*
 * Live chart of ticket receipts from the last hour. A background thread runs three count-and-sum
 * queries every sample-seconds: status 23, statuses other than 23 below 120, and statuses above
 * 120. It appends one sample per series on the event thread, keeping at most 21 per series, then
 * repaints. Painting maps a logical 400 by 800 space onto the actual size. Samples sit 20 logical
 * units apart, so 21 samples span x from 0 to 400. The status 23 series is drawn twice: solid from
 * the sums and dashed from the counts.
 */
package com.dx.ebillett.ebmonitor;

import com.dx.common.ExceptionHandler;
import com.dx.common.Settings;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class EbillettGraph extends JComponent implements Runnable
{
  /**
   * Each series holds at most 21 samples, oldest first, and is changed only on the event thread.
   */
  private LinkedList<Entry> data = new LinkedList<Entry>();
  private LinkedList<Entry> total = new LinkedList<Entry>();
  private LinkedList<Entry> failed = new LinkedList<Entry>();
  /**
   * Logical coordinate space, also used as the preferred size; with an actual width of 800,
   * unitsWidth is 2 and samples are 40 pixels apart.
   */
  private Dimension size = new Dimension(400, 800);
  private Font font;
  private final static Color LINE_COLOR = Util.parseColor("101010");

  public EbillettGraph()
  {
    new Thread(this).start();
  }

  @Override
  protected void paintComponent(final Graphics g)
  {
    if (font == null)
      font = getFont().deriveFont(8f);
    final Dimension size = getSize();
    final Graphics2D gfx = (Graphics2D) g;

    gfx.setColor(Color.black);
    gfx.fillRect(0, 0, size.width, size.height);

    final double unitsWidth = getUnitsWidth();
    final double unitsHeight = getUnitsHeight();

    gfx.setColor(LINE_COLOR);
    // Horizontal grid lines every 20 logical units, measured from the top.
    for (int i = 1; i < 80; i++)
      g.drawLine(0, (int) (i * 20 * unitsHeight), size.width, (int) (i * 20 * unitsHeight));
    // 21 vertical lines at logical x 0, 20 and so on up to 400, one for each sample slot.
    for (int i = 0; i < 21; i++)
    {
      final int x = (int) (i * unitsWidth * 20);
      gfx.setColor(LINE_COLOR);
      gfx.drawLine(x, 0, x, size.height);
    }

    gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    // With count false the line follows each sample's number (the sum); with count true it follows
    // the row count.
    paintLine(gfx, data, Color.green, false, false);
    paintLine(gfx, data, Color.green, true, true);
    paintLine(gfx, total, Color.yellow, false, true);
    paintLine(gfx, failed, Color.red, false, true);
    gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
  }

  private void paintLine(Graphics2D gfx, List<Entry> data, Color color, boolean dashed, boolean count)
  {
    final Dimension size = getSize();
    final double unitsWidth = getUnitsWidth();
    final double unitsHeight = getUnitsHeight();

    Entry lastEntry = null;
    // A segment needs two samples, so a series with fewer draws nothing.
    if (data.size() > 1)
    {
      Stroke origStroik = gfx.getStroke();
      if (dashed)
        gfx.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0f, new float[]{3.5f}, 0f));

      gfx.setColor(color);
      for (int i = 0; i < data.size(); i++)
      {
        Entry entry = data.get(i);

        if (lastEntry != null)
        {
          int a = count ? lastEntry.count : lastEntry.number;
          int b = count ? entry.count : entry.number;
          // Values grow upward from the bottom edge; e.g. a value of 100 with unitsHeight 2 on a
          // 1600 pixel panel gives y = 1400.
          final int y = size.height - (int) (a * unitsHeight);
          gfx.drawLine((int) ((i - 1) * unitsWidth * 20), y, (int) (i * unitsWidth * 20), size.height - (int) (b * unitsHeight));

          // The label shows the newer point's value, centred on its x, but is placed 8 pixels
          // above the older point's y.
          String txt = String.valueOf(b);
          final double strX = i * unitsWidth * 20 - (gfx.getFontMetrics().getStringBounds(txt, gfx).getBounds().getWidth()/ 2);
          gfx.drawString(txt, (int) strX, y - 8);
        }

        lastEntry = entry;
      }
      // Restoring the stroke stops the dashed pattern from carrying over to the series painted
      // next.
      gfx.setStroke(origStroik);
    }
  }

  private double getUnitsWidth()
  {
    final Dimension size = getSize();
    // The ratio of actual to logical size; the height is worked out the same way.
    return size.getWidth() / this.size.getWidth();
  }

  private double getUnitsHeight()
  {
    final Dimension size = getSize();
    return size.getHeight() / this.size.getHeight();
  }

  @Override
  public Dimension getPreferredSize()
  {
    return size;
  }

  public void run()
  {
    // Loops without end: each pass samples the database and then sleeps.
    while (true)
    {
      try
      {
        // Each query yields one row for receipts dated today or yesterday, which covers an hour
        // that crosses midnight, whose wait started within the last hour.
        final List<Entry> dataEntries = DataObject.load(Entry.class, "select count(*), sum(antall) from ebreceipt where (dato = date(now()) or dato = (date(date_add(now(), INTERVAL -1 DAY)))) and t_status = 23 and receipt_wait_start_time >= date_add(now(), INTERVAL -1 HOUR)");
        final List<Entry> totalEntries = DataObject.load(Entry.class, "select count(*), sum(antall) from ebreceipt where (dato = date(now()) or dato = (date(date_add(now(), INTERVAL -1 DAY)))) and t_status != 23 and t_status < 120 and receipt_wait_start_time >= date_add(now(), INTERVAL -1 HOUR)");
        final List<Entry> failedEntries = DataObject.load(Entry.class, "select count(*), sum(antall) from ebreceipt where (dato = date(now()) or dato = (date(date_add(now(), INTERVAL -1 DAY)))) and t_status > 120 and receipt_wait_start_time >= date_add(now(), INTERVAL -1 HOUR)");

        // The queries run on this background thread, while the lists are only changed on the event
        // thread, so paint never sees a half-updated series.
        SwingUtilities.invokeLater(
            new Runnable()
            {
              public void run()
              {
                if (failedEntries != null && failedEntries.size() > 0)
                {
                  Entry entry = failedEntries.get(0);
                  // Once a series is full at 21 samples, the oldest is dropped before the new one
                  // is appended.
                  if (failed.size() == 21)
                    failed.removeFirst();
                  failed.addLast(entry);
                }
                if (totalEntries != null && totalEntries.size() > 0)
                {
                  Entry entry = totalEntries.get(0);
                  if (total.size() == 21)
                    total.removeFirst();
                  total.addLast(entry);
                }
                if (dataEntries != null && dataEntries.size() > 0)
                {
                  Entry entry = dataEntries.get(0);
                  if (data.size() == 21)
                    data.removeFirst();
                  data.addLast(entry);
                }
                repaint();
              }
            }
        );
      }
      catch (DatabaseException e)
      {
        // After a database error, no series gets a sample on this pass, and the loop carries on
        // after the sleep.
        ExceptionHandler.handle(e);
      }

      try
      {
        // sample-seconds is used as seconds; e.g. 5 gives a 5000 ms pause.
        Thread.sleep(1000 * Settings.getInstance().getValueAsInteger("sample-seconds", 5));
      }
      catch (InterruptedException e)
      {
        ExceptionHandler.handle(e);
      }
    }
  }

}
