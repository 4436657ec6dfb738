/*
 * Modal dialog that collects the target project, show, name, date, time and a personnel flag for
 * copying one activity. The constructor fills the fields from the activity. When an original show
 * is known, it stores diff, the activity's start offset from that show's start. It then loads
 * projects and shows on a background thread and selects the current project and original show on
 * the event thread. Picking a project reloads the show list. Picking a show moves date and time to
 * the same offset from the new show's start. display blocks until OK or Cancel, after which the
 * getters read the fields.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.Activity;
import com.dx.gui.DXComboBox;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.DateField;
import com.dx.gui.TimeField;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * En dialog som lar brukeren kopiere en aktivitet til en annen dato og evt. arrangement.
 */
public class CopyActivityDialog extends JDialog implements ActionListener {
	private JPanel main;
	private DateField dfDato;
	private JCheckBox chkCopyPersonell;
	private JTextField txtName;
	private JComboBox cmbProject;
	private DXComboBox cmbShow;
	private TimeField tfTime;
	private JButton btnCancel;
	private JButton btnOK;
	private Show show;
	private Activity activity;

	private DXDataObjectComboModel projectModel;
	private DXDataObjectComboModel showModel;

	/**
	 * Starts as true so closing the window any way other than OK counts as a cancel.
	 */
	private boolean cancel = true;
	/**
	 * Stays 0 when no original show was given; then choosing a show simply takes that show's date
	 * and time.
	 */
	private long diff = 0;

	public CopyActivityDialog(Show show, Activity activity) throws HeadlessException {
		super(GuiUtil.getMainFrame(), "Kopier aktivitet", true);
		this.show = show;
		this.activity= activity;

		$$$setupUI$$$();
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(main, BorderLayout.CENTER);
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		dfDato.setDate(activity.getActivityStart());
		tfTime.setDate(activity.getActivityStart());
		txtName.setText(activity.getNavn());

		main.setBorder(new EmptyBorder(3, 3, 3, 3));

		projectModel = new DXDataObjectComboModel();
		showModel = new DXDataObjectComboModel();

		cmbProject.setModel(projectModel);
		cmbShow.setModel(showModel);

		cmbProject.addActionListener(this);
		cmbShow.addActionListener(this);

		if (show != null) {
			// Example: original show at 18:00 and activity at 19:30 on the same date give a date
			// part of 0 and a time part of 5,400,000 ms, so diff is 1.5 hours.
			diff = Util.ensureDate(activity.getTidFra()).getTime() - show.getDato().getTime();
			diff += Util.ensureTime(activity.getTidFra()).getTime() - Util.ensureTime(show.getTidspunkt()).getTime();
		}

		new Thread(new Runnable() {
			public void run() {
				try {
					// Offers only the current partner's projects whose end date (til) is today or
					// later.
					projectModel.loadSynched(Ordre.class, "select * from ordre where p_id = ? and til >= date(now())", Connection.getInstance().getPartner().getPartnerID());
					// The initial show list belongs to the project currently selected in
					// ProjectSelectionManager; only shows with a matching ixshow_sale row are
					// included.
					showModel.loadSynched(Show.class, "select * from ixshow, ixshow_sale where ixshow.ordre_id = ? and ixshow.frs_id = ixshow_sale.ixshow_id", ProjectSelectionManager.getInstance().getOrdre().getOrdreID());

					// The selections are set on the event thread, after both models have finished
					// loading.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							cmbProject.setSelectedItem(ProjectSelectionManager.getInstance().getOrdre());
							if (show != null) {
								cmbShow.setSelectedItem(show);
							}
						}
					});

				} catch (DatabaseException e) {
					GuiUtil.showError(e);
				}
			}
		}).start();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnOK) {
			cancel = false;
			dispose();
		}
		else if (e.getSource() == btnCancel) {
			cancel = true;
			dispose();
		}
		else if (e.getSource() == cmbProject) {
			final Ordre ordre = (Ordre)cmbProject.getSelectedItem();
			// Clears the show selection because the show list is about to be replaced with the new
			// project's shows.
			cmbShow.setSelectedItem(null);
			// Laste arrangement i egen traad
			new Thread(new Runnable() {
				public void run() {
					try {
						showModel.loadSynched(Show.class, "select * from ixshow, ixshow_sale where ixshow.ordre_id = ? and ixshow.frs_id = ixshow_sale.ixshow_id", ordre.getOrdreID());
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
				}
			}).start();
		}
		else if (e.getSource() == cmbShow) {
			Show selected = (Show)cmbShow.getSelectedItem();
			if (selected != null) {
				if (show != null) {
					// Regne ut dato/tid
					long ms = Util.merge(selected.getDato(), selected.getTidspunkt()).getTime() + diff;
					Date d = new Date(ms);
					dfDato.setDate(Util.ensureDate(d));
					tfTime.setDate(Util.ensureTime(d));
				} else {
					dfDato.setDate(selected.getDato());
					tfTime.setDate(selected.getTidspunkt());
				}
			}
		}
	}

	/**
	 * Vise dialogen.
	 */
	public boolean display() {
		// pack computes the preferred height; the width is then fixed at 320 pixels and the height
		// padded by 5 pixels.
		pack();
		Dimension size = getSize();
		size.width = 320;
		size.height += 5;
		setSize(size);
		GuiUtil.center(this);
		// The dialog is modal, so this blocks until OK or Cancel calls dispose; the return
		// therefore reflects the button pressed.
		setVisible(true);
		return !cancel;
	}

	/**
	 * Returnere det valgte arrangement.
	 */
	public Show getShow() {
		// May be null if no show is selected, for example right after the project was changed.
		return (Show)cmbShow.getSelectedItem();
	}

	/**
	 * Returnere navnet p&aring; aktiviteten.
	 */
	public String getActivityName() {
		return txtName.getText();
	}

	/**
	 * Returnere datoen hvor denne aktiviteten skal legges til.
	 */
	public Date getDate() {
		return dfDato.getDate();
	}

	/**
	 * Tiden paa dagen kopien skal ha
	 */
	public Date getTime() {
		return tfTime.getDate();
	}

	/**
	 * Om personell skal kopieres
	 */
	public boolean getCopyResources() {
		return chkCopyPersonell.isSelected();
	}

	private void $$$setupUI$$$() {
		main = new JPanel();
		// Nine columns and eleven rows: labels go in column 1 and controls start in column 3. Odd
		// rows hold content and even rows are 4dlu gaps. The last column grows, so the name field,
		// which spans to it, takes the extra width.
		main.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:5dlu:noGrow,fill:max(d;4px):grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
		final JLabel lblProject;
		lblProject = new JLabel();
		lblProject.setText("Til prosjekt");
		main.add(lblProject, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblShow;
		lblShow = new JLabel();
		lblShow.setText("Til arrangement");
		main.add(lblShow, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblName;
		lblName = new JLabel();
		lblName.setText("Nytt navn");
		main.add(lblName, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblDate;
		lblDate = new JLabel();
		lblDate.setText("Ny dato");
		main.add(lblDate, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		cmbShow = new DXComboBox();
		main.add(cmbShow, new CellConstraints(3, 3, 5, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblTime;
		lblTime = new JLabel();
		lblTime.setText("Nytt klokkeslett");
		main.add(lblTime, new CellConstraints(5, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		tfTime = new TimeField();
		main.add(tfTime, new CellConstraints(7, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		dfDato = new DateField();
		main.add(dfDato, new CellConstraints(3, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		chkCopyPersonell = new JCheckBox();
		chkCopyPersonell.setText("Kopier personell og ressurser");
		main.add(chkCopyPersonell, new CellConstraints(3, 9, 5, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		txtName = new JTextField();
		main.add(txtName, new CellConstraints(3, 5, 7, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JPanel buttonPanel;
		buttonPanel = new JPanel();
		buttonPanel.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:noGrow", "center:d:noGrow"));
		// The button panel spans all nine columns and is right-aligned, with OK in its first
		// column and Avbryt in its third.
		main.add(buttonPanel, new CellConstraints(1, 11, 9, 1, CellConstraints.RIGHT, CellConstraints.CENTER, new Insets(0, 0, 0, 0)));
		btnCancel = new JButton();
		btnCancel.setText("Avbryt");
		buttonPanel.add(btnCancel, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		btnOK = new JButton();
		btnOK.setText("OK");
		buttonPanel.add(btnOK, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		cmbProject = new JComboBox();
		main.add(cmbProject, new CellConstraints(3, 1, 5, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
	}

	/**
	 * @noinspection ALL
	 */
	public JComponent $$$getRootComponent$$$() {
		return main;
	}
}
