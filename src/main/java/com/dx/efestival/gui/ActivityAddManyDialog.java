/*
 * Shows a modal table for adding several persons to one activity at once, with a time window and a
 * function per person. Construction queues a wait-dialog task that loads the activity's functions
 * and then, for each person, loads their active functions and builds an Entry row. The task also
 * links each person to the currently selected project when they are not linked yet, and reloads
 * the person-project and person-function caches. Each Entry gets its window and status from
 * overlaps computed by ActivityAddSupport, and edits made through Editor and Model re-run that
 * check. OK saves one ActivityPerson for every row not in error.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.gui.ActivityAddSupport.Period;
import com.dx.efestival.gui.ActivityAddSupport.Status;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.ActivityFunction;
import com.dx.efestival.model.ActivityPerson;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.Person;
import com.dx.gui.CalendarActivity;
import com.dx.gui.ComboRenderer;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.DateTimeField2;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

public class ActivityAddManyDialog extends JDialog implements ActionListener {

	private DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(
			SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);

	private Model model;
	private DXTable table;
	/**
	 * Filled by the loading task before any Entry is built; Entry.addFunctions reads it, so rows
	 * must not be created before it is loaded.
	 */
	private List<ActivityFunction> activityFunctions;
	private Activity activity;

	private JButton btnOK = new JButton("OK");
	private JButton btnCancel = new JButton("Avbryt");

	public ActivityAddManyDialog(final List<Person> persons, Activity activity)
			throws HeadlessException {
		super(GuiUtil.getMainFrame(), "Legg til personell", true);
		this.activity = activity;
		Container content = getContentPane();
		content.setLayout(new BorderLayout());

		model = new Model();
		// Shows the hovered row's problem messages as the table tooltip, and no tooltip when the
		// pointer is over no row.
		table = new DXTable(model) {
			@Override
			public String getToolTipText(MouseEvent event) {
				int row = GuiUtil.getRowForY(table, event.getY());
				if (row >= 0) {
					Entry entry = model.get(row);
					return entry.getTooltip();
				}
				return null;
			}
		};

		ToolTipManager.sharedInstance().registerComponent(table);

		// These column indexes must match the switch cases in Model, Editor and Renderer: 0
		// status, 1 name, 2 from, 3 to, 4 function.
		table.configureColumn(0, "", 20);
		table.configureColumn(1, "Navn", 200);
		table.configureColumn(2, "Fra", 110);
		table.configureColumn(3, "Til", 110);
		table.configureColumn(4, "Funksjon", 120);

		table.setRenderer(new Renderer());
		table.setEditor(new Editor());

		content.add(new StripedScrollPane(table));

		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);

		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pnlButtons.add(btnOK);
		pnlButtons.add(btnCancel);

		content.add(pnlButtons, BorderLayout.SOUTH);

		// Loading is deferred to the event queue so the wait dialog is opened after the
		// constructor has returned.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				new RunnableDialog(ActivityAddManyDialog.this, "Vent litt",
						"Leser data", new RunnableTask() {

					@Override
					public void run() {
						try {
							// Parameters are bound in the order given, so the activity id comes
							// last to fill the appended "akt.id = ?".
							activityFunctions = DataObject.load(
									ActivityFunction.class,
									ActivityFunction.DEFAULT_SQL
											+ " and akt.id = ?", Connection
											.getInstance().getPartner()
											.getPartnerID(), activity.getId());

							for (int i = 0; i < persons.size(); i++) {
								Person person = persons.get(i);
								// Only functions the person holds that are not marked inactive
								// count as the person's qualifications.
								List<Function> personFunctions = DataObject
										.load(Function.class,
												"select funksjon.* from funksjon, person_funksjon "
														+ "where person_funksjon.person_id = ? and person_funksjon.funksjon_id = funksjon.id "
														+ "and (funksjon.inaktiv is null or funksjon.inaktiv is false)",
												person.getId());

								Entry entry = new Entry(person);
								entry.addFunctions(personFunctions);
								long ordreID = ProjectSelectionManager
										.getInstance().getOrdre().getOrdreID();

								// Guards the insert so that a person already linked to the current
								// project is not linked a second time.
								if (Database
										.isEmpty("select count(*) from person_prosjekt where person_id = ? and prosjekt_id = ?",
												person.getId(), ordreID)) {

									Database.execute(
											"insert into person_prosjekt (person_id, prosjekt_id) values (?, ?)",
											person.getId(), ordreID);
								}
								model.add(entry);
							}
							// Reloaded once after every row is built, not once per person.
							EfestivalCache.getInstance()
									.reloadPersonProject();
							EfestivalCache.getInstance().reloadPersonFunctions();

						} catch (DatabaseException e) {
							// A database error ends the loop, but rows added before it stay in the
							// table.
							GuiUtil.showError(e);
						}
					}
				}, true);
			}
		});
	}

	public void display() {
		setSize(570, 400);
		GuiUtil.center(this);
		setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only ERR rows are skipped, so WARN rows are saved with their adjusted times.
		if (e.getSource() == btnOK) {
			final ArrayList<Entry> entries = new ArrayList<ActivityAddManyDialog.Entry>();

			for (int i = 0; i < model.getRowCount(); i++) {
				Entry entry = model.get(i);
				if (entry.status != Status.ERR) {
					entries.add(entry);
				}
			}

			new RunnableDialog(this, "Legger til", "Legger til",
					new RunnableTask() {

						@Override
						public void run() {
							try {
								for (int i = 0; i < entries.size(); i++) {
									Entry entry = entries.get(i);

									Date from = entry.from;
									Date to = entry.to;

									/**
									 * Hvis personen ikke har satt
									 * funksjonen, MEN gjør det i dette
									 * dialogvinduet
									 */
									if (!entry.functions
											.contains(entry.function
													.getFunksjon())) {
										// Records the chosen function as one the person holds, so
										// it counts as theirs from then on.
										Database.execute(
												"insert into person_funksjon (person_id,funksjon_id) values (?,?)",
												entry.person.getId(),
												entry.function
														.getFunksjon()
														.getId());
										EfestivalCache.getInstance()
												.reloadActivityPersons();
									}

									Function function = entry.function
											.getFunksjon();

									// The person, activity, function and start time are passed to
									// create; the end time and object links are set afterwards,
									// before save.
									ActivityPerson activityPerson = DataObject
											.create(ActivityPerson.class,
													new Object[] {
															entry.person
																	.getId(),
															activity
																	.getId(),
															function
																	.getId(),
															from });

									activityPerson.setTilTid(to);

									activityPerson
											.setPerson(entry.person);
									activityPerson
											.setFunksjon(function);
									activityPerson
											.setAktivitet(activity);
									activityPerson.save();

									// Reloaded after each save, so the cache holds the person's
									// new activity before the next row is handled.
									EfestivalCache.getInstance()
											.reloadActivityPersons();
								}

							} catch (DatabaseException e) {
								GuiUtil.showError(e);
							}
							// Runs even after an error, so rows saved before the failing one stay
							// saved and the rest are dropped.
							dispose();
						}
					}, true);

		} else {
			// Any other source, that is Cancel, closes without saving; project links made while
			// loading are kept.
			dispose();
		}
	}

	/**
	 * One table row: a person, the proposed window, the functions they hold, the chosen activity
	 * function, and a status with messages for the tooltip.
	 */
	private class Entry {
		Person person;
		Date from;
		Date to;
		ArrayList<Function> functions = new ArrayList<Function>();
		Status status = Status.OK;

		ActivityFunction function;
		private ActivityFunction[] listFunctions;
		/**
		 * Stays -1 when no default function was found; the editor then shows the combo with
		 * nothing selected.
		 */
		private int index = -1;

		private ArrayList<String> messages = new ArrayList<String>();
		private String tooltip;
		/**
		 * The tooltip is built on its first request and reused afterwards.
		 */
		private boolean tooltipCreated = false;

		public Entry(Person person) {
			this.person = person;
			from = activity.getTidFra();
			to = activity.getTidTil();

			List<CalendarActivity> overlapping = ActivityAddSupport
					.getOverlappingActivities(person, activity);

			if (overlapping != null && overlapping.size() > 0) {
				// Example: activity 10:00–18:00 with a busy 14:00–16:00 gives a window of
				// 10:00–14:00 and WARN; a busy 08:00–12:00 gives 12:00–18:00; a busy 08:00–20:00
				// gives null and ERR.
				Period period = ActivityAddSupport.getPeriod(overlapping,
						activity);

				if (period != null) {
					// getPeriod leaves a side null when no overlap limits that side; that side
					// keeps the activity's own bound.
					from = period.from != null ? period.from : activity.getTidFra();
					to = period.to != null ? period.to : activity.getTidTil();
					messages.add(String.format(
							"Tidspunktet for %s %s er endret. Sjekk tidspunkt.",
							person.getFirstName(), person.getLastName()));
					status = Status.WARN;
				} else {
					// No free part was found, so the full activity window is kept and the row is
					// blocked.
					messages.add(String.format(
							"%s %s er opptatt i perioden, sjekk tidspunkt.",
							person.getFirstName(), person.getLastName()));
					status = Status.ERR;
				}
			}
		}

		/**
		 * Fills the combo choices with every activity function. The preferred default is one the
		 * person holds (the last one in list order), otherwise the first one that is not mustHave.
		 */
		void addFunctions(List<Function> functions) {
			this.functions.addAll(functions);
			ActivityFunction maybeFunction = null;

			listFunctions = new ActivityFunction[activityFunctions.size()];
			int selectIndex = -1;

			for (int i = 0; i < activityFunctions.size(); i++) {
				ActivityFunction activityFunction = activityFunctions.get(i);
				listFunctions[i] = activityFunction;

				// A held function overrides any earlier pick, so the last held one wins. Example:
				// A (mustHave, not held), B (not mustHave), C (held) first picks B, then C at
				// index 2.
				if (functions.contains(activityFunction.getFunksjon())) {
					selectIndex = i;
					maybeFunction = activityFunction;
				} else if (selectIndex < 0
						&& !activityFunction.getFunksjon().mustHave()) {
					selectIndex = i;
					maybeFunction = activityFunction;
				}
			}

			if (function == null) {
				if (maybeFunction != null) {
					function = maybeFunction;
					index = selectIndex;

				} else {
					// Reached when the activity has no functions or when every one is mustHave and
					// not held by the person.
					status = Status.ERR;
					messages.add(String
							.format("%s %s er ikke kvalifisert til å inneha noen av funksjonene",
									person.getFirstName(),
									person.getLastName()));
				}
			}
		}

		public String getTooltip() {

			if (!tooltipCreated) {
				// With no messages the tooltip stays null, so the row shows no tooltip.
				if (messages.size() == 1) {
					tooltip = messages.get(0);

				} else if (messages.size() > 1) {
					tooltip = "<html><body>Følgende problemer må løses<ul>";

					for (int j = 0; j < messages.size(); j++) {
						String m = messages.get(j);
						tooltip += "<li>" + m + "</li>";
					}
					tooltip += "</ul></body></html>";
				}
				tooltipCreated = true;
			}

			return tooltip;
		}

		public ActivityFunction[] getFunctions() {
			return listFunctions;
		}

		public int getFunctionIndex() {
			return index;
		}

		public boolean isOK() {
			return status == Status.OK;
		}

		/**
		 * Recomputes the status after an edit. It starts at OK only when a function is chosen, so
		 * a WARN from construction is cleared by any edit that passes the checks.
		 */
		public void update() {
			if (function != null) {
				status = Status.OK;
			}

			// Re-checks the edited window against the person's cached activities and busy periods;
			// any hit marks the row ERR.
			List<CalendarActivity> list = ActivityAddSupport
					.getOverlappingActivities(person, from, to);
			if (list != null && list.size() > 0) {
				status = Status.ERR;
			}

			// Example: from 12:00 and to 10:00 gives ERR, and so does a window that starts before
			// or ends after the activity itself.
			if (from.getTime() > to.getTime()) {
				status = Status.ERR;
			} else if (from.getTime() < activity.getTidFra().getTime()
					|| to.getTime() > activity.getTidTil().getTime()) {
				status = Status.ERR;
			}
		}
	}

	/**
	 * A single editor serves every editable column; editingColumn records which component
	 * getCellEditorValue must read.
	 */
	private class Editor implements TableCellEditor, ActionListener {

		private JCheckBox checkBox = new JCheckBox("", false);
		private JComboBox comboBox = new JComboBox();
		private DateTimeField2 dateTimeField = new DateTimeField2();

		private int editingRow;
		private int editingColumn;

		private ArrayList<CellEditorListener> listeners = new ArrayList<CellEditorListener>();

		public Editor() {
			dateTimeField.setShowButton(false);
			dateTimeField.setBorder(null);
			dateTimeField.setBackground(Color.white);
			// Picking a combo item stops editing at once, so the choice is committed without
			// another click.
			comboBox.addActionListener(this);
		}

		@Override
		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			Entry entry = model.get(row);
			editingRow = row;
			editingColumn = column;

			switch (column) {
			case 0:
				switch (entry.status) {
				case ERR:
					checkBox.setOpaque(true);
					checkBox.setBackground(Color.red);
					break;
				case WARN:
					checkBox.setOpaque(true);
					checkBox.setBackground(Color.orange);
					break;
				default:
					checkBox.setOpaque(false);
					break;
				}
				checkBox.setSelected(entry.status == Status.OK);
				return checkBox;

			case 2:
				dateTimeField.setDate(entry.from);
				return dateTimeField;

			case 3:
				dateTimeField.setDate(entry.to);
				return dateTimeField;

			default:
				// Each time it opens, the combo is rebuilt from this row's own function array.
				comboBox.setModel(new DefaultComboBoxModel(entry
						.getFunctions()));

				int index = entry.getFunctionIndex();

				if (index >= 0) {
					comboBox.setSelectedIndex(index);
				} else {
					// Clears the selection when the row has no default function.
					comboBox.setSelectedItem(null);
				}
				return comboBox;
			}
		}

		@Override
		public Object getCellEditorValue() {
			switch (editingColumn) {
			case 0:
				return checkBox.isSelected();

			case 2:
			case 3:
				return dateTimeField.getDate();
			}

			// Used for the function column: returns the chosen ActivityFunction, or null when
			// nothing is selected.
			return comboBox.getSelectedItem();
		}

		@Override
		public boolean isCellEditable(EventObject anEvent) {
			return true;
		}

		@Override
		public boolean shouldSelectCell(EventObject anEvent) {
			// Returning false keeps the row selection unchanged when a cell starts editing.
			return false;
		}

		@Override
		public boolean stopCellEditing() {
			if (editingColumn == 4) {
				// Closes the popup so it does not stay open after the value is committed.
				comboBox.setPopupVisible(false);
			}
			ChangeEvent event = new ChangeEvent(this);
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).editingStopped(event);
			}
			// Never refuses to stop: checks happen afterwards in Model.setValueAt and
			// Entry.update.
			return true;
		}

		@Override
		public void cancelCellEditing() {
			ChangeEvent event = new ChangeEvent(this);
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).editingCanceled(event);
			}
		}

		@Override
		public void addCellEditorListener(CellEditorListener l) {
			listeners.add(l);
		}

		@Override
		public void removeCellEditorListener(CellEditorListener l) {
			listeners.remove(l);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			stopCellEditing();
		}
	}

	/**
	 * Column 0 shows a status icon, columns 2 and 3 a date-time field in the cell's colours,
	 * column 4 a combo look, and the name column a plain label.
	 */
	private class Renderer extends DefaultTableCellRenderer {
		private DateTimeField2 dateTimeField = new DateTimeField2();
		private ComboRenderer comboRenderer = new ComboRenderer();

		public Renderer() {
			dateTimeField.setShowButton(false);
			dateTimeField.setBorder(null);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// The super call sets the selection colours that the date and combo components copy
			// below.
			super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);

			if (column == 0) {
				Status status = model.get(row).status;
				switch (status) {
				case ERR:
					setIcon(ImageLoader.loadImageIcon("dx", "error.png"));
					break;

				case WARN:
					setIcon(ImageLoader.loadImageIcon("dx", "warn.png"));
					break;
				default:
					setIcon(ImageLoader.loadImageIcon("dx", "ok.png"));
					break;
				}
				return this;
			} else {
				if (column == 2 || column == 3) {
					dateTimeField.setBackground(getBackground());
					dateTimeField.setForeground(getForeground());
					dateTimeField.setDate((Date) value);
					return dateTimeField;
				} else {
					if (column == 4) {

						comboRenderer.setValue(value);
						comboRenderer.setBackground(getBackground());
						return comboRenderer;
					}
				}
			}
			// The same label is reused for column 0 with an icon, so the icon is cleared here;
			// otherwise name cells would show a status icon.
			setIcon(null);
			return this;
		}
	}

	private class Model extends DXAbstractTableModel<Entry> {

		@Override
		public int getColumnCount() {
			return 5;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			Entry entry = get(rowIndex);

			switch (columnIndex) {
			case 0:
			case 1:
				return false;
			default:
				return true;
			}
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			Entry entry = model.get(rowIndex);
			boolean update = false;
			switch (columnIndex) {
			case 2:
				Date from = (Date) aValue;
				// Only a changed value marks the row for re-checking, so confirming an unchanged
				// date does not reset its status.
				if (!from.equals(entry.from)) {
					entry.from = from;
					update = true;
				}
				break;
			case 3:
				Date to = (Date) aValue;
				if (!to.equals(entry.to)) {
					entry.to = to;
					update = true;
				}
				break;
			case 4:
				ActivityFunction activityFunction = (ActivityFunction) aValue;
				if (activityFunction != null) {
					// A function is taken without asking when it is already chosen, is not
					// mustHave, or is held by the person; otherwise the user is asked.
					if (entry.function != null
							&& entry.function.equals(activityFunction)
							|| !activityFunction.getFunksjon().mustHave()
							|| entry.functions.contains(activityFunction
									.getFunksjon())) {
						// Choosing the same function again changes nothing and triggers no
						// re-check.
						if (entry.function != null
								&& entry.function.equals(activityFunction)) {
							/** DO NOTHING */
						} else {
							entry.function = activityFunction;
							update = true;
						}
					} else {
						int option = JOptionPane
								.showConfirmDialog(
										ActivityAddManyDialog.this,
										String.format(
												"%s %s er ikke satt til å kunne inneha denne funksjonen. Vil du fortsette?",
												entry.person.getFirstName(),
												entry.person.getLastName()),
										"Ikke kvalifisert",
										JOptionPane.YES_NO_OPTION,
										JOptionPane.WARNING_MESSAGE);

						// Answering No keeps the previous function and status.
						if (option == JOptionPane.YES_OPTION) {
							entry.function = activityFunction;
							update = true;
						}
					}
				}
				break;
			}

			if (update) {
				entry.update();
			}
			// Fired even without a change, so the row, its status icon included, is redrawn after
			// every edit.
			fireTableRowsUpdated(rowIndex, rowIndex);
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Entry entry = data.get(rowIndex);
			switch (columnIndex) {
			case 0:
				return "";
			case 1:
				return String.format("%s %s", entry.person.getFirstName(),
						entry.person.getLastName());

			case 2:
				return entry.from;
			case 3:
				return entry.to;
			}
			// Column 4 shows the chosen function's name, or an empty string when none is chosen;
			// the renderer passes this text to the combo look.
			return entry.function == null ? "" : entry.function.getFunksjon()
					.getName();
		}
	}

	public static void main(String[] args) {
		System.out.println(String.format("%X", 0x1FA645));
	}
}
