/*
 * Builds a compact week navigator from a previous button, an editable combo box listing weeks, and
 * a next button. Every selection, whether it comes from the buttons, the drop-down list, typed
 * text or setDate, goes through the inner Model. The Model rebuilds a window of weeks around the
 * selection and pushes that week's date into the shared WeekCalendarModel. Editor turns typed text
 * back into a Week, and Week pairs a week number with a week-based year using its own
 * GregorianCalendar.
 */
package com.dx.gui;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.AbstractListModel;
import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

/**
 * Navigation panel for Week calendar
 */

public class WeekActivityCalendarControl extends JPanel {

	/**
	 * Receives the date of every selection through Model.setSelectedItem; it is set once, in the
	 * constructor.
	 */
	private WeekCalendarModel calendarModel;
	/**
	 * Field initializers run in textual order, so this must stay above cmbWeek, which takes it as
	 * its list model.
	 */
	private Model model = new Model();
	private JComboBox cmbWeek = new JComboBox(model);

	public WeekActivityCalendarControl(WeekCalendarModel model) {
		calendarModel = model;
		setLayout(new FlowLayout(FlowLayout.CENTER, 0, 2));
		// With this editor, text typed into the combo box is parsed by Editor.getItem instead of
		// being kept as a plain string.
		cmbWeek.setEditor(new Editor());
		cmbWeek.setEditable(true);

		// Removes the painted border from the combo box's arrow button; which child components
		// exist depends on the look and feel.
		for (int i=0; i<cmbWeek.getComponentCount(); i++) {
			if (cmbWeek.getComponent(i) instanceof AbstractButton) {
				((AbstractButton)cmbWeek.getComponent(i)).setBorderPainted(false);
			}
		}
		
		// The parameter shadows the field here: this.model is the combo-box Model, while model is
		// the WeekCalendarModel. Selecting also sends that week's date back to it.
		this.model.setSelectedItem(new Week(model.getDate()));
		JButton btnPrev = new JButton(new PrevAction());
		btnPrev.setBorder(new EtchedBorder());
		this.setBorder(null);
		JButton btnNext = new JButton(new NextAction());
		btnNext.setBorder(new EtchedBorder());
		this.setBorder(null);
		
		// The combo box gets a fixed width of 120 but keeps its own height, and both buttons are
		// given that height so the three sit flush.
		Dimension cmbPrefferedSize = cmbWeek.getPreferredSize();
		cmbPrefferedSize.width = 120;
		cmbWeek.setPreferredSize(cmbPrefferedSize);
		Dimension btnDimension = new Dimension(btnPrev.getPreferredSize());
		btnDimension.height = cmbPrefferedSize.height;
		
		
		btnPrev.setPreferredSize(btnDimension);
		btnNext.setPreferredSize(btnDimension);
		
		JPanel pnl = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		pnl.setBorder(new EtchedBorder());
		// This border reports zero insets, so it is painted around the panel without reserving any
		// space inside it.
		setBorder(new EtchedBorder(EtchedBorder.LOWERED) {
			@Override
			public Insets getBorderInsets(Component c, Insets insets) {
				insets.set(0,0,0,0);
				return insets;
			}
		});
		
		pnl.add(btnPrev);
		pnl.add(cmbWeek);
		pnl.add(btnNext);
		add(pnl);
		
	}
	
	/**
	 * Goes through Model.setSelectedItem, so the list is rebuilt and the calendar model is updated
	 * as well.
	 */
	public void setDate(Date date) {
		model.setSelectedItem(new Week(date));
	}
	

	/**
	 * Moves the selection one week forward through Model.next.
	 */
	private class NextAction extends GenericAction {
		public NextAction() {
			super("", "Neste uke", ImageLoader.loadImageIcon("dx", "calendar_next.png"));
		}
		
		public void actionPerformed(ActionEvent e) {
			model.next();
		}
	}
	
	private class PrevAction extends GenericAction {
		public PrevAction() {
			super("", "Forrige uke", ImageLoader.loadImageIcon("dx", "calendar_prev.png"));
		}
		
		public void actionPerformed(ActionEvent e) {
			model.prev();
		}
	}
	
	/**
	 * Holds the week number and the week-based year, so a late-December day that falls in week 1
	 * belongs to the following year.
	 */
	private class Week {
		int week, year;
		GregorianCalendar cal = new GregorianCalendar();
		
		public Week(Date d) {
			cal.setTime(d);
			week = cal.get(Calendar.WEEK_OF_YEAR);
			year = cal.getWeekYear();
		}
		
		/**
		 * Only the upper end is clamped, to the year's highest week; for example, "Uke 60, 2024"
		 * becomes that year's last week.
		 */
		public Week(int week, int year) {
			cal.set(Calendar.YEAR, year);
			int max = cal.getActualMaximum(Calendar.WEEK_OF_YEAR);

			if (week >max) {
				week = max;
			}
			
			this.week = week;
			this.year = year;
		}
		
		/**
		 * Sets only the year and week, so the day of week and time of day stay as the calendar
		 * last held them.
		 */
		private void resetCal() {
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.WEEK_OF_YEAR, week);
		}
		
		/**
		 * For example, stepping one week past the last week of a year makes the calendar roll into
		 * the next year, and the new Week recomputes both fields from that date.
		 */
		public Week getWeek(int offset) {
			resetCal();
			cal.add(Calendar.WEEK_OF_YEAR, offset);

			return new Week(cal.getTime());
		}

		@Override
		public String toString() {
			// For example, "Uke 5, 2024"; Editor.getItem's pattern matches this form, so displayed
			// text parses back into a Week.
			return String.format("Uke %d, %04d", week, year);
		}
		
		public Date toDate() {
			resetCal();
			return cal.getTime();
		}
	}
	
	/**
	 * The list is a sliding window that is rebuilt around every selection.
	 */
	private class Model extends AbstractListModel implements ComboBoxModel {
		private ArrayList<Week> weeks = new ArrayList<Week>();
		private Week selected;
		
		@Override
		public void setSelectedItem(Object anItem) {
			// Text the editor could not parse arrives as a String; re-selecting the current week
			// puts its text back in the editor.
			if (anItem instanceof Week) {
				selected = (Week)anItem;
				resetModel(selected);
				calendarModel.setDate(selected.toDate());
			} else {
				setSelectedItem(selected);
			}
		}

		@Override
		public Object getSelectedItem() {
			return selected;
		}
		
		public void next() {
			setSelectedItem(selected.getWeek(1));
		}
		
		public void prev() {
			setSelectedItem(selected.getWeek(-1));
		}

		@Override
		public int getSize() {
			return weeks.size();
		}

		/**
		 * The removal is fired before the additions. The window holds 26 earlier weeks, the
		 * selected week at index 26, and 25 later weeks, for 52 entries.
		 */
		public void resetModel(Week week) {
			int size = weeks.size();
			if (size > 0) {
				weeks.clear();
				fireIntervalRemoved(this, 0, size-1);
			}
			
			for (int i=26; i>0; i--) {
				weeks.add(week.getWeek(-i));
			}
			weeks.add(week);
			for (int i=1; i<26; i++) {
				weeks.add(week.getWeek(i));
			}
			fireIntervalAdded(this, 0, weeks.size()-1);
		}
		
		
		@Override
		public Object getElementAt(int index) {
			
			return weeks.get(index);
		}
	}
	
	private class Editor implements ComboBoxEditor, KeyListener, FocusListener {
		private JTextField textField = new JTextField();
		private ArrayList<ActionListener> listeners = new ArrayList<ActionListener>();
		
		public Editor() {
			textField.addKeyListener(this);
			textField.addFocusListener(this);
		}

		@Override
		public Component getEditorComponent() {
			return textField;
		}

		@Override
		public void setItem(Object anObject) {
			textField.setText(anObject!=null ? anObject.toString() : "");
		}

		@Override
		public Object getItem() {
			String s = textField.getText();
			// The week has one or two digits and the year one to four, which matches the toString
			// format.
			Pattern pattern = Pattern.compile("Uke (\\d{1,2}), (\\d{1,4})");
			Matcher match = pattern.matcher(s);
			
			if (match.matches()) {
				return new Week(Integer.valueOf(match.group(1)), Integer.valueOf(match.group(2)));
			}
			
			// Fallback for "week, year" with loose spacing. Years shorter than four digits get
			// 2000 added, so "12, 24" gives week 12 of 2024 and "3, 5" gives week 3 of 2005.
			int index = s.indexOf(",");
			if (index >= 0) {

				try {
					String strWeek = s.substring(0, index).trim();
					String strYear = s.substring(index + 1).trim();
					int toAdd = 0;
					if (strYear.length() < 4) {
						toAdd = 2000;
					}

					int week = Integer.parseInt(strWeek);
					int year = Integer.parseInt(strYear) + toAdd;

					return new Week(week, year);
				} catch (NumberFormatException e) {

				}
			} else {
				// A bare number is read as a week in the currently selected week's year.
				try {
					int week = Integer.parseInt(s);
					return new Week(week, model.selected.year); 
				} catch (NumberFormatException e) { }
			}
			// The unparsed text is returned as is, and Model.setSelectedItem then restores the
			// current week.
			return s;
		}

		@Override
		public void selectAll() {
			textField.selectAll();
		}

		@Override
		public void addActionListener(ActionListener l) {
			listeners.add(l);
		}

		@Override
		public void removeActionListener(ActionListener l) {
			listeners.remove(l);
		}
		
		private void fireActionPerformed() {
			ActionEvent event = new ActionEvent(this, 0, null);
			for (int i=0; i<listeners.size(); i++) {
				listeners.get(i).actionPerformed(event);
			}
		}

		@Override
		public void keyPressed(KeyEvent e) {
		}

		@Override
		public void keyReleased(KeyEvent e) {
		}

		@Override
		public void keyTyped(KeyEvent e) {
			// Enter notifies the listeners. JComboBox registers itself as one, and on an action it
			// reads getItem and selects the result.
			if (e.getKeyChar() == '\n') {
				fireActionPerformed();
			}
		}

		@Override
		public void focusGained(FocusEvent e) {
			// Deferred until the focus event has been processed, so the whole text ends up
			// selected.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					textField.selectAll();
				}
			});
		}

		@Override
		public void focusLost(FocusEvent e) {
		}
	}
	
}
