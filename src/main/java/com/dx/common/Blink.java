package com.dx.common;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * Flashes a component's background in a colour a few times to draw attention to it.
 */
public class Blink {

	private static final int FLASHES = 3;
	private static final int DELAY = 150;

	public static void blink(final JComponent component, final Color color) {
		final Color original = component.getBackground();
		final Timer timer = new Timer(DELAY, null);
		timer.addActionListener(new ActionListener() {
			private int step = 0;

			public void actionPerformed(ActionEvent e) {
				step++;
				// Odd steps show the colour and even steps restore the original, so the component
				// ends on its original background.
				component.setBackground(step % 2 == 1 ? color : original);
				// The sixth tick, at 750 ms, restores the original and stops the timer.
				if (step >= FLASHES * 2) {
					timer.stop();
				}
			}
		});
		// A zero initial delay shows the first flash at once.
		timer.setInitialDelay(0);
		timer.start();
	}
}
