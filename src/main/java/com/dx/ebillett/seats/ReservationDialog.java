package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.LoadingDialog;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Kunde;
import com.dx.ebillett.models.Reservation;
import com.dx.ebillett.models.Show;
import com.dx.gui.DateField;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ReservationDialog extends JDialog implements ActionListener {
		private JButton btnCancel;
	private JButton btnOK;
	private JTextField txtNavn;
	private JTextField txtTelefonnummer;
	private JTextField txtAddresse;
	private JPanel mainPanel;
	private JTextField txtEpost;
	private DateField dateField;
	private JButton btnFind;
	private Kunde kunde;
	private DateFormat dateFormat;
	
	private ArrayList<Entry> data;
	
	public ReservationDialog() throws HeadlessException {
		super(MainFrame.getMainFrame(), "Reserver", true);
		$$$setupUI$$$();
		
		dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
		
		data = new ArrayList<Entry>();
		
		ShoppingBasket basket = ShoppingBasket.getInstance();
		int rows = basket.getRowCount();
		for (int i = 0; i < rows; i++) {
			if (!basket.isReserved(i) && basket.isIncluded(i)) {
				Show show = basket.getShow(i);
				int antall = basket.getAntall(i);
				Category category = basket.getCategory(i);
				
				data.add(new Entry(show, category, antall));
			}
		}
		
		GuiUtil.enableEscape(this);
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		content.add(mainPanel, BorderLayout.CENTER);
		dateField.setDate(createPickupDate());
	
		btnCancel.addActionListener(this);
		btnOK.addActionListener(this);
		btnFind.addActionListener(this);
		
		getRootPane().setDefaultButton(btnOK);
		
		dateField.getTextField().getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { verifyDate(); }
			public void removeUpdate(DocumentEvent e) { verifyDate(); }
			public void changedUpdate(DocumentEvent e) { verifyDate(); }
		});
		
		txtTelefonnummer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (kunde == null && txtTelefonnummer.getText().trim().length() > 0)  {
					hentKunde();
				} else {
					e.setSource(btnOK);
					ReservationDialog.this.actionPerformed(e);
				}
			};
		});
		
		txtTelefonnummer.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				Component nextComponent = e.getOppositeComponent();
				if (nextComponent == txtNavn || nextComponent == txtAddresse || nextComponent == txtEpost || nextComponent == dateField || nextComponent == dateField.getTextField()) {
					hentKunde();
				}
			}
		});
		
		
		// the customer of the basket's existing reservation is used as default.
		final Reservation reservation = ShoppingBasket.getInstance().getReservation();
		if (reservation != null) {
			new Thread(new Runnable() {
				public void run() {
					try {
						List<Kunde> list = DataObject.load(Kunde.class, "select * from kunde where id = ?", reservation.getKundeID());
						if (list != null && list.size() > 0) {
							kunde = list.get(0);
							updateKundeInfo();
							txtTelefonnummer.setText(kunde.getTlf());
						}
					} catch (DatabaseException e) {
						MainFrame.showError(e);
					}			
				}
			}).start();
			
		}
	}
	
	public Date getEarliestShowDate() {
		Date d = null;
		for (int i = 0; i < data.size(); i++) {
			Entry entry = data.get(i);
			if (entry.reserved) {
				if (d == null || d.getTime() > entry.show.getDato().getTime()) 
					d = entry.show.getDato();
			}
		}
		return d;
	}
	
	public int getMaxReservationDays() {
		int res = 0;
		for (int i = 0; i < data.size(); i++) {
			Entry entry = data.get(i);
			if (entry.reserved) {
				int days = entry.show.getReservationDays();
				if (days > res) 
					res = days;
			}
		}
		return res;		
	}
	
	
	private Date createPickupDate() {
		GregorianCalendar cal = new GregorianCalendar();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.add(Calendar.DAY_OF_MONTH, getMaxReservationDays());
		
		Date date = cal.getTime();
		
		Date showDate = getEarliestShowDate();
		if (showDate != null && showDate.getTime() < date.getTime()) 
			return showDate;
		
		return date;
	}
	
	private void hentKunde() {
		new Thread(new Runnable() {
			public void run() {
				try {
					if (kunde == null && txtTelefonnummer.getText().trim().length() > 0) {
						List<Kunde> list = DataObject.load(Kunde.class, "select * from kunde where p_id = ? and telefon = ?", Connection.getInstance().getPartner().getPartnerID(), txtTelefonnummer.getText());
						if (list!= null && list.size() > 0) {
							kunde = list.get(0);
							updateKundeInfo();
						}
						
					}			
				} catch (DatabaseException e) {
					MainFrame.showError(e);
				}
			}
		}).start();
	}
	
	private void updateKundeInfo() {
		txtTelefonnummer.setText(kunde.getTlf());
		txtNavn.setText(kunde.getName());
		txtAddresse.setText(kunde.getAddresse());
		txtEpost.setText(kunde.getEmail());
	}
	
	public void displayDialog() {
		pack();
		GuiUtil.center(this);
		
		txtTelefonnummer.requestFocusInWindow();
		setVisible(true);
	}
	
	public boolean canSave() {
		return txtTelefonnummer.getText().length() > 0 && txtNavn.getText().length() > 0;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnCancel) {
			dispose();
			
		} else if (e.getSource() == btnOK) {
			new Thread(new Runnable() {
				public void run() {
					LoadingDialog loadingDialog = new LoadingDialog("Oppretter reservasjon");
					try {
						if (kunde == null) {
							List<Kunde> list = null;
							if (txtTelefonnummer.getText().trim().length() > 0) {
								list = DataObject.load(Kunde.class, "select * from kunde where p_id = ? and telefon = ?", Connection.getInstance().getPartner().getPartnerID(), txtTelefonnummer.getText());
							}
							if (list != null && list.size() > 0) {
								kunde = list.get(0);
								
							} else if (txtNavn.getText().length() > 0 || txtTelefonnummer.getText().length() > 0 || txtAddresse.getText().length() > 0 || txtEpost.getText().length() > 0) {
								kunde = new Kunde(txtNavn.getText(), txtAddresse.getText(), txtEpost.getText(), txtTelefonnummer.getText());
								kunde.create(); 
							}
						}
						
						// checks availability of every row and finds the latest show date
						Date releaseDate = null;
						for (int i = 0; i < data.size(); i++) {
							Entry entry = data.get(i);
							if (!ShoppingBasket.verifyAntall(entry.show, entry.antall)) {
								throw new Exception(String.format("Det er ikke nok ledige igjen på %s, tell solgt/reserverte", entry.show.getTittel()));
							} else if (entry.reserved) {
								if (releaseDate == null || releaseDate.getTime() < entry.show.getDato().getTime()) {
									releaseDate = entry.show.getDato();
								}
							}
							
						}
						
						if (releaseDate != null) {
							GregorianCalendar cal = new GregorianCalendar();
							cal.setTime(releaseDate);
							cal.add(Calendar.DATE, 1);
							releaseDate = cal.getTime();
						}
						
						if (releaseDate == null) 
							releaseDate = dateField.getDate();
						
						Reservation reservation = ShoppingBasket.getInstance().getReservation();		
						
						if (reservation == null && kunde != null && Connection.getInstance().getPartner().usePhoneNumberForReservation()) {
							// The phone's digits are the reservation number, e.g. "912 34 567" gives 91234567; a phone
							// with more digits than the number holds gets a drawn number, as one without a phone does.
							String tlf = kunde.getTlf() == null ? "" : kunde.getTlf().replaceAll("[^0-9]", "");
							if (tlf.length() > 0 && tlf.length() < 10) {
								List<Reservation> reservations = DataObject.load(Reservation.class, "select * from reservasjon where p_id = ? and res_nr = ? and hentefrist >= now() order by id desc", Connection.getInstance().getPartner().getPartnerID(), Integer.valueOf(tlf));
								if (reservations != null && reservations.size() > 0) {
									reservation = reservations.get(0);
									reservation.setExpiration(dateField.getDate());
									reservation.save();
								} else {
									reservation = DataObject.create(Reservation.class, releaseDate, dateField.getDate(), kunde.getId(), Integer.valueOf(tlf));
								} 
							} else {
								reservation = DataObject.create(Reservation.class, releaseDate, dateField.getDate(), kunde.getId(), ReservationUtil.getReservationNumber());
							}
						}
						
						if (reservation == null) {
							reservation = DataObject.create(Reservation.class, releaseDate, dateField.getDate(), (kunde != null ? kunde.getId() : -1L), ReservationUtil.getReservationNumber());
						} 
							
						ShoppingBasket.getInstance().reserve(reservation);
						
						String html = String.format("<html><body><table><tr><td>Reservasjonsnummer</td><td><b>%d</b></td></tr><tr><td>Hentefrist</td><td><b>%s, %s</b></td></tr></table></body></html>", reservation.getReservationNumber(), TextUtil.getDayName(reservation.getExpiration()), dateFormat.format(reservation.getExpiration()));
						JOptionPane.showMessageDialog(MainFrame.getMainFrame(), html, "Reservasjon er registrert", JOptionPane.INFORMATION_MESSAGE);
						InternalModel.getInstance().reloadShows();
						
						ReservationUtil.setLastReservation(reservation);
						ShoppingBasket.getInstance().resetIncluded();
						
					} catch (Exception e) {
						MainFrame.showError(e);
					} finally {
						loadingDialog.dispose();
					}
					
					dispose();
				}
			}).start();
		} else if (e.getSource() == btnFind) {
			new Thread(new Runnable() {
				public void run() {
					try {
						LoadingPage.getInstance().showLoading("Henter kunder...");
						VelgKundeDialog kundeDialog = new VelgKundeDialog(false);
						kundeDialog.display();
						if (kundeDialog.getKunde() != null) {
							kunde = kundeDialog.getKunde();
							updateKundeInfo();	
						}
					} catch (DatabaseException e) {
						MainFrame.showError(e);
					} finally {
						LoadingPage.getInstance().dispose();
					}
				}
			}).start();
		}
	}
	
	
	
	private void verifyDate() {
		if (Connection.getInstance().getPartner().getPartnerID() != 96) {
			Date date = getEarliestShowDate();
			Date now = Util.today();
		
			if (date == null) {
				dateField.getTextField().setForeground(Color.black);
				return;
			}
			
			Date selectedDate = dateField.getDate();
			if (selectedDate.getTime() < now.getTime()) {
				dateField.getTextField().setForeground(Color.red);
				btnOK.setEnabled(false);
			} else if (Util.ensureDate(selectedDate).getTime() > Util.ensureDate(date).getTime()) {
				dateField.getTextField().setForeground(Color.red);
				btnOK.setEnabled(false);
			} else {
				dateField.getTextField().setForeground(Color.black);
				btnOK.setEnabled(true);
			}
		}
	}
	

	private class Entry {
		Show show;
		Category category;
		int antall;
		boolean reserved = true;
		
		public Entry(Show show, Category category, int antall) {
			this.show = show;
			this.category = category;
			this.antall = antall;
		}
	}
	




	/**
	 * Method generated by IntelliJ IDEA GUI Designer
	 * >>> IMPORTANT!! <<<
	 * DO NOT edit this method OR call it in your code!
	 *
	 * @noinspection ALL
	 */
	private void $$$setupUI$$$() {
		mainPanel = new JPanel();
		mainPanel.setLayout(new GridLayoutManager(2, 1, new Insets(3, 3, 3, 3), -1, -1, false, false));
		final JPanel kundePanel = new JPanel();
		kundePanel.setLayout(new GridLayoutManager(5, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
		mainPanel.add(kundePanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
		final JLabel lblAddresse = new JLabel();
		lblAddresse.setText("Addresse");
		kundePanel.add(lblAddresse, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		txtAddresse = new JTextField();
		kundePanel.add(txtAddresse, new GridConstraints(4, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
		final Spacer rightSpacer = new Spacer();
		kundePanel.add(rightSpacer, new GridConstraints(4, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
		txtNavn = new JTextField();
		kundePanel.add(txtNavn, new GridConstraints(2, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
		txtTelefonnummer = new JTextField();
		kundePanel.add(txtTelefonnummer, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
		final JLabel lblNavn = new JLabel();
		lblNavn.setText("Navn");
		kundePanel.add(lblNavn, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		final JLabel lblTelefonnummer = new JLabel();
		lblTelefonnummer.setText("Telefonnummer");
		kundePanel.add(lblTelefonnummer, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		final JLabel lblEpost = new JLabel();
		lblEpost.setText("Epost");
		kundePanel.add(lblEpost, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		txtEpost = new JTextField();
		kundePanel.add(txtEpost, new GridConstraints(3, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
		final JLabel lblHentefrist = new JLabel();
		lblHentefrist.setText("Hentefrist");
		kundePanel.add(lblHentefrist, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		dateField = new DateField();
		kundePanel.add(dateField, new GridConstraints(1, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
		btnFind = new JButton();
		btnFind.setText("Finn");
		kundePanel.add(btnFind, new GridConstraints(2, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		final Spacer topSpacer = new Spacer();
		kundePanel.add(topSpacer, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
		final JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayoutManager(2, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
		mainPanel.add(buttonPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
		btnCancel = new JButton();
		btnCancel.setText("Avbryt");
		buttonPanel.add(btnCancel, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		final Spacer buttonSpacer = new Spacer();
		buttonPanel.add(buttonSpacer, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
		btnOK = new JButton();
		btnOK.setText("OK");
		buttonPanel.add(btnOK, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		final Spacer bottomSpacer = new Spacer();
		buttonPanel.add(bottomSpacer, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
	}

	/**
	 * @noinspection ALL
	 */
	public JComponent $$$getRootComponent$$$() {
		return mainPanel;
	}
}
