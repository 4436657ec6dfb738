package com.dx.ebillett.gui.admin;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.ChangeListener;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Show;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Show editor ("Forestillinger"): the partner's coming shows on the left; title, sale place, date,
 * time, places and the categories in use of the selected show on the right.
 */
public class EditConsertPane extends JDialog implements ListSelectionListener, ActionListener, ChangeListener {
	private DefaultListModel listModel = new DefaultListModel();
	private JList consertList = new JList(listModel);
	private JTextField txtTittel = new JTextField(25);
	private JTextField txtSal = new JTextField(15);
	private JTextField txtDato = new JTextField(10);
	private JTextField txtKl = new JTextField(5);
	private JTextField txtTotalt = new JTextField(6);
	private SelectCategoryModel categoryModel;
	private JButton btnSave = new JButton("Lagre");
	private JButton btnClose = new JButton("Lukk");
	private Show show;
	/**
	 * SimpleDateFormat is lenient by default, so a day that is out of range rolls over. For
	 * example, "31.02.2025" parses as a date in March.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
	private DateFormat timeFormat = new SimpleDateFormat("HH:mm");

	public EditConsertPane() {
		// The dialog is modal, so display blocks until it is closed.
		super(MainFrame.getMainFrame(), "Forestillinger", true);
		// Single selection means valueChanged always edits one show, or none.
		consertList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		consertList.addListSelectionListener(this);

		AddAction addAction = new AddAction();
		addAction.setEditPane(this);
		RemoveAction removeAction = new RemoveAction();
		removeAction.setEditorPanel(this);
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.add(addAction);
		toolBar.add(removeAction);

		JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
		fields.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		fields.add(new JLabel("Tittel"));
		fields.add(txtTittel);
		fields.add(new JLabel("Sal"));
		fields.add(txtSal);
		fields.add(new JLabel("Dato (dd.mm.åååå)"));
		fields.add(txtDato);
		fields.add(new JLabel("Klokke (tt:mm)"));
		fields.add(txtKl);
		fields.add(new JLabel("Antall plasser"));
		fields.add(txtTotalt);

		JPanel right = new JPanel(new BorderLayout());
		right.add(fields, BorderLayout.NORTH);
		// If the categories cannot be loaded, the dialog still opens without the table.
		// categoryModel then stays null, which is checked wherever it is used.
		try {
			categoryModel = new SelectCategoryModel(this);
			JTable table = new JTable(categoryModel);
			categoryModel.configureTable(table);
			right.add(new JScrollPane(table), BorderLayout.CENTER);
		} catch (DatabaseException e) {
			GuiUtil.showError(e);
		}

		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(consertList), right);
		split.setDividerLocation(250);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnSave);
		buttons.add(btnClose);
		btnSave.addActionListener(this);
		btnClose.addActionListener(this);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(toolBar, BorderLayout.NORTH);
		getContentPane().add(split, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(900, 550);
		// The fields stay disabled until a show is selected.
		setEnabledFields(false);
		reload();
	}

	public void display() {
		GuiUtil.center(this);
		setVisible(true);
	}

	public JList getConsertList() {
		return consertList;
	}

	/**
	 * Reads the partner's shows again (from the loaded model when there is one).
	 */
	public void reload() {
		try {
			// Declared final so that the Runnable below can read it.
			final List<Show> shows;
			// When the internal model is loaded, it is reloaded and used so that the list matches
			// it. Otherwise the query reads the partner's shows that end today or later, ordered
			// by date and time.
			if (InternalModel.isInitialized()) {
				InternalModel.getInstance().reloadShows();
				shows = InternalModel.getInstance().getShows(Connection.getInstance().getPartner());
			} else {
				shows = DataObject.load(Show.class, "select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id where ixshow.p_id = ? and ferdig_dato >= curdate() order by dato, kl",
						Connection.getInstance().getPartner().getPartnerID());
			}
			// The list model is changed on the event thread, so reload can be called from any
			// thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					listModel.clear();
					for (Show s : shows) {
						listModel.addElement(s);
					}
				}
			});
		} catch (DatabaseException e) {
			MainFrame.showError(this, e.getMessage(), "Feil under lasting", e);
		}
	}

	/**
	 * A show just created by AddAction: listed and selected for editing.
	 */
	public void setLastCreated(final Show created) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				listModel.addElement(created);
				// Passing true scrolls the list to the new show. The selection then fills the
				// fields through valueChanged.
				consertList.setSelectedValue(created, true);
			}
		});
	}

	public void valueChanged(ListSelectionEvent e) {
		// Intermediate events are skipped, so the fields are loaded once the selection settles.
		if (e.getValueIsAdjusting()) {
			return;
		}
		show = (Show) consertList.getSelectedValue();
		setEnabledFields(show != null);
		if (show != null) {
			txtTittel.setText(show.getTittel());
			txtSal.setText(show.getSal());
			txtDato.setText(show.getDato() != null ? dateFormat.format(show.getDato()) : "");
			txtKl.setText(show.getTidspunkt() != null ? timeFormat.format(show.getTidspunkt()) : "");
			txtTotalt.setText(String.valueOf(show.getTotalt()));
		}
		if (categoryModel != null) {
			// Also called with null when nothing is selected.
			categoryModel.select(show);
		}
	}

	private void setEnabledFields(boolean enabled) {
		txtTittel.setEnabled(enabled);
		txtSal.setEnabled(enabled);
		txtDato.setEnabled(enabled);
		txtKl.setEnabled(enabled);
		txtTotalt.setEnabled(enabled);
		btnSave.setEnabled(enabled);
	}

	public void change(Object item, Object value) {
		// Called when a category in the table changes. It enables Lagre only while a show is
		// selected.
		btnSave.setEnabled(show != null);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnClose) {
			dispose();
		} else if (e.getSource() == btnSave && show != null) {
			try {
				// The setters run in order. If a later field fails to parse, the earlier ones have
				// already changed the show in memory, although nothing is saved.
				show.setTittel(txtTittel.getText().trim());
				show.setSal(txtSal.getText().trim());
				show.setDato(dateFormat.parse(txtDato.getText().trim()));
				show.setTidspunkt(timeFormat.parse(txtKl.getText().trim()));
				// Non-numeric text such as "12a" ends in the "Ugyldig antall plasser" message.
				show.setTotalt(Integer.parseInt(txtTotalt.getText().trim()));
				show.validate();
				// The show is saved before the categories, so a failure in categoryModel.save
				// leaves the show itself saved.
				show.save();
				if (categoryModel != null) {
					categoryModel.save();
				}
				// Repainted so that the list shows the edited title.
				consertList.repaint();
				if (InternalModel.isInitialized()) {
					// Keeps the internal model in step with the saved show.
					InternalModel.getInstance().reloadShow(show);
				}
			} catch (ParseException ex) {
				MainFrame.showError(this, "Ugyldig dato eller klokkeslett", "Feil under lagring", ex);
			} catch (NumberFormatException ex) {
				MainFrame.showError(this, "Ugyldig antall plasser", "Feil under lagring", ex);
			} catch (Exception ex) {
				MainFrame.showError(this, ex.getMessage(), "Feil under lagring", ex);
			}
		}
	}
}
