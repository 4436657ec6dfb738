package com.dx.efestival.artist;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.gui.DetailPage;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.efestival.model.Supplier;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXToolbar;
import com.dx.gui.TxtChange;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The artist's management: a leverandor row linked through the artist's management id, which can
 * be created here, picked from the suppliers or edited.
 */
public class ManagementDetailPage extends JPanel implements DetailPage<Artist>, ChangeListener {
	private JTextField txtName = new JTextField();
	private JTextField txtContact = new JTextField();
	private JTextField txtPhone = new JTextField();
	private JTextField txtEmail = new JTextField();
	private JTextField txtAdr1 = new JTextField();
	private JTextField txtPostalCode = new JTextField();
	private JTextField txtPost = new JTextField();
	private JTextArea txtNote = new JTextArea(4, 20);
	/**
	 * Each TxtChange reports edits through change(), and isChanged is true when any of them is.
	 */
	private ArrayList<Change> changes = new ArrayList<Change>();
	private ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();
	private SearchAction searchAction = new SearchAction();
	private Artist artist;
	private Supplier supplier;

	public ManagementDetailPage() {
		super(new BorderLayout());
		DXToolbar toolbar = new DXToolbar();
		toolbar.add(searchAction);
		add(toolbar, BorderLayout.NORTH);

		JPanel form = new JPanel(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:250px:noGrow,left:8dlu:noGrow,fill:d:grow",
				"center:d:noGrow,top:3dlu:noGrow,center:d:noGrow,top:3dlu:noGrow,center:d:noGrow,top:3dlu:noGrow,center:d:noGrow,top:3dlu:noGrow,center:d:noGrow,top:3dlu:noGrow,center:d:noGrow,top:3dlu:noGrow,center:d:noGrow"));
		form.setBorder(BorderFactory.createTitledBorder("Management"));
		CellConstraints cc = new CellConstraints();
		form.add(new JLabel("Navn"), cc.xy(1, 1));
		form.add(txtName, cc.xy(3, 1));
		form.add(new JLabel("Kontaktperson"), cc.xy(1, 3));
		form.add(txtContact, cc.xy(3, 3));
		form.add(new JLabel("Telefon"), cc.xy(1, 5));
		form.add(txtPhone, cc.xy(3, 5));
		form.add(new JLabel("Epost"), cc.xy(1, 7));
		form.add(txtEmail, cc.xy(3, 7));
		form.add(new JLabel("Adresse"), cc.xy(1, 9));
		form.add(txtAdr1, cc.xy(3, 9));
		form.add(new JLabel("Postnummer"), cc.xy(1, 11));
		form.add(txtPostalCode, cc.xy(3, 11));
		form.add(new JLabel("Sted"), cc.xy(1, 13));
		form.add(txtPost, cc.xy(3, 13));
		JScrollPane spNote = new JScrollPane(txtNote);
		spNote.setBorder(BorderFactory.createTitledBorder("Notat"));
		// The note spans rows 1 to 13 in column 5, beside the fields.
		form.add(spNote, cc.xywh(5, 1, 1, 13, CellConstraints.FILL, CellConstraints.FILL));
		add(form, BorderLayout.CENTER);
		GuiUtil.configureLineWrap(txtNote);

		changes.add(new TxtChange(txtName, this));
		changes.add(new TxtChange(txtContact, this));
		changes.add(new TxtChange(txtPhone, this));
		changes.add(new TxtChange(txtEmail, this));
		changes.add(new TxtChange(txtAdr1, this));
		changes.add(new TxtChange(txtPostalCode, this));
		changes.add(new TxtChange(txtPost, this));
		changes.add(new TxtChange(txtNote, this));
	}

	public JComponent getComponent() {
		return this;
	}

	public String getName() {
		return "Management";
	}

	public void select(final Artist object) {
		artist = object;
		// Cleared at once so the previous artist's management is never edited or saved for this
		// artist.
		supplier = null;
		searchAction.setEnabled(object != null);
		// Empties the fields and resets the change flags.
		show(null);
		// An id of 0 or below means there is no management, so nothing is loaded.
		if (object != null && object.getManagementID() > 0) {
			new Thread(new Runnable() {
				public void run() {
					try {
						final List<Supplier> suppliers = DataObject.load(Supplier.class, "select * from leverandor where id = ?", object.getManagementID());
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								// The result is dropped if another artist was selected meanwhile.
								// An id that matches no row leaves the form empty and supplier
								// null.
								if (object == artist && suppliers.size() > 0) {
									supplier = suppliers.get(0);
									show(supplier);
								}
							}
						});
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
				}
			}).start();
		}
	}

	private void show(Supplier s) {
		txtName.setText(s != null ? s.getName() : "");
		txtContact.setText(s != null ? s.getContactPerson() : "");
		txtPhone.setText(s != null ? s.getTlf() : "");
		txtEmail.setText(s != null ? s.getEmail() : "");
		txtAdr1.setText(s != null ? s.getAddr1() : "");
		txtPostalCode.setText(s != null ? s.getPostalCode() : "");
		txtPost.setText(s != null ? s.getPost() : "");
		txtNote.setText(s != null ? s.getNote() : "");
		// Flags are reset after filling so loaded values do not count as edits.
		clearChanges();
	}

	public boolean validateValues() throws DatabaseException {
		return true;
	}

	/**
	 * Without a management yet, a new supplier is made and linked when something was typed in.
	 */
	public void saveValues() throws DatabaseException {
		// Nothing is saved without an artist or without an edited field.
		if (artist == null || !isChanged()) {
			return;
		}
		if (supplier == null) {
			// With no management and a blank name, nothing is created, and any other typed fields
			// are not stored.
			if (txtName.getText().trim().length() == 0) {
				return;
			}
			// The new supplier is linked and the artist saved before the supplier's own fields are
			// written.
			supplier = DataObject.create(Supplier.class);
			artist.setManagementID(supplier.getId());
			artist.save();
		}
		supplier.setName(txtName.getText());
		supplier.setContactPerson(txtContact.getText());
		supplier.setTlf(txtPhone.getText());
		supplier.setEmail(txtEmail.getText());
		supplier.setAddr1(txtAdr1.getText());
		supplier.setPostalCode(txtPostalCode.getText());
		supplier.setPost(txtPost.getText());
		supplier.setNote(txtNote.getText());
		supplier.save();
		// Both are reloaded so other views see the new supplier values and the artist's link.
		DatabaseWatcher.getInstance().reload(Supplier.class);
		DatabaseWatcher.getInstance().reload(Artist.class);
	}

	public String getAdditionalInformation() {
		return null;
	}

	public void setEfestivalWindow(EfestivalWindow window) {
	}

	public void cleanup() {
	}

	public void changed(Artist object) {
	}

	public boolean isChanged() {
		for (int i = 0; i < changes.size(); i++) {
			if (changes.get(i).isChanged()) return true;
		}
		return false;
	}

	public void clearChanges() {
		for (int i = 0; i < changes.size(); i++) {
			changes.get(i).clearChanges();
		}
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Any field change is passed on to the listeners, with this page as the source.
	 */
	public void change(Change change) {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).change(this);
		}
	}

	/**
	 * Links an existing supplier as the artist's management, saved at once.
	 */
	private class SearchAction extends GenericAction {
		private SearchAction() {
			super("Management", "Finn management", ImageLoader.loadImageIcon("icons", "magnifier.png"));
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			SelectSupplierDialog dialog = new SelectSupplierDialog();
			// A cancelled dialog, or no artist, changes nothing.
			if (dialog.display() && artist != null) {
				supplier = dialog.getSelected();
				// show resets the change flags, so saveValues will not write the picked supplier's
				// values back unless they are edited.
				show(supplier);
				final Artist theArtist = artist;
				// The id is read here, before the worker thread starts.
				final long managementID = supplier.getId();
				new Thread(new Runnable() {
					public void run() {
						try {
							theArtist.setManagementID(managementID);
							theArtist.save();
							DatabaseWatcher.getInstance().reload(Artist.class);
						} catch (DatabaseException ex) {
							GuiUtil.showError(ex);
						}
					}
				}).start();
			}
		}
	}
}
