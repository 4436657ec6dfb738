/*
 * Builds a registration window where a person list, an edit panel, a shared shopping basket and a
 * purchase history sit side by side, with a toolbar on top and hint labels and a running basket
 * total at the bottom. Selecting a row in the person table passes the chosen person to the edit
 * panel, the history table and the three per-person toolbar actions, and refreshes the insert,
 * delete and save actions. The frame listens to the singleton basket to redraw the total, and
 * frameClosing detaches those listeners again because the basket outlives the frame.
 */
package com.dx.topptur;

import com.dx.common.ComponentConfigurator;
import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.SmoothLabel;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.efestival.model.Person;
import com.dx.gui.DXToolbar;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SplitLayout;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.proxies.DeleteAction;
import com.dx.gui.proxies.DeleteProxy;
import com.dx.gui.proxies.InsertAction;
import com.dx.gui.proxies.InsertProxy;
import com.dx.gui.proxies.Proxies;
import com.dx.gui.proxies.SaveAction;
import com.dx.gui.proxies.SaveProxy;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class TopTourSaleFrame extends DXInternalFrame implements SaveProxy, InsertProxy, DeleteProxy, ListSelectionListener, ComponentConfigurator, TableModelListener, TopTourShoppingBasketListener {
	/**
	 * Set in the constructor and cleared in frameClosing; canInsert uses its null state to stop
	 * inserts once the frame is closing.
	 */
	private TopTourSaleAction topTourSaleAction;
	private PersonSaleTable personSaleTable;
	private EditPersonPanel editPersonPanel;
	private TopTourHistoryTable historyTable = new TopTourHistoryTable();
	/**
	 * Redrawn by tableChanged with the basket sum.
	 */
	private SmoothLabel lblSum = new SmoothLabel("0,-");
	/**
	 * Updated by transactionCompleted with the amount of the last completed sale.
	 */
	private SmoothLabel lblLastTransaction = new SmoothLabel("");
	private AddKlippekortAction addKlippekortAction;
	private RemoveKlippekortAction removeKlippekortAction;
	private SwitchRegistrationAction switchActions = new SwitchRegistrationAction();
	
	public TopTourSaleFrame(TopTourSaleAction topTourSaleAction) {
		super("Påmelding");
		DXToolbar toolbar = new DXToolbar();
		toolbar.add(GenericAction.loadAction(InsertAction.class));
		toolbar.add(GenericAction.loadAction(DeleteAction.class));
		toolbar.add(GenericAction.loadAction(SaveAction.class));
		// Not placed on the toolbar; it is only given the person table further down.
		AddSchoolAction addSchoolAction = GenericAction.loadAction(AddSchoolAction.class);
		addKlippekortAction = new AddKlippekortAction();
		toolbar.add(addKlippekortAction);
		removeKlippekortAction = new RemoveKlippekortAction();
		toolbar.add(removeKlippekortAction);
		toolbar.add(switchActions);
		this.topTourSaleAction = topTourSaleAction;
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		editPersonPanel = new EditPersonPanel();
		// The edit panel must be built first because the table takes it as a constructor argument.
		personSaleTable = new PersonSaleTable(editPersonPanel);
		addSchoolAction.setTable(personSaleTable);
		JPanel main = new JPanel(new SplitLayout(true, 190, true));
		JPanel right = new JPanel(new SplitLayout(true, 190, true));
		right.setPreferredSize(new Dimension(600, 10));
		main.add(new StripedScrollPane(personSaleTable), "LEFT");
		main.add(editPersonPanel, "RIGHT");
		right.add(new StripedScrollPane(TopTourShoppingBasket.getInstance()), "LEFT");
		right.add(new StripedScrollPane(historyTable), "RIGHT");
		content.add(toolbar, BorderLayout.NORTH);
		content.add(main, BorderLayout.CENTER);
		content.add(right, BorderLayout.EAST);
		Proxies.applyCapabilities(this, this);
		personSaleTable.getSelectionModel().addListSelectionListener(this);
		GuiUtil.configure(this, this);
		lblSum.setFont(lblSum.getFont().deriveFont(Font.BOLD, 24f));
		JPanel pnlHints = new JPanel(new GridLayout(2, 4));
		pnlHints.add(new JLabel("Skriv navn for å søke"));
		pnlHints.add(new JLabel(" | Enter - Velg kategori"));
		pnlHints.add(new JLabel(" | Ctrl-H - Hent registrering"));
		pnlHints.add(new JLabel(" | Ctrl-Enter - Gjennomfør salg"));
		pnlHints.add(new JLabel("Esc - Fjern rad fra handlekurv - nullstill søk"));
		pnlHints.add(new JLabel(" | Insert - Legg til ny person"));
		pnlHints.add(new JLabel(" | Ctrl-S - Lagre person"));
		pnlHints.add(new JLabel(" | Ctrl-B - Velg skole"));
		JPanel bottom = new JPanel(new BorderLayout());
		bottom.setBorder(new EmptyBorder(4, 4, 4, 4));
		bottom.add(pnlHints, BorderLayout.WEST);
		bottom.add(lblSum, BorderLayout.EAST);
		// The basket is a singleton shared beyond this frame, so both listeners added here are
		// removed again in frameClosing.
		TopTourShoppingBasket.getInstance().getModel().addTableModelListener(this);
		content.add(bottom, BorderLayout.SOUTH);
		TopTourShoppingBasket.getInstance().addShoppingBasketListener(this);
	}
	
	/**
	 * Undoes the constructor's wiring: the sale action is told first and then nulled so canInsert
	 * turns false, and both basket listeners are removed so the shared basket stops calling a
	 * closed frame.
	 */
	@Override
	public void frameClosing() {
		topTourSaleAction.frameClosing();
		topTourSaleAction = null;
		personSaleTable.cleanup();
		editPersonPanel.cleanup();
		TopTourShoppingBasket.getInstance().getModel().removeTableModelListener(this);
		TopTourShoppingBasket.getInstance().removeShoppingBasketListener(this);
	}
	
	public boolean willSave() {
		// Saving is offered only when the edit panel holds changes and also agrees to save.
		return editPersonPanel.isChanged() && editPersonPanel.willSave();
	}
	
	public void save() throws DatabaseException {
		editPersonPanel.save();
		// Reloads Person so views watching that class see the stored edits.
		DatabaseWatcher.getInstance().reload(Person.class);
		// Focus returns to the table later on the event thread, after the current event and the
		// reload have been handled.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				personSaleTable.requestFocusInWindow();
			}
		});
	}
	
	public String getSaveDescription() {
		return editPersonPanel.getSaveDescription();
	}
	
	public void valueChanged(ListSelectionEvent e) {
		// Skips intermediate events while the selection is still moving, so the per-person updates
		// run once per final selection. With no selection, the null person is passed on to every
		// receiver as is.
		if (!e.getValueIsAdjusting()) {
			Proxies.getInstance().update();
			Person person = personSaleTable.getSelectedPerson();
			editPersonPanel.select(person);
			historyTable.select(person);
			addKlippekortAction.setPerson(person);
			removeKlippekortAction.setPerson(person);
			switchActions.setPerson(person);
		}
	}
	
	public boolean canInsert() {
		return topTourSaleAction != null;
	}
	
	public void doInsert(ActionEvent e) {
		// The filter is cleared first so the new blank person is not hidden by an active search.
		personSaleTable.clearFilter();
		Person person = new Person();
		personSaleTable.add(person);
		editPersonPanel.doFocus();
	}
	
	public void configure(Component component) {
		Font font = component.getFont();
		if (font != null)
			component.setFont(font.deriveFont(14f));
	}
	
	public void tableChanged(TableModelEvent e) {
		// Example: a basket sum of 350 is shown as "350,-".
		lblSum.setText(String.format("%d,-", TopTourShoppingBasket.getInstance().getSum()));
	}
	
	public void transactionCompleted(int amount) {
		lblLastTransaction.setText(String.format("Siste: %d,-", amount));
	}
	
	public void focusPersonTable() {
		GuiUtil.requestFocus(personSaleTable);
	}
	
	public boolean canDelete() {
		// A negative selected row means nothing is selected, which disables Delete.
		return personSaleTable.getSelectedRow() >= 0;
	}
	
	public void delete() {
		// Captured before the dialog runs so the task works on the person selected when Delete was
		// pressed.
		final Person person = personSaleTable.getSelectedPerson();
		new RunnableDialog(GuiUtil.getMainFrame(), "Vent litt", "Vent litt...", new RunnableTask() {
			public void run() {
				try {
					// A person linked to any aktivitet_person row is refused with an error; only a
					// person with zero such rows is deleted, after which Person data is reloaded.
					if (Database.count("select count(*) from aktivitet_person where person_id = ?", person.getId()) > 0) {
						GuiUtil.showError(getDialog(), new Exception(String.format("%s har aktiviteter/toppturer og kan ikke slettes.", person.getName())));
					} else {
						person.delete();
						DatabaseWatcher.getInstance().reload(Person.class);
					}
				} catch (DatabaseException e) {
					GuiUtil.showError(e);
				}
			}
		}, true);
	}
	
	public String getDeleteDescription() {
		Person person = personSaleTable.getSelectedPerson();
		// Null when nothing is selected.
		return person == null ? null : person.getName();
	}
	
	public String getDeleteActionName() {
		return null;
	}
}
