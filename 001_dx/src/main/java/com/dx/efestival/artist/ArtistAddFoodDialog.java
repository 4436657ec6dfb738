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
        dfWhen.setDate(Util.merge(ProjectSelectionManager.getInstance().getOrdre().getFrom(), TextUtil.parseTime("12:00")));
        if (ProjectSelectionManager.getInstance().isProjectOpen()) {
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
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow", "center:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        this.main = panel1;
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:40px:noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        CellConstraints cc = new CellConstraints();
        panel1.add(panel2, cc.xy(1, 1, CellConstraints.DEFAULT, CellConstraints.FILL));
        panel2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Detaljer", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel label1 = new JLabel();
        label1.setText("Måltid");
        panel2.add(label1, cc.xy(1, 1));
        final JLabel label2 = new JLabel();
        label2.setText("Tidspunkt");
        panel2.add(label2, cc.xy(1, 5));
        dfWhen = new DateTimeField2();
        panel2.add(dfWhen, cc.xy(3, 5));
        final JLabel label3 = new JLabel();
        label3.setText("Varighet");
        panel2.add(label3, cc.xy(5, 5));
        txtDurance = new VerifyNumberTextField();
        panel2.add(txtDurance, cc.xy(7, 5));
        txtName = new JTextField();
        panel2.add(txtName, cc.xyw(3, 1, 5, CellConstraints.FILL, CellConstraints.DEFAULT));
        cmbLocation = new SearchableCombo();
        panel2.add(cmbLocation, cc.xyw(3, 7, 5));
        final JLabel label4 = new JLabel();
        label4.setText("Lokasjon");
        panel2.add(label4, cc.xy(1, 7));
        final JLabel label5 = new JLabel();
        label5.setText("Arrangement");
        panel2.add(label5, cc.xy(1, 3));
        cmbShow = new SearchableCombo();
        panel2.add(cmbShow, cc.xyw(3, 3, 5));
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
        panel1.add(panel3, cc.xy(3, 1, CellConstraints.DEFAULT, CellConstraints.FILL));
        panel3.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Kommentar", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JScrollPane scrollPane1 = new JScrollPane();
        panel3.add(scrollPane1, cc.xy(1, 1, CellConstraints.FILL, CellConstraints.FILL));
        txtNote = new JTextArea();
        scrollPane1.setViewportView(txtNote);
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow"));
        panel1.add(panel4, cc.xy(3, 3, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        btnOK = new JButton();
        btnOK.setText("OK");
        panel4.add(btnOK, cc.xy(1, 1));
        btnCancel = new JButton();
        btnCancel.setText("Avbryt");
        panel4.add(btnCancel, cc.xy(3, 1));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return main;
    }
}
