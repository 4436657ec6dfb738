package com.dx.efestival.gui;

import com.dx.common.ExceptionHandler;
import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.ebillett.util.ActivityLog;
import com.dx.efestival.ProjectListener;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.Person;
import com.dx.gui.CalendarActivity;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.ComboBoxChange;
import com.dx.gui.DXComboBox;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.DateTimeField2;
import com.dx.gui.DateTimeFieldChange;
import com.dx.gui.FromToDateTimeFieldHandler;
import com.dx.gui.TxtChange;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class ShowDetailPanel implements DetailPage<Show>, ChangeListener, ProjectListener, ActionListener
{

    private final FromToDateTimeFieldHandler dateTimeHandler;
    private final DateTimeFieldChange fromChange;
    private final ComboBoxChange salChange;
    private EfestivalWindow window;
    private ArrayList<ChangeListener> changeListeners;
    private JPanel main;
    private JTextField txtTitle;
    private JComboBox cmbLocation;
    private JTextArea txtNote;
    private DXComboBox cmbResponsible;
    private DateTimeField2 dtFrom;
    private DateTimeField2 dtTo;
    private ArrayList<Change> changes;
    private Show show;
    private SalModel model;
    private DXDataObjectComboModel respModel;
    private Person lastSelectedPerson;

    public ShowDetailPanel()
    {
        $$$setupUI$$$();
        changeListeners = new ArrayList<ChangeListener>();
        changes = new ArrayList<Change>();
        model = new SalModel();
        respModel = new DXDataObjectComboModel();
        lastSelectedPerson = null;

        changes.add(new TxtChange(txtTitle, this));
        fromChange = new DateTimeFieldChange(dtFrom, this);
        changes.add(fromChange);
        changes.add(new DateTimeFieldChange(dtTo, this));
        dateTimeHandler = new FromToDateTimeFieldHandler(dtFrom, dtTo);
        changes.add(new ComboBoxChange(cmbResponsible, this));
        cmbLocation.setModel(model);
        salChange = new ComboBoxChange(cmbLocation, this);
        changes.add(salChange);
        txtNote.setLineWrap(true);
        txtNote.setWrapStyleWord(true);
        changes.add(new TxtChange(txtNote, this));
        cmbResponsible.setModel(respModel);
        ProjectSelectionManager.getInstance().addProjectListener(this);
        if (ProjectSelectionManager.getInstance().isProjectOpen())
        {
            projectChanged(ProjectSelectionManager.getInstance().getOrdre());
        }
        cmbResponsible.addActionListener(this);
    }

    public boolean validateValues() throws DatabaseException
    {
        Sal sal = (Sal)cmbLocation.getSelectedItem();
        if (sal != null && (fromChange.isChanged() || salChange.isChanged())) {
            String crashing = EfestivalTools.isSalAvailable(dtFrom.getDate(), dtFrom.getDate(), sal.getId(), show.getShowID(), 0L);
            if (crashing != null) {
                return JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(),
                        TextUtil.formatWidthAsHtml(String.format("Dette krasjer med %s i denne salen på dette tidspunktet. Vil du fortsette?", crashing), 60), "Dobbelbooking", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
            }
        }
        return true;
    }

    public String getName()
    {
        return "Detaljer";
    }

    public JComponent getComponent()
    {
        return main;
    }

    public void select(Show show)
    {
        this.show = show;
        lastSelectedPerson = null;
        cmbResponsible.setSelectedItem(null);
        if (show != null)
        {
            txtTitle.setText(show.getTittel());
            try
            {
                dateTimeHandler.stopHandling();
                dtFrom.setDate(show.getStartDateTime());
                dtTo.setDate(show.getEndDateTime());
            }
            finally
            {
                dateTimeHandler.startHandling();
            }
            txtNote.setText(show.getNote());
            tryToSelectSal(show);
            Long responsible = show.getShowResponsible();
            if (responsible != null)
            {
                for (int i = 0; i < respModel.getSize(); i++)
                {
                    Person person = (Person) respModel.getElementAt(i);
                    if (person != null && person.getId() == responsible.longValue())
                    {
                        respModel.setSelectedItem(person);
                        break;
                    }
                }
            }
        }
        else
        {
            txtTitle.setText("");
            Date now = new Date();
            dtFrom.setDate(now);
            dtTo.setDate(now);
            cmbLocation.setSelectedItem(null);
            cmbLocation.setSelectedIndex(-1);
            txtNote.setText("");
        }
        clearChanges();
        dateTimeHandler.reset();
    }

    private void tryToSelectSal(final Show show)
    {
        SalVersjon salVersjon = SectionInternalModel.getInstance().getSalVersjon(show);
        cmbLocation.setSelectedIndex(-1);
        cmbLocation.setSelectedItem(null);
        if (salVersjon != null)
        {
            for (int i = 0; i < model.getSize(); i++)
            {
                Sal sal = (Sal) model.getElementAt(i);
                if (sal.getId() == salVersjon.getSalId())
                {
                    cmbLocation.setSelectedIndex(i);
                    return;
                }
            }
        }
        else
        {
            String showSalNavn = show.getSal();
            if (showSalNavn != null && showSalNavn.trim().length() > 0)
            {
                showSalNavn = showSalNavn.toLowerCase();
                for (int i = 0; i < model.getSize(); i++)
                {
                    final Sal sal = (Sal) model.getElementAt(i);
                    if (sal.getName().toLowerCase().equals(showSalNavn))
                    {
                        cmbLocation.setSelectedIndex(i);
                        // Link the show to the sal matched by name and store it in the background
                        new Thread(new Runnable()
                        {
                            public void run()
                            {
                                show.setSalID(SectionInternalModel.getInstance().getSalVersjon(sal).getId());
                                try
                                {
                                    show.save();
                                }
                                catch (DatabaseException e)
                                {
                                    ExceptionHandler.handle(e);
                                }
                            }
                        }).start();
                        return;
                    }
                }
            }
        }
    }

    public void saveValues() throws DatabaseException
    {
        show.setTittel(txtTitle.getText());
        Person responsible = (Person)cmbResponsible.getSelectedItem();
        if (responsible != null)
        {
            show.setShowResponsible(responsible.getId());
        }
        else
        {
            show.setShowResponsible(null);
        }
        long diff = (dtFrom.getDate().getTime() - show.getStartDateTime().getTime()) / 1000;
        if (diff != 0)
        {
            ActivityLog.getInstance().add(String.format("ShowPanel: flyttet %s:%d fra %s til %s", txtTitle.getText(), show.getShowID(),
                    show.getActivityStart().toString(), dtFrom.getDate().toString()));
        }
        Database.execute("update aktivitet set tid_fra = date_add(tid_fra, INTERVAL ? SECOND), tid_til = date_add(tid_til, INTERVAL ? SECOND) where frs_id = ?", diff, diff, show.getShowID());
        Database.execute("update aktivitet_funksjon set tid_fra = date_add(tid_fra, INTERVAL ? SECOND), tid_til = date_add(tid_til, INTERVAL ? SECOND) where aktivitet_id in (select id from aktivitet where frs_id = ?)", diff, diff, show.getShowID());
        Database.execute("update aktivitet_person set tid_fra = date_add(tid_fra, INTERVAL ? SECOND), tid_til = date_add(tid_til, INTERVAL ? SECOND) where aktivitet_id in (select id from aktivitet where frs_id = ?)", diff, diff, show.getShowID());
        show.setDato(dtFrom.getDate());
        show.setTidspunkt(dtFrom.getDate());
        show.setSlutt(dtTo.getDate());
        show.setFinishedDate(dtTo.getDate());
        show.setNote(txtNote.getText());
        Sal sal = (Sal) model.getSelectedItem();
        if (sal != null)
        {
            long previousSalID = show.getSalID();
            Sal origSal = SectionInternalModel.getInstance().getSal(SectionInternalModel.getInstance().getSalVersjon(show));
            long origSalID = SectionInternalModel.getInstance().getSalVersjon(sal).getId();
            show.setSalID(origSalID);
            show.setSal(sal.getName());
            if (show.getTotalt() == 0 || previousSalID != origSalID)
            {
                show.setAntall(sal.getAntall());
            }
            if (previousSalID != 0)
            {
                Database.execute("update aktivitet set sal_id = ? where frs_id = ? and sal_id = ?", sal.getId(), show.getShowID(), origSal.getId());
            }
        }
    }

    public String getAdditionalInformation()
    {
        return null;
    }

    public void setEfestivalWindow(EfestivalWindow window)
    {
        this.window = window;
    }

    public void cleanup()
    {
        dateTimeHandler.cleanup();
    }

    public void changed(Show object)
    {
        if (Util.equals(object, show))
        {
            select(show);
        }
    }

    public boolean isChanged()
    {
        for (int i = 0; i < changes.size(); i++)
        {
            Change change = changes.get(i);
            if (change.isChanged())
            {
                return true;
            }
        }
        return false;
    }

    public void clearChanges()
    {
        for (int i = 0; i < changes.size(); i++)
        {
            Change change = changes.get(i);
            change.clearChanges();
        }
    }

    public void addChangeListener(ChangeListener listener)
    {
        changeListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener)
    {
        changeListeners.remove(listener);
    }

    public void change(Change change)
    {
        for (int i = 0; i < changeListeners.size(); i++)
        {
            changeListeners.get(i).change(change);
        }
    }

    public String getDescription()
    {
        return txtTitle.getText();
    }

    public void projectChanged(Ordre ordre)
    {
        lastSelectedPerson = null;
        DatabaseWatcher.getInstance().release(respModel);
        respModel.clear();
        if (ordre != null)
        {
            respModel.load(Person.class, "select distinct person.* from person, person_funksjon, person_prosjekt, funksjon where person.partner_id = ? and " +
                    "person.id = person_prosjekt.person_id and person_prosjekt.prosjekt_id = ? and " +
                    "person.id = person_funksjon.person_id and person_funksjon.funksjon_id = funksjon.id and funksjon.standard_funksjon_id = ?",
                    Connection.getInstance().getPartner().getPartnerID(), ordre.getOrdreID(), 3L);
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        Person person = (Person) cmbResponsible.getSelectedItem();
        if (person != null)
        {
            List<CalendarActivity> list = ActivityAddSupport.getOverlappingActivities(person, show.getStartDateTime(), show.getEndDateTime());
            if (list != null && list.size() > 0)
            {
                if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), String.format("%s er opptatt under arrangementet. Vil du fortsette", person.getName()), "Opptatt", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)
                        != JOptionPane.YES_OPTION)
                {
                    cmbResponsible.setSelectedItem(lastSelectedPerson);
                    return;
                }
            }
            lastSelectedPerson = person;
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
        main = new JPanel();
        main.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow", "center:max(d;4px):grow"));
        final JPanel detailsPanel;
        detailsPanel = new JPanel();
        detailsPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:242px:noGrow,fill:max(d;4px):noGrow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        main.add(detailsPanel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        detailsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Detaljer", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel titleLabel;
        titleLabel = new JLabel();
        titleLabel.setText("Tittel");
        detailsPanel.add(titleLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtTitle = new JTextField();
        txtTitle.setColumns(30);
        detailsPanel.add(txtTitle, new CellConstraints(3, 1, 2, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel locationLabel;
        locationLabel = new JLabel();
        locationLabel.setText("Sted");
        detailsPanel.add(locationLabel, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        cmbLocation = new JComboBox();
        detailsPanel.add(cmbLocation, new CellConstraints(3, 3, 2, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel startLabel;
        startLabel = new JLabel();
        startLabel.setText("Start");
        detailsPanel.add(startLabel, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel endLabel;
        endLabel = new JLabel();
        endLabel.setText("Ferdig");
        detailsPanel.add(endLabel, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel responsibleLabel;
        responsibleLabel = new JLabel();
        responsibleLabel.setText("Ansvarlig");
        detailsPanel.add(responsibleLabel, new CellConstraints(1, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        cmbResponsible = new DXComboBox();
        detailsPanel.add(cmbResponsible, new CellConstraints(3, 9, 2, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        dtFrom = new DateTimeField2();
        detailsPanel.add(dtFrom, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        dtTo = new DateTimeField2();
        detailsPanel.add(dtTo, new CellConstraints(3, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel notePanel;
        notePanel = new JPanel();
        notePanel.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
        main.add(notePanel, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        notePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Beskrivelse", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JScrollPane noteScroll;
        noteScroll = new JScrollPane();
        notePanel.add(noteScroll, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        txtNote = new JTextArea();
        noteScroll.setViewportView(txtNote);
    }

    /** @noinspection ALL */
    public JComponent $$$getRootComponent$$$() {
        return main;
    }

    private class SalModel extends DXDataObjectComboModel
    {
        private SalModel()
        {
            load(Sal.class, "select * from Sal where p_id = ? order by navn", Connection.getInstance().getPartner().getPartnerID());
        }
    }
}
