/*
 * Polls the database on a background thread and paints the result as a coloured dot. The thread
 * loop sets checking, calls Database.now(), records online and the tooltip, and requests a
 * repaint. It then waits on the component's own monitor for intervall milliseconds. pingNow()
 * notifies that monitor to cut the wait short, which both a mouse click and removeNotify use, and
 * paint() reads checking and online to choose the colour.
 */
package com.dx.gui;

import com.dx.db.Database;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;

/**
 * Shows database reachability as a 16px dot: yellow while a check runs, green after Database.now()
 * succeeds, red after it throws. Each instance runs its own daemon polling thread, stopped when the
 * component is removed from its parent and started again when it is added back.
 */
public class PingLabel extends JComponent implements Runnable {

	/**
	 * Cleared by removeNotify; the loop checks it after each wake-up, so the thread ends within
	 * one interval, or at once when pingNow() wakes it.
	 */
	private volatile boolean		running	= true;
	/**
	 * Thread that owns the loop; a thread that is no longer the current poller leaves its loop, so
	 * only the latest started thread keeps polling.
	 */
	private volatile Thread			poller;
	private boolean					checking	= false;
	private boolean					online	= false;
	private Dimension				preferedDimension;
	{
		preferedDimension = new Dimension( 20, 20 );
	}
	
	/**
	 * Milliseconds between checks, passed to wait(); the no-argument constructor uses 10000.
	 */
	private int						intervall;
	
	public PingLabel() {
		this(10000);
	}
	
	public PingLabel( int intervall ) {
		this.intervall = intervall;
		// Polling begins in the constructor, before the component is shown, so the first check
		// runs straight away.
		startPolling();
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent e) {
				pingNow();
			};
		});
	}
	
	public void pingNow() {
		synchronized (this) {
			notify();
		}
	}

	private void startPolling() {
		poller = new Thread(this);
		poller.setDaemon(true);
		poller.start();
	}

	public void addNotify() {
		super.addNotify();
		// Restarts only after a removeNotify, because running starts true and the constructor's
		// thread is still alive on the first add.
		if (!running) {
			running = true;
			startPolling();
		}
	}

	public void removeNotify() {
		super.removeNotify();
		running = false;
		// Wakes the waiting thread so it sees running as false and exits instead of sleeping out
		// the interval.
		pingNow();
	}

	public void run() {

		while (running && Thread.currentThread() == poller) {
			try {
				checking = true;
				setToolTipText("Sjekker forbindelse");
				Database.now();
				online = true;
				setToolTipText("Tilkobling til database OK");
			} catch (Exception e) {
				online = false;
				setToolTipText("Ikke forbindelse med database. Sjekk nettverk og brannmurer.");
			} finally {
				checking = false;
			}
			repaint();
			
			try {
				synchronized (this) {
					wait(intervall);
				}
			} catch (InterruptedException e) {
			}
		}
		
	}
	
	public Dimension getPreferredSize() {
		return preferedDimension;
	};
	
	public void paint(Graphics g) {

		Rectangle bounds = g.getClipBounds();
		Color orig = g.getColor();
		// Centres the 16px dot vertically in the clip area; with a 20px tall clip, y = (20 - 16) /
		// 2 = 2.
		int y = (bounds.height - 16) / 2 ;
		
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		Color fill;
		// Yellow takes precedence over the last result while a check is in progress.
		if (checking) {
			fill = Color.yellow;
		} else if (online) {
			fill = Color.green;
		} else {
			fill = Color.red;
		}
		
		g.setColor(fill);
		g.fillOval(2, y, 16, 16);
		g.setColor(Color.black);
		g.drawOval(2, y, 16, 16);
		
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g.setColor(orig);
		
	};

}
