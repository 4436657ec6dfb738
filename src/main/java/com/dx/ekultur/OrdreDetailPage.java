/*
 * Detail page named Detaljer that edits an Ordre's name, from and to dates and note. select copies
 * an order, or blanks when given null, into the fields and then resets change tracking. saveValues
 * copies the field values back into the held order without persisting it. Four Change trackers
 * watch the fields and report edits to change(), which forwards them to registered listeners.
 * isChanged tells whether any tracker holds a pending edit, and changed() uses it so that model
 * updates do not overwrite unsaved input.
 */
package com.dx.ekultur;

import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.gui.DetailPage;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.DateField;
import com.dx.gui.DateFieldChange;
import com.dx.gui.TxtChange;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class OrdreDetailPage implements DetailPage<Ordre>, ChangeListener {
	private JPanel main;
	private JTextField txtName;
	private DateField dfFrom;
	private DateField dfTo;
	private JTextArea txtNote;
	/**
	 * Order last passed to select; saveValues writes into it, so select must first have been
	 * called with a non-null order.
	 */
	private Ordre ordre;
	/**
	 * One tracker per editable field, each given this page as listener so that user edits arrive
	 * in change().
	 */
	private ArrayList<Change> changes;
	private ArrayList<ChangeListener> listeners;

	public OrdreDetailPage() {
		// Must run before the trackers are created, because they wrap the components this call
		// builds.
		$$$setupUI$$$();
		
		changes = new ArrayList<Change>();
		listeners = new ArrayList<ChangeListener>();

		changes.add(new TxtChange(txtName, this));
		changes.add(new TxtChange(txtNote, this));
		changes.add(new DateFieldChange(dfFrom, this));
		changes.add(new DateFieldChange(dfTo, this));
	}

	/**
	 * Performs no checks and always accepts, as does validateValues.
	 */
	public boolean validate() throws DatabaseException {
		return true;
	}

	@Override
	public boolean validateValues() throws DatabaseException {
		return true;
	}

	@Override
	public String getName() {
		return "Detaljer";
	}

	@Override
	public JComponent getComponent() {
		return main;
	}

	@Override
	public void select(Ordre ordre) {
		this.ordre = ordre;

		// A null order blanks every field, so the page shows nothing rather than the previous
		// order's values.
		if (ordre != null) {
			txtName.setText(ordre.getName());
			dfFrom.setDate(ordre.getFrom());
			dfTo.setDate(ordre.getTo());
			txtNote.setText(ordre.getNote());
		}
		else {
			txtName.setText("");
			dfFrom.setDate(null);
			dfTo.setDate(null);
			txtNote.setText("");
		}
		
		// Resetting after filling the fields means the values just loaded do not count as pending
		// edits, so isChanged is false right after select.
		clearChanges();
	}

	@Override
	public void saveValues() throws DatabaseException {
		// Only the in-memory order is updated; saving it to the database is left to the caller.
		ordre.setName(txtName.getText());
		ordre.setFrom(dfFrom.getDate());
		ordre.setTo(dfTo.getDate());
		ordre.setNote(txtNote.getText());
	}

	@Override
	public String getAdditionalInformation() {
		return null;
	}

	@Override
	public void setEfestivalWindow(EfestivalWindow window) {
	}

	@Override
	public boolean isChanged() {
		// Returns at the first tracker reporting an edit; with no edits in any field the result is
		// false.
		for (int i = 0; i < changes.size(); i++) {
			Change change = changes.get(i);

			if (change.isChanged())
				return true;
		}

		return false;
	}

	@Override
	public void clearChanges() {
		for (int i = 0; i < changes.size(); i++) {
			Change change = changes.get(i);
			change.clearChanges();
		}
	}

	@Override
	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void cleanup() {
	}

	@Override
	public void changed(Ordre object) {
		// Only reload from the model when there are no unsaved edits
		if (!isChanged())
			select(object);
	}

	@Override
	public void change(Change change) {
		// Each listener receives the page itself rather than the field-level Change, so listeners
		// see one source whichever field was edited.
		for (int i = 0; i < listeners.size(); i++) {
			ChangeListener listener = listeners.get(i);

			listener.change(this);
		}
	}
	
	/**
	 * Lays main out as three rows: the Detaljer panel, a 4dlu gap, then a growing row for the
	 * Notat panel. Inside Detaljer, the labels sit in column 1 and the fields in column 3. Name,
	 * from and to use rows 1, 3 and 5, with 4dlu gap rows between them.
	 */
	private void $$$setupUI$$$() {
		main = new JPanel();
		main.setLayout(new FormLayout("fill:d:grow",
				"center:d:noGrow,top:4dlu:noGrow,fill:max(d;4px):grow"));
		final JPanel pnlDetails = new JPanel();
		pnlDetails.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:grow",
				"center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
		main.add(pnlDetails, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT,
				CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		pnlDetails.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
				"Detaljer", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
				null, null));
		final JLabel lblName = new JLabel();
		lblName.setText("Navn");
		pnlDetails.add(lblName, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT,
				CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		txtName = new JTextField();
		// Gives the field a preferred width of about 50 characters; with LEFT alignment it keeps
		// that width instead of stretching across column 3.
		txtName.setColumns(50);
		pnlDetails.add(txtName, new CellConstraints(3, 1, 1, 1, CellConstraints.LEFT,
				CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblFrom = new JLabel();
		lblFrom.setText("Fra");
		pnlDetails.add(lblFrom, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT,
				CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		dfFrom = new DateField();
		pnlDetails.add(dfFrom, new CellConstraints(3, 3, 1, 1, CellConstraints.LEFT,
				CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblTo = new JLabel();
		lblTo.setText("Til");
		pnlDetails.add(lblTo, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT,
				CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		dfTo = new DateField();
		pnlDetails.add(dfTo, new CellConstraints(3, 5, 1, 1, CellConstraints.LEFT,
				CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JPanel pnlNote = new JPanel();
		pnlNote.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
		main.add(pnlNote, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT,
				CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		pnlNote.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
				"Notat", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null,
				null));
		final JScrollPane noteScrollPane = new JScrollPane();
		pnlNote.add(noteScrollPane, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL,
				CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		txtNote = new JTextArea();
		// The note area sits inside a scroll pane that fills the Notat panel, so long notes scroll
		// instead of resizing the page.
		noteScrollPane.setViewportView(txtNote);
	}

	/**
	 * @noinspection ALL
	 */
	public JComponent $$$getRootComponent$$$() {
		// Returns the same panel as getComponent.
		return main;
	}
}
