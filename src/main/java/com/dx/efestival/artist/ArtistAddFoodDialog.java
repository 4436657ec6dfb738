package com.dx.efestival.artist;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.FoodActivity;
import com.dx.efestival.model.Person;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.DateTimeField2;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SearchableCombo;
import com.dx.gui.VerifyNumberTextField;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class ArtistAddFoodDialog extends JDialog implements ActionListener {
    private JPanel main;
    private JTextField txtName;
    private JTextArea txtNote;
    private DateTimeField2 dfWhen;
    private VerifyNumberTextField txtDurance;
    private JButton btnOK;
    private JButton btnCancel;
    private SearchableCombo cmbLocation;
    private SearchableCombo cmbShow;
    private DXDataObjectComboModel showModel;
    private Artist artist;
    private List<Person> members;
    private Activity activity;
    private DXDataObjectComboModel model;


    public ArtistAddFoodDialog() throws HeadlessException, DatabaseException {
        super(GuiUtil.getMainFrame(), "Måltid", true);
        $$$setupUI$$$();
        showModel = new DXDataObjectComboModel();
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(main, BorderLayout.CENTER);
        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);
        txtDurance.setValue(60);
        model = new DXDataObjectComboModel();
        model.loadSynched(Sal.class, "select * from Sal where p_id = ?", Connection.getInstance().getPartner().getPartnerID());
        cmbLocation.setModel(model);
        cmbShow.setModel(showModel);
        if (ProjectSelectionManager.getInstance().isProjectOpen()) {
            dfWhen.setDate(Util.merge(ProjectSelectionManager.getInstance().getOrdre().getFrom(), TextUtil.parseTime("12:00")));
            showModel.loadSynched(Show.class, "select * from ixshow, ixshow_sale where ixshow.ordre_id = ? and ixshow.frs_id = ixshow_sale.ixshow_id order by tittel", ProjectSelectionManager.getInstance().getOrdre().getOrdreID());
            cmbShow.addActionListener(this);
        }
    }

    public ArtistAddFoodDialog(Artist artist, List<Person> members) throws HeadlessException, DatabaseException {
        this();
        this.artist = artist;
        this.members = members;
        this.txtNote.setText(artist.getFood());
    }

    public ArtistAddFoodDialog(Activity activity) throws HeadlessException, DatabaseException {
        this();
        this.activity = activity;
        this.txtName.setText(activity.getNavn());
        this.txtNote.setText(activity.getBeskrivelse());
        this.dfWhen.setDate(activity.getTidFra());
        int minutes = Util.diff(activity.getTidTil(), activity.getTidFra(), Calendar.MINUTE);
        this.txtDurance.setValue(minutes);
        this.cmbLocation.setText(activity.getLokasjon());
        Long id = activity.getSalID();
        if (id != null) {
            for (int i = 0; i < model.getSize(); i++) {
                Object element = model.getElementAt(i);
                if (element instanceof Sal) {
                    if (((Sal) element).getId() == id) {
                        cmbLocation.setSelectedItem(element);
                        break;
                    }
                }
            }
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnOK) {
            new RunnableDialog(this, "Legger til måltid", "Legger til måltid", new RunnableTask() {
                public void run() {
                    try {
                        Activity activity = ArtistAddFoodDialog.this.activity != null ? ArtistAddFoodDialog.this.activity : DataObject.create(FoodActivity.class);
                        activity.setNavn(txtName.getText());
                        if (artist != null) {
                            activity.setArtistID(artist.getId());
                        }
                        Show show = (Show) cmbShow.getSelectedItem();
                        if (show != null) {
                            activity.setFrsId(show.getShowID());
                        }
                        activity.setBeskrivelse(txtNote.getText());
                        Date from = dfWhen.getDate();
                        activity.setTidFra(from);
                        Date to = Util.add(dfWhen.getDate(), Calendar.MINUTE, txtDurance.getValue().intValue());
                        activity.setTidTil(to);
                        activity.setLokasjon(cmbLocation.getText());
                        Sal sal = (Sal) cmbLocation.getSelectedItem();
                        if (sal != null) {
                            activity.setSalID(sal.getId());
                        }
                        if (members != null) {
                            for (int i = 0; i < members.size(); i++) {
                                Person person = members.get(i);
                                Database.execute("insert into aktivitet_person (aktivitet_id, person_id, funksjon_id, tid_fra, tid_til) values (?,?,?,?,?)",
                                        activity.getId(), person.getId(), 0, new Timestamp(from.getTime()), new Timestamp(to.getTime()));
                            }
                        }
                        activity.save();
                        DatabaseWatcher.getInstance().reload(Activity.class);
                        ArtistAddFoodDialog.this.dispose();
                    } catch (DatabaseException e1) {
                        GuiUtil.showError(e1);
                    }
                }
            }, true);
        } else if (e.getSource() == cmbShow) {
            if (cmbLocation.getSelectedItem() == null) {
                Show show = (Show) cmbShow.getSelectedItem();
                if (show != null) {
                    Sal sal = SectionInternalModel.getInstance().getSal(show.getSalID());
                    dfWhen.setDate(show.getStartDateTime());

                    cmbLocation.setSelectedItem(sal);
                }
            }
        } else {
            ArtistAddFoodDialog.this.dispose();
        }
    }

    public void display() {
        setSize(550, 280);
        GuiUtil.center(this);
        setVisible(true);
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        main = new JPanel();
        main.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow", "center:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        final JPanel pnlDetails = new JPanel();
        pnlDetails.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:40px:noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        CellConstraints cc = new CellConstraints();
        main.add(pnlDetails, cc.xy(1, 1, CellConstraints.DEFAULT, CellConstraints.FILL));
        pnlDetails.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Detaljer", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel lblName = new JLabel();
        lblName.setText("Måltid");
        pnlDetails.add(lblName, cc.xy(1, 1));
        final JLabel lblWhen = new JLabel();
        lblWhen.setText("Tidspunkt");
        pnlDetails.add(lblWhen, cc.xy(1, 5));
        dfWhen = new DateTimeField2();
        pnlDetails.add(dfWhen, cc.xy(3, 5));
        final JLabel lblDuration = new JLabel();
        lblDuration.setText("Varighet");
        pnlDetails.add(lblDuration, cc.xy(5, 5));
        txtDurance = new VerifyNumberTextField();
        pnlDetails.add(txtDurance, cc.xy(7, 5));
        txtName = new JTextField();
        pnlDetails.add(txtName, cc.xyw(3, 1, 5, CellConstraints.FILL, CellConstraints.DEFAULT));
        cmbLocation = new SearchableCombo();
        pnlDetails.add(cmbLocation, cc.xyw(3, 7, 5));
        final JLabel lblLocation = new JLabel();
        lblLocation.setText("Lokasjon");
        pnlDetails.add(lblLocation, cc.xy(1, 7));
        final JLabel lblShow = new JLabel();
        lblShow.setText("Arrangement");
        pnlDetails.add(lblShow, cc.xy(1, 3));
        cmbShow = new SearchableCombo();
        pnlDetails.add(cmbShow, cc.xyw(3, 3, 5));
        final JPanel pnlNote = new JPanel();
        pnlNote.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
        main.add(pnlNote, cc.xy(3, 1, CellConstraints.DEFAULT, CellConstraints.FILL));
        pnlNote.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Kommentar", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JScrollPane spNote = new JScrollPane();
        pnlNote.add(spNote, cc.xy(1, 1, CellConstraints.FILL, CellConstraints.FILL));
        txtNote = new JTextArea();
        spNote.setViewportView(txtNote);
        final JPanel pnlButtons = new JPanel();
        pnlButtons.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow"));
        main.add(pnlButtons, cc.xy(3, 3, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        btnOK = new JButton();
        btnOK.setText("OK");
        pnlButtons.add(btnOK, cc.xy(1, 1));
        btnCancel = new JButton();
        btnCancel.setText("Avbryt");
        pnlButtons.add(btnCancel, cc.xy(3, 1));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return main;
    }
}
