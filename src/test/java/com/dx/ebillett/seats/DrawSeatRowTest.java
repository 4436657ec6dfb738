package com.dx.ebillett.seats;

import static org.junit.Assert.assertEquals;

import com.dx.ebillett.seattool.DrawSeatHandeler;

import java.awt.Point;
import java.util.List;

import org.junit.Test;

/**
 * Drawing a row of seats in the seat tool: one seat every "avstand" pixels along the dragged line,
 * turned to follow it.
 */
public class DrawSeatRowTest {

	@Test
	public void placesOneSeatPerSpacingAlongTheLine() {
		DrawSeatHandeler handeler = new DrawSeatHandeler();
		// The spacing is 12 px, so the 60 px from x=10 to x=70 holds seats at 10, 22, 34, 46, 58
		// and 70. That is six seats, and both ends get one.
		List<Point> row = handeler.getRow(new Point(10, 20), new Point(70, 20));
		assertEquals(6, row.size());
		assertEquals(new Point(10, 20), row.get(0));
		assertEquals(new Point(22, 20), row.get(1));
		assertEquals(new Point(70, 20), row.get(5));
	}

	@Test
	public void aClickGivesOneSeat() {
		DrawSeatHandeler handeler = new DrawSeatHandeler();
		// If both points are the same, there is still one seat, not none.
		assertEquals(1, handeler.getRow(new Point(5, 5), new Point(5, 5)).size());
	}

	@Test
	public void rowFollowsTheLine() {
		// Degrees from the x axis. Screen y grows downward, so a line straight down gives 90.
		assertEquals(0.0, DrawSeatHandeler.getRotation(new Point(0, 0), new Point(50, 0)), 0.0);
		assertEquals(90.0, DrawSeatHandeler.getRotation(new Point(0, 0), new Point(0, 50)), 0.0);
		assertEquals(45.0, DrawSeatHandeler.getRotation(new Point(0, 0), new Point(30, 30)), 0.0);
	}
}
