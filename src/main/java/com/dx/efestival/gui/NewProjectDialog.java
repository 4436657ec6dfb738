package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.Show;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.ActivityFunction;
import com.dx.efestival.model.ActivityPerson;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.TransportActivity;
import com.dx.gui.CalendarActivity;
import com.dx.gui.DXComboBox;
import com.dx.gui.DXDefaultComboModel;
import com.dx.gui.DateField;
import com.dx.gui.DateTimeListener;
import com.dx.gui.DocumentChangeAdapter;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;

public class NewProjectDialog extends JDialog implements ActionListener {

	public static final int MAL_PARTNER = 80;

	private JTextField txtName;
	private JPanel mainPanel;
	private DateField dfFrom;
	private DateField dfTo;
	private JButton btnOK;
	private JButton btnCancel;
	private DXComboBox cmbProjects;
	private JCheckBox chkCopyPersons;
	private JCheckBox chkCopyTransport;
	private DXComboBox cmbMaler;
	private JTextPane txtMalDescription;

	private Ordre ordre;
	private Ordre lastSelected;

	private boolean selectingProject = false;
	private boolean selectingMal = false;

	public NewProjectDialog() throws HeadlessException {
		super(GuiUtil.getMainFrame(), "Opprett nytt prosjekt", true);
		$$$setupUI$$$();

		mainPanel.setBorder(new EmptyBorder(3, 3, 3, 3));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPanel, BorderLayout.CENTER);

		Date today = new Date();
		dfFrom.setDate(today);
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(today);
		cal.add(GregorianCalendar.MONTH, 1);
		dfTo.setDate(cal.getTime());

		btnOK.addActionListener(this);
		btnOK.setEnabled(false);
		btnCancel.addActionListener(this);
		txtMalDescription.setOpaque(false);

		cmbProjects.setModel(new Model());
		cmbProjects.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!selectingMal) {
					try {
						selectingProject = true;
						cmbMaler.setSelectedItem(null);

						chkCopyPersons.setEnabled(cmbProjects.getSelectedItem() != null);
						chkCopyTransport.setEnabled(cmbProjects.getSelectedItem() != null);

						Ordre project = (Ordre) cmbProjects.getSelectedItem();
						if (txtName.getText().length() == 0 || (lastSelected != null
								&& lastSelected.getName().equals(txtName.getText()))) {
							txtName.setText(project != null ? project.getName() : "");
						}
						lastSelected = project;
					} finally {
						selectingProject = false;
					}
				}
			}
		});

		cmbMaler.setModel(new MalModel());
		cmbMaler.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!selectingProject) {
					try {
						selectingMal = true;
						cmbProjects.setSelectedItem(null);

						chkCopyPersons.setEnabled(false);
						chkCopyTransport.setEnabled(false);
						chkCopyPersons.setSelected(false);
						chkCopyTransport.setSelected(false);

						Ordre mal = (Ordre) cmbMaler.getSelectedItem();
						if (mal != null) {
							cmbMaler.setToolTipText(String.format("<html><body>%s</body></html>",
									TextUtil.merge(TextUtil.split(mal.getNote(), 60), "<br>")));
							txtMalDescription.setText(mal.getNote());
						} else {
							cmbMaler.setToolTipText(null);
							txtMalDescription.setText("");
						}

						lastSelected = null;
					} finally {
						selectingMal = false;
					}
				}
			}
		});

		txtName.getDocument().addDocumentListener(new DocumentChangeAdapter() {
			public void documentChanged(DocumentEvent e) {
				btnOK.setEnabled(txtName.getText().length() > 0);
			}
		});

		dfFrom.addDateTimeListener(new DateTimeListener() {
			public void dateTimeChanged(Object source) {
				Ordre project = (Ordre) cmbProjects.getSelectedItem();
				if (project != null) {
					long diff = project.getTo().getTime() - project.getFrom().getTime();
					dfTo.setDate(new Date(dfFrom.getDate().getTime() + diff));
				}
			}
		});
	}

	public void display() {
		pack();
		setSize(new Dimension(getSize().width + 200, getSize().height));
		GuiUtil.center(this);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnOK) {
			ordre = new Ordre();
			new RunnableDialog(NewProjectDialog.this, "Oppretter prosjekt", "Opretter prosjekt", new RunnableTask() {
				public void run() {
					try {
						ordre.create();
						ordre.setName(txtName.getText());
						ordre.setFrom(dfFrom.getDate());
						ordre.setTo(dfTo.getDate());
						ordre.save();

						Ordre project = (Ordre) cmbProjects.getSelectedItem();
						long partnerID = Connection.getInstance().getPartner().getPartnerID();

						if (project != null) {
							setMessage("Kopierer fra " + project.getName());

							List<Show> showList = DataObject.load(Show.class,
									"select * from ixshow, ixshow_sale where ordre_id = ? and ixshow.frs_id = ixshow_sale.ixshow_id",
									project.getOrdreID());

							long diff = dfFrom.getDate().getTime() - project.getFrom().getTime();

							DatabaseWatcher.getInstance().stopReloading();

							boolean copyResources = chkCopyPersons.isSelected();
							boolean copyTransport = chkCopyTransport.isSelected();

							for (int i = 0; i < showList.size(); i++) {
								Show show = showList.get(i);
								Show showCopy = show.copy(new Date(show.getDato().getTime() + diff), show.getTidspunkt(),
										partnerID);
								showCopy.setOrdreID(ordre.getOrdreID());
								showCopy.setOrdreNummer(ordre.getOrdreNummer());
								showCopy.save();

								List<Activity> activities = DataObject.load(Activity.class,
										"select * from aktivitet where frs_id = ? and (type is null or type = 'vanlig')",
										show.getShowID());
								for (int a = 0; a < activities.size(); a++) {
									Activity activity = activities.get(a);
									Activity activityCopy = activity.copy(showCopy, diff, copyResources);

									List<ActivityFunction> activityFunctions = DataObject.load(ActivityFunction.class,
											ActivityFunction.DEFAULT_SQL + " and afu.aktivitet_id = ?",
											Connection.getInstance().getPartner().getPartnerID(), activity.getId());
									for (int j = 0; j < activityFunctions.size(); j++) {
										ActivityFunction activityFunction = activityFunctions.get(j);
										activityFunction.copy(diff, activityCopy);
									}

									if (copyResources) {
										copyPersonell(diff, activityCopy, activity);
									}
								}
								if (copyTransport) {
									List<TransportActivity> transportActivities = DataObject.load(
											TransportActivity.class,
											"select * from aktivitet where frs_id = ? and type = 'transport'",
											show.getShowID());
									for (int a = 0; a < transportActivities.size(); a++) {
										TransportActivity activity = transportActivities.get(a);
										activity.copy(showCopy, diff, copyResources);
									}
								}

								LoadingPage.getInstance().setText("Oppfrisker");
								DatabaseWatcher.getInstance().reload(Show.class);
								DatabaseWatcher.getInstance().reload(Activity.class);
								if (copyResources) {
									DatabaseWatcher.getInstance().reload(ActivityPerson.class);
								}
							}
						} else if (cmbMaler.getSelectedItem() != null) {
							Ordre mal = (Ordre) cmbMaler.getSelectedItem();

							List<Function> f = DataObject.load(Function.class, "select * from funksjon where partner_id = ?", Connection.getInstance().getPartner().getPartnerID());
							HashMap<String, Function> functionMap = new HashMap<String, Function>();
							for (int i = 0; i < f.size(); i++) {
								Function function = f.get(i);
								functionMap.put(function.getName() == null ? null : function.getName().toLowerCase(), function);
							}

							List<AcreditationGroup> categories = DataObject.load(AcreditationGroup.class, "select * from akkrediterings_gruppe where partner_id = ?", Connection.getInstance().getPartner().getPartnerID());
							HashMap<String, AcreditationGroup> categoryMap = new HashMap<String, AcreditationGroup>();
							for (int i = 0; i < categories.size(); i++) {
								AcreditationGroup category = categories.get(i);
								categoryMap.put(category.getName().toLowerCase(), category);
							}

							List<AcreditationGroup> malCategories = DataObject.load(AcreditationGroup.class, "select * from akkrediterings_gruppe where partner_id = ?", MAL_PARTNER);
							HashMap<Long, AcreditationGroup> malCategoryMap = new HashMap<Long, AcreditationGroup>();
							for (int i = 0; i < malCategories.size(); i++) {
								AcreditationGroup malCategory = malCategories.get(i);
								malCategoryMap.put(malCategory.getId(), malCategory);
							}

							setMessage("Oppretter fra mal");
							List<Show> showList = DataObject.load(Show.class,
									"select * from ixshow, ixshow_sale where ordre_id = ? and ixshow.frs_id = ixshow_sale.ixshow_id",
									mal.getOrdreID());

							long diff = dfFrom.getDate().getTime() - mal.getFrom().getTime();

							DatabaseWatcher.getInstance().stopReloading();

							for (int i = 0; i < showList.size(); i++) {
								Show show = showList.get(i);
								Show showCopy = show.copy(new Date(show.getDato().getTime() + diff), show.getTidspunkt(),
										partnerID);
								showCopy.setOrdreID(ordre.getOrdreID());
								showCopy.setOrdreNummer(ordre.getOrdreNummer());
								showCopy.save();

								List<Activity> activities = DataObject.load(Activity.class,
										"select * from aktivitet where frs_id = ? and (type is null or type = 'vanlig')",
										show.getShowID());
								for (int a = 0; a < activities.size(); a++) {
									Activity activity = activities.get(a);
									Activity activityCopy = activity.copy(showCopy, diff, false);

									List<ActivityFunction> activityFunctions = DataObject.load(ActivityFunction.class,
											ActivityFunction.DEFAULT_SQL + " and afu.aktivitet_id = ?",
											MAL_PARTNER, activity.getId());
									for (int j = 0; j < activityFunctions.size(); j++) {
										ActivityFunction activityFunction = activityFunctions.get(j);
										Function malFunction = activityFunction.getFunksjon();
										Function function = functionMap.get(malFunction.getName().toLowerCase());
										if (function == null) {
											function = malFunction.copy();
											functionMap.put(function.getName().toLowerCase(), function);
										}
										long categoryID = malFunction.getAccreditationGroup();
										AcreditationGroup malCategory = malCategoryMap.get(categoryID);
										if (malCategory != null) {
											AcreditationGroup category = categoryMap.get(malCategory.getName().toLowerCase());
											if (category == null) {
												category = malCategory.copy();
												categoryMap.put(category.getName().toLowerCase(), category);
											}
											function.setAccreditationGroup(category.getId());
											function.save();
										}
										activityFunction.copy(diff, activityCopy, function);
									}
								}

								LoadingPage.getInstance().setText("Oppfrisker");
								DatabaseWatcher.getInstance().reload(Show.class);
								DatabaseWatcher.getInstance().reload(Activity.class);
							}
						}

					} catch (DatabaseException e1) {
						GuiUtil.showError(e1);
					} finally {
						DatabaseWatcher.getInstance().continueReloading();
					}
					NewProjectDialog.this.dispose();
				}
			}, true);
		} else {
			dispose();
		}
	}

	private void copyPersonell(long diff, Activity newActivity, Activity activity)
			throws DatabaseException {
		List<ActivityPerson> activityPersonList = DataObject.load(ActivityPerson.class,
				ActivityPerson.DEFAULT_SQL + " and akt.id = ?",
				Connection.getInstance().getPartner().getPartnerID(), activity.getId());
		ArrayList<Person> busyPeople = new ArrayList<Person>();
		for (int i = 0; i < activityPersonList.size(); i++) {
			ActivityPerson activityPerson = activityPersonList.get(i);
			activityPerson.copy(newActivity, diff);
			Person person = activityPerson.getPerson();

			List<CalendarActivity> overlapping = ActivityAddSupport.getOverlappingActivities(person, newActivity);
			if (overlapping != null && overlapping.size() > 0 && !busyPeople.contains(person)) {
				busyPeople.add(person);
			}
		}
		if (busyPeople.size() > 0) {
			StringBuffer buf = new StringBuffer("<html><body>Følgende personer er dobbeltbooket etter kopiering:<ul>");
			for (int i = 0; i < busyPeople.size(); i++) {
				Person person = busyPeople.get(i);
				buf.append(String.format("<li>%s</li>", person.getName()));
			}
			buf.append("</ul></body></html>");

			JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), buf.toString(), "Dobbelbooking", JOptionPane.WARNING_MESSAGE);
		}
	}

	public Ordre getOrdre() {
		return ordre;
	}

	/**
	 * Method generated by IntelliJ IDEA GUI Designer
	 * >>> IMPORTANT!! <<<
	 * DO NOT edit this method OR call it in your code!
	 *
	 * @noinspection ALL
	 */
	private void $$$setupUI$$$() {
		this.mainPanel = new JPanel();
		mainPanel.setLayout(new FormLayout("left:4dlu:noGrow,fill:d:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:23dlu:noGrow"));
		final JPanel buttonPanel;
		buttonPanel = new JPanel();
		buttonPanel.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow"));
		mainPanel.add(buttonPanel, new CellConstraints(2, 3, 4, 1, com.jgoodies.forms.layout.CellConstraints.RIGHT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		this.btnCancel = new JButton();
		btnCancel.setText("Avbryt");
		buttonPanel.add(btnCancel, new CellConstraints(3, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		this.btnOK = new JButton();
		btnOK.setText("OK");
		buttonPanel.add(btnOK, new CellConstraints(1, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JPanel infoPanel;
		infoPanel = new JPanel();
		infoPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:116px:noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
		mainPanel.add(infoPanel, new CellConstraints(2, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		infoPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Info", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		final JLabel nameLabel;
		nameLabel = new JLabel();
		nameLabel.setText("Navn");
		infoPanel.add(nameLabel, new CellConstraints(1, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		this.txtName = new JTextField();
		txtName.setColumns(25);
		infoPanel.add(txtName, new CellConstraints(3, 1, 5, 1, com.jgoodies.forms.layout.CellConstraints.FILL, com.jgoodies.forms.layout.CellConstraints.TOP, new Insets(0, 0, 0, 0)));
		final JLabel startLabel;
		startLabel = new JLabel();
		startLabel.setText("Start");
		infoPanel.add(startLabel, new CellConstraints(1, 11, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		this.dfFrom = new DateField();
		infoPanel.add(dfFrom, new CellConstraints(3, 11, 1, 1, com.jgoodies.forms.layout.CellConstraints.LEFT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel endLabel;
		endLabel = new JLabel();
		endLabel.setText("Slutt");
		infoPanel.add(endLabel, new CellConstraints(5, 11, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		this.dfTo = new DateField();
		infoPanel.add(dfTo, new CellConstraints(7, 11, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel copyFromLabel;
		copyFromLabel = new JLabel();
		copyFromLabel.setText("Kopier fra");
		infoPanel.add(copyFromLabel, new CellConstraints(1, 3, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		this.cmbProjects = new DXComboBox();
		infoPanel.add(cmbProjects, new CellConstraints(3, 3, 5, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		this.chkCopyPersons = new JCheckBox();
		chkCopyPersons.setEnabled(false);
		chkCopyPersons.setText("Kopier personell og ressurser");
		infoPanel.add(chkCopyPersons, new CellConstraints(3, 7, 5, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		this.chkCopyTransport = new JCheckBox();
		chkCopyTransport.setEnabled(false);
		chkCopyTransport.setText("Kopier transportoppdrag");
		infoPanel.add(chkCopyTransport, new CellConstraints(3, 9, 5, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel templateLabel;
		templateLabel = new JLabel();
		templateLabel.setText("Bruk mal");
		infoPanel.add(templateLabel, new CellConstraints(1, 5, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		this.cmbMaler = new DXComboBox();
		infoPanel.add(cmbMaler, new CellConstraints(3, 5, 5, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JPanel descriptionPanel;
		descriptionPanel = new JPanel();
		descriptionPanel.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
		mainPanel.add(descriptionPanel, new CellConstraints(5, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		descriptionPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Beskrivelse mal", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		this.txtMalDescription = new JTextPane();
		txtMalDescription.setEditable(false);
		descriptionPanel.add(txtMalDescription, new CellConstraints(1, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.FILL, com.jgoodies.forms.layout.CellConstraints.FILL, new Insets(0, 0, 0, 0)));
	}

	public JComponent $$$getRootComponent$$$() {
		return this.mainPanel;
	}

	private class Model extends DXDefaultComboModel {
		private Model() {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						final List<Ordre> data = DataObject.load(Ordre.class, "select * from ordre where p_id = ? order by fra desc", Connection.getInstance().getPartner().getPartnerID());
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								addAll(data);
							}
						});
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
				}
			});
			thread.start();
		}
	}

	private class MalModel extends DXDefaultComboModel {
		private MalModel() {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						final List<Ordre> data = DataObject.load(Ordre.class,
								"select * from ordre where p_id = ? order by navn", MAL_PARTNER);
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								addAll(data);
							}
						});
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
				}
			});
			thread.start();
		}
	}
}
