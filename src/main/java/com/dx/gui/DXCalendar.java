package com.dx.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Month calendar (Monday first) for picking a day; days with events from the added producers are
 * marked in the producer's colour.
 */
public class DXCalendar extends JPanel implements CalendarEventListener {

	private static final String[] DAY_NAMES = {"ma", "ti", "on", "to", "fr", "lø", "sø"};
	private static final int CELL_WIDTH = 26;
	private static final int CELL_HEIGHT = 18;

	private Date date;
	private boolean showSelectedDay;
	private DXCalendarGroup calendarGroup;
	private List<DXCalendarListener> listeners = new ArrayList<DXCalendarListener>();
	private List<CalendarEventProducer> producers = new ArrayList<CalendarEventProducer>();

	private JLabel lblMonth = new JLabel("", SwingConstants.CENTER);
	private DayPanel dayPanel = new DayPanel();

	public DXCalendar() {
		this(false);
	}

	/**
	 * @param showSelectedDay whether the selected day is highlighted
	 */
	public DXCalendar(boolean showSelectedDay) {
		super(new BorderLayout());
		this.showSelectedDay = showSelectedDay;
		date = DateField.startOfDay(new Date());

		JPanel header = new JPanel(new BorderLayout());
		header.setOpaque(false);
		JPanel left = new JPanel(new BorderLayout());
		left.setOpaque(false);
		left.add(createButton("«", "Forrige år", Calendar.YEAR, -1), BorderLayout.WEST);
		left.add(createButton("‹", "Forrige måned", Calendar.MONTH, -1), BorderLayout.EAST);
		JPanel right = new JPanel(new BorderLayout());
		right.setOpaque(false);
		right.add(createButton("›", "Neste måned", Calendar.MONTH, 1), BorderLayout.WEST);
		right.add(createButton("»", "Neste år", Calendar.YEAR, 1), BorderLayout.EAST);
		header.add(left, BorderLayout.WEST);
		header.add(lblMonth, BorderLayout.CENTER);
		header.add(right, BorderLayout.EAST);
		lblMonth.setFont(lblMonth.getFont().deriveFont(Font.BOLD));

		add(header, BorderLayout.NORTH);
		add(dayPanel, BorderLayout.CENTER);
		updateMonthLabel();
	}

	private JButton createButton(String text, String tooltip, final int field, final int amount) {
		JButton button = new JButton(text);
		button.setToolTipText(tooltip);
		button.setMargin(new Insets(0, 3, 0, 3));
		// The buttons take no focus, so clicking them leaves focus where it was.
		button.setFocusable(false);
		button.setBorderPainted(false);
		button.setContentAreaFilled(false);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				roll(field, amount);
			}
		});
		return button;
	}

	private void roll(int field, int amount) {
		// In a group, the group moves its active calendar, whichever calendar's button or key was
		// used.
		if (calendarGroup != null) {
			if (field == Calendar.YEAR) {
				calendarGroup.rollYear(this, amount);
			} else if (field == Calendar.MONTH) {
				calendarGroup.rollMonth(this, amount);
			} else {
				calendarGroup.rollDay(this, amount);
			}
		} else {
			Calendar cal = new GregorianCalendar();
			cal.setTime(date);
			cal.add(field, amount);
			// Year and month buttons report navigation true; day steps from the keys report false.
			setDate(cal.getTime(), field != Calendar.DAY_OF_YEAR);
		}
	}

	public Date getDate() {
		return date;
	}

	/**
	 * Selects the day and shows its month; listeners are told. Null is ignored.
	 */
	public void setDate(Date date) {
		setDate(date, false);
	}

	private void setDate(Date date, boolean navigation) {
		if (date == null) {
			return;
		}
		// The date is kept at start of day so paintComponent can match cells to the selected day
		// and to today with equals.
		this.date = DateField.startOfDay(date);
		updateMonthLabel();
		repaint();
		fireCalendarChanged(navigation);
	}

	/**
	 * Shows the month of the date, without telling listeners.
	 */
	public void navigateTo(Date date) {
		if (date == null) {
			return;
		}
		// Same as setDate but fires nothing. It aligns a calendar's display without reporting a
		// change.
		this.date = DateField.startOfDay(date);
		updateMonthLabel();
		repaint();
	}

	public void setShowSelectedDay(boolean showSelectedDay) {
		this.showSelectedDay = showSelectedDay;
		repaint();
	}

	public boolean isShowSelectedDay() {
		return showSelectedDay;
	}

	public void setCalendarGroup(DXCalendarGroup calendarGroup) {
		this.calendarGroup = calendarGroup;
	}

	public void addCalendarListener(DXCalendarListener listener) {
		listeners.add(listener);
	}

	public void removeCalendarListener(DXCalendarListener listener) {
		listeners.remove(listener);
	}

	public void addCalendarEventProducer(CalendarEventProducer producer) {
		producers.add(producer);
		producer.addCalendarCacheListener(this);
		repaint();
	}

	public void removeCalendarEventProducer(CalendarEventProducer producer) {
		producers.remove(producer);
		producer.removeCalendarCacheListener(this);
		repaint();
	}

	public void eventChanged(CalendarEventProducer source, Date day) {
		// Producers may report from other threads, and then the repaint is run on the event
		// dispatch thread.
		if (SwingUtilities.isEventDispatchThread()) {
			repaint();
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					repaint();
				}
			});
		}
	}

	private void fireCalendarChanged(boolean navigation) {
		// Iterates over a copy so a listener may add or remove listeners during the callback.
		for (DXCalendarListener listener : new ArrayList<DXCalendarListener>(listeners)) {
			listener.calendarChanged(this, date, navigation);
		}
	}

	private void updateMonthLabel() {
		// Month names in this locale start in lower case, so the first letter is raised: "mars
		// 2024" becomes "Mars 2024".
		String text = new SimpleDateFormat("MMMM yyyy", new Locale("no", "NO")).format(date);
		lblMonth.setText(text.substring(0, 1).toUpperCase() + text.substring(1));
	}

	/**
	 * The first day shown: the Monday of the week holding the 1st of the month.
	 */
	private Calendar firstShownDay() {
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// Calendar numbers Sunday as 1 and Monday as 2, so this gives the days back to Monday:
		// Monday 0, Sunday 6. With the 1st on a Thursday (5), the offset is (5 + 5) % 7 = 3, so
		// the grid starts three days before the 1st.
		int offset = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		cal.add(Calendar.DAY_OF_YEAR, -offset);
		return cal;
	}

	private Color getEventColor(Date day) {
		for (CalendarEventProducer producer : producers) {
			if (producer.hasEvent(day)) {
				Color color = producer.getColor(day);
				// The first producer, in the order added, that has an event decides the colour. A
				// null colour falls back to this default.
				return color != null ? color : new Color(255, 220, 140);
			}
		}
		return null;
	}

	private class DayPanel extends JComponent {

		DayPanel() {
			setFocusable(true);
			addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					// Taking focus lets the arrow and page keys work after a click.
					requestFocusInWindow();
					int column = e.getX() / CELL_WIDTH;
					// The first row holds the day names, so grid row 0 starts one cell down.
					int row = e.getY() / CELL_HEIGHT - 1;
					// Six weeks of seven days cover any month: at most 6 leading days plus 31 days
					// is 37 of the 42 cells. Clicks outside the grid are ignored.
					if (column >= 0 && column < 7 && row >= 0 && row < 6) {
						Calendar cal = firstShownDay();
						cal.add(Calendar.DAY_OF_YEAR, row * 7 + column);
						// This goes through the public setDate, so listeners are told with
						// navigation false. A click on a grey day of a neighbouring month switches
						// to that month.
						setDate(cal.getTime());
					}
				}
			});
			addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					switch (e.getKeyCode()) {
					case KeyEvent.VK_LEFT:
						roll(Calendar.DAY_OF_YEAR, -1);
						break;
					case KeyEvent.VK_RIGHT:
						roll(Calendar.DAY_OF_YEAR, 1);
						break;
					case KeyEvent.VK_UP:
						roll(Calendar.DAY_OF_YEAR, -7);
						break;
					case KeyEvent.VK_DOWN:
						roll(Calendar.DAY_OF_YEAR, 7);
						break;
					case KeyEvent.VK_PAGE_UP:
						roll(Calendar.MONTH, -1);
						break;
					case KeyEvent.VK_PAGE_DOWN:
						roll(Calendar.MONTH, 1);
						break;
					default:
						// Other keys are left unconsumed so they reach other handlers.
						return;
					}
					e.consume();
				}
			});
		}

		public Dimension getPreferredSize() {
			// One header row plus six weeks.
			return new Dimension(7 * CELL_WIDTH, 7 * CELL_HEIGHT);
		}

		protected void paintComponent(Graphics g) {
			FontMetrics fm = g.getFontMetrics();
			// Baseline that centres the text vertically in a cell. Each grid row reuses it by
			// adding that row's y.
			int ascent = (CELL_HEIGHT + fm.getAscent() - fm.getDescent()) / 2;
			g.setColor(Color.darkGray);
			for (int i = 0; i < 7; i++) {
				int w = fm.stringWidth(DAY_NAMES[i]);
				g.drawString(DAY_NAMES[i], i * CELL_WIDTH + (CELL_WIDTH - w) / 2, ascent);
			}
			g.setColor(Color.lightGray);
			g.drawLine(0, CELL_HEIGHT - 1, 7 * CELL_WIDTH, CELL_HEIGHT - 1);

			Calendar selected = new GregorianCalendar();
			selected.setTime(date);
			int month = selected.get(Calendar.MONTH);
			Date today = DateField.startOfDay(new Date());
			Calendar cal = firstShownDay();
			for (int row = 0; row < 6; row++) {
				for (int column = 0; column < 7; column++) {
					Date day = cal.getTime();
					int x = column * CELL_WIDTH;
					int y = (row + 1) * CELL_HEIGHT;
					boolean inMonth = cal.get(Calendar.MONTH) == month;
					// Event colours are shown only on days of the shown month.
					Color eventColor = inMonth ? getEventColor(day) : null;
					boolean isSelected = showSelectedDay && day.equals(date);
					// The selected fill wins over the event colour. The red frame for today is
					// drawn over either.
					if (isSelected) {
						g.setColor(new Color(50, 90, 180));
						g.fillRect(x + 1, y + 1, CELL_WIDTH - 2, CELL_HEIGHT - 2);
					} else if (eventColor != null) {
						g.setColor(eventColor);
						g.fillRect(x + 1, y + 1, CELL_WIDTH - 2, CELL_HEIGHT - 2);
					}
					if (day.equals(today)) {
						g.setColor(Color.red);
						g.drawRect(x + 1, y + 1, CELL_WIDTH - 3, CELL_HEIGHT - 3);
					}
					if (isSelected) {
						g.setColor(Color.white);
					} else if (!inMonth) {
						g.setColor(Color.lightGray);
					} else if (column == 6) {
						g.setColor(new Color(180, 0, 0));
					} else {
						g.setColor(Color.black);
					}
					String text = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
					int w = fm.stringWidth(text);
					g.drawString(text, x + (CELL_WIDTH - w) / 2, y + ascent);
					cal.add(Calendar.DAY_OF_YEAR, 1);
				}
			}
		}
	}
}
