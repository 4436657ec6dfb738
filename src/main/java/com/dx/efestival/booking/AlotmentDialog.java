package com.dx.efestival.booking;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.gui.DateField;
import com.dx.gui.DocumentChangeAdapter;
import com.dx.gui.NumberTextField;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.VerifyNumberTextField;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;

public class AlotmentDialog extends JDialog implements ActionListener
{
    private JPanel main;
    private DateField dfFrom;
    private DateField dfTo;
    private JComboBox cmbType;
    private VerifyNumberTextField txtAgreedPrice;
    private JTextArea txtNote;
    private JButton btnOK;
    private JButton btnCancel;
    private NumberTextField nfRooms;
    private NumberTextField nfBeds;
    private JTextField txtStandard;
    private DateField dfCancel;

    private BookingPlace bookingPlace;
    private RoomAlotment alotment;

    private TypeModel model;

    public AlotmentDialog(final BookingPlace bookingPlace, RoomAlotment alotment) throws HeadlessException
    {
        super(GuiUtil.getMainFrame(), "Romtildeling", true);
        $$$setupUI$$$();
        dfCancel.setAllowNull(true);
        this.bookingPlace = bookingPlace;
        this.alotment = alotment;

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(main, BorderLayout.CENTER);

        btnOK.addActionListener(this);
        btnOK.setEnabled(false);
        GuiUtil.configureLineWrap(txtNote);

        DocumentChangeAdapter changeAdapter = new DocumentChangeAdapter()
        {
            @Override
            public void documentChanged(DocumentEvent e)
            {
                btnOK.setEnabled(nfRooms.getValue() != null && nfBeds.getValue() != null);
            }
        };
        nfBeds.getDocument().addDocumentListener(changeAdapter);
        nfRooms.getDocument().addDocumentListener(changeAdapter);

        btnCancel.addActionListener(this);
        model = new TypeModel(cmbType);
        cmbType.setModel(model);
        cmbType.addActionListener(this);

        if (alotment != null)
        {
            dfFrom.setDate(alotment.getFrom());
            dfTo.setDate(alotment.getTo());
            txtAgreedPrice.setText(String.valueOf(alotment.getAgreedPrice()));
            txtNote.setText(alotment.getNote());
            nfRooms.setValue(alotment.getNumber());
            txtStandard.setText(alotment.getStandard());
            nfBeds.setValue(alotment.getBeds());
            model.select(alotment.getType());
            dfCancel.setDate(alotment.getCancelDate());
        }
        else
        {
            Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
            dfFrom.setDate(Util.ensureDate(ordre.getStartDateTime()));
            dfTo.setDate(Util.ensureDate(ordre.getEndDateTime()));
            model.select(RoomType.dobbel);
            dfCancel.setDate(Util.ensureDate(ordre.getStartDateTime()));
        }

        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                nfRooms.requestFocusInWindow();
            }
        });
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == cmbType)
        {
            RoomType type = model.get();
            switch (type)
            {
                case dobbel:
                    nfBeds.setValue(2);
                    break;
                case enkel:
                    nfBeds.setValue(1);
                    break;
                default:
                    break;
            }
        }
        else
        {
            if (e.getSource() == btnOK)
            {
                new RunnableDialog(this, "", alotment == null ? "Oppretter romtildeling" : "Lagrer romtildeling", new RunnableTask()
                {
                    public void run()
                    {
                        String agreedPrice = txtAgreedPrice.getText();
                        String standard = txtStandard.getText();
                        if (alotment == null)
                        {
                            try
                            {
                                Number rooms = nfRooms.getValue();
                                Number beds = nfBeds.getValue();
                                alotment = new RoomAlotment(bookingPlace, rooms.intValue(), dfFrom.getDate(), dfTo.getDate(), model.get(), beds.intValue(), agreedPrice.length() > 0 ? Float.valueOf(agreedPrice) : 0f, standard, txtNote.getText(), dfCancel.getDate());
                                alotment.create();
                            }
                            catch (DatabaseException e1)
                            {
                                GuiUtil.showError(e1);
                            }
                        }
                        else
                        {
                            try
                            {
                                alotment.setAgreedPrice(agreedPrice != null && agreedPrice.length() > 0 ? Float.valueOf(agreedPrice) : 0f);
                                alotment.setBeds(nfBeds.getValue().intValue());
                                alotment.setFrom(dfFrom.getDate());
                                alotment.setTo(dfTo.getDate());
                                alotment.setNote(txtNote.getText());
                                alotment.setNumber(nfRooms.getValue().intValue());
                                alotment.setStandard(standard);
                                alotment.setType(model.get());
                                alotment.setCancelDate(dfCancel.getDate());
                                alotment.save();
                            }
                            catch (DatabaseException e1)
                            {
                                GuiUtil.showError(e1);
                            }
                        }
                        try
                        {
                            DatabaseWatcher.getInstance().reload(BookingPlace.class);
                            DatabaseWatcher.getInstance().reload(RoomAlotment.class);
                        }
                        catch (DatabaseException e1)
                        {
                            GuiUtil.showError(e1);
                        }
                    }
                }, true);
            }
            dispose();
        }
    }

    public void display()
    {
        pack();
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
    private void $$$setupUI$$$()
    {
        main = new JPanel();
        main.setLayout(new FormLayout("fill:d:noGrow", "center:d:noGrow,top:4dlu:noGrow,top:54px:noGrow"));
        final JPanel pnlAlotment = new JPanel();
        pnlAlotment.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:100px:noGrow"));
        main.add(pnlAlotment, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        pnlAlotment.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Romtildeling", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel lblFrom = new JLabel();
        lblFrom.setText("Fra");
        pnlAlotment.add(lblFrom, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        dfFrom = new DateField();
        pnlAlotment.add(dfFrom, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblTo = new JLabel();
        lblTo.setText("Til");
        pnlAlotment.add(lblTo, new CellConstraints(5, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        dfTo = new DateField();
        pnlAlotment.add(dfTo, new CellConstraints(7, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblRooms = new JLabel();
        lblRooms.setText("Antall rom");
        pnlAlotment.add(lblRooms, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        nfRooms = new NumberTextField();
        pnlAlotment.add(nfRooms, new CellConstraints(3, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblType = new JLabel();
        lblType.setText("Type");
        pnlAlotment.add(lblType, new CellConstraints(1, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        cmbType = new JComboBox();
        pnlAlotment.add(cmbType, new CellConstraints(3, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblBeds = new JLabel();
        lblBeds.setText("Antall senger");
        pnlAlotment.add(lblBeds, new CellConstraints(5, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        nfBeds = new NumberTextField();
        pnlAlotment.add(nfBeds, new CellConstraints(7, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblAgreedPrice = new JLabel();
        lblAgreedPrice.setText("Avtalt pris");
        pnlAlotment.add(lblAgreedPrice, new CellConstraints(5, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JScrollPane noteScrollPane = new JScrollPane();
        pnlAlotment.add(noteScrollPane, new CellConstraints(1, 13, 7, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        txtNote = new JTextArea();
        noteScrollPane.setViewportView(txtNote);
        txtAgreedPrice = new VerifyNumberTextField();
        pnlAlotment.add(txtAgreedPrice, new CellConstraints(7, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblStandard = new JLabel();
        lblStandard.setText("Standard");
        pnlAlotment.add(lblStandard, new CellConstraints(1, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtStandard = new JTextField();
        pnlAlotment.add(txtStandard, new CellConstraints(3, 11, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblCancel = new JLabel();
        lblCancel.setText("Kanselleringsdato");
        pnlAlotment.add(lblCancel, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        dfCancel = new DateField();
        pnlAlotment.add(dfCancel, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel pnlButtons = new JPanel();
        pnlButtons.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow"));
        main.add(pnlButtons, new CellConstraints(1, 3, 1, 1, CellConstraints.CENTER, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnOK = new JButton();
        btnOK.setText("OK");
        pnlButtons.add(btnOK, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnCancel = new JButton();
        btnCancel.setText("Avbryt");
        pnlButtons.add(btnCancel, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$()
    {
        return main;
    }
}
