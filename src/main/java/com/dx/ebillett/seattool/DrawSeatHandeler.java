package com.dx.ebillett.seattool;

import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Section;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Draws a row of seats: press where the row starts, drag to where it ends, and on release one seat
 * is made every "avstand" pixels along the line, turned to follow it.
 */
public class DrawSeatHandeler extends SeatGuiHandlerAdapter {
	private JPanel statusPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 0));
	/**
	 * Spacing is kept between 10 and 100 pixels, so getRow never divides by zero.
	 */
	private JSpinner spnSpacing = new JSpinner(new SpinnerNumberModel(12, 10, 100, 1));
	private JLabel lblCount = new JLabel(" ");
	private Point start;
	private Point end;

	public DrawSeatHandeler() {
		statusPanel.add(new JLabel("Tegn seter: dra fra første til siste sete.  Avstand"));
		statusPanel.add(spnSpacing);
		statusPanel.add(lblCount);
	}

	@Override
	public void setEditor(SectionEditor editor) {
		super.setEditor(editor);
		// A row half drawn in another editor is dropped when the editor changes.
		start = null;
		end = null;
		if (editor != null) {
			StatusPanel.getInstance().show(statusPanel);
		}
	}

	public int getSpacing() {
		return (Integer) spnSpacing.getValue();
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (!editor.hasFocus())
			editor.requestFocusInWindow();
		start = snap(e.getPoint());
		end = start;
		repaint();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (start != null) {
			end = snap(e.getPoint());
			lblCount.setText(getRow(start, end).size() + " seter");
			repaint();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (start != null) {
			end = snap(e.getPoint());
			Section section = editor.getModel().getCurrentSection();
			// Without an open section, the drag is discarded.
			if (section != null) {
				List<Seat> seats = new ArrayList<Seat>();
				List<Point> points = getRow(start, end);
				double rotation = getRotation(start, end);
				for (int i = 0; i < points.size(); i++) {
					Point p = points.get(i);
					seats.add(new Seat(p.x, p.y, rotation, section));
				}
				editor.getModel().addNewSeats(seats);
			}
			start = null;
			end = null;
			lblCount.setText(" ");
			repaint();
		}
	}

	/**
	 * The row from a to b, one point every spacing pixels; a click without dragging gives one seat.
	 */
	public List<Point> getRow(Point a, Point b) {
		List<Point> points = new ArrayList<Point>();
		double dx = b.x - a.x;
		double dy = b.y - a.y;
		double length = Math.sqrt(dx * dx + dy * dy);
		// Example: length 50 and spacing 12 give 50/12 = 4, plus 1, which is 5 seats at 0, 12, 24,
		// 36 and 48. The end point itself is reached only when the length is a multiple of the
		// spacing.
		int count = (int) (length / getSpacing()) + 1;
		for (int i = 0; i < count; i++) {
			// f is the fraction of the way along the line. A zero length puts the single seat at
			// a.
			double f = length == 0 ? 0 : i * getSpacing() / length;
			points.add(new Point((int) Math.round(a.x + dx * f), (int) Math.round(a.y + dy * f)));
		}
		return points;
	}

	/**
	 * Rotation in whole degrees of the row; a row drawn left to right is not rotated.
	 */
	public static double getRotation(Point a, Point b) {
		if (a.equals(b)) {
			return 0;
		}
		// Screen y grows downwards, so a row dragged straight down is 90 degrees and one dragged
		// straight up is -90.
		return Math.round(Math.toDegrees(Math.atan2(b.y - a.y, b.x - a.x)));
	}

	private Point snap(Point p) {
		int grid = editor.getGridPanel().getGridWidth();
		// Rounds to the nearest grid line. With grid 12, x 17 becomes 12 and x 18 becomes 24.
		int x = editor.isSnapX() ? Math.round((float) p.x / grid) * grid : p.x;
		int y = editor.isSnapY() ? Math.round((float) p.y / grid) * grid : p.y;
		return new Point(x, y);
	}

	@Override
	public void paint(Graphics g) {
		if (start != null && end != null) {
			int w = editor.getModel().getSeatWidth();
			int h = editor.getModel().getSeatHeight();
			g.setColor(Color.gray);
			g.drawLine(start.x, start.y, end.x, end.y);
			List<Point> points = getRow(start, end);
			for (int i = 0; i < points.size(); i++) {
				Point p = points.get(i);
				// The preview draws each seat with its top left corner at the row point.
				g.drawRect(p.x, p.y, w, h);
			}
		}
	}
}
