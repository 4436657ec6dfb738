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
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:100px:noGrow"));
        main.add(panel1, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        panel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Romtildeling", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel label1 = new JLabel();
        label1.setText("Fra");
        panel1.add(label1, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final DateField dateField1 = new DateField();
        dfFrom = dateField1;
        panel1.add(dateField1, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label2 = new JLabel();
        label2.setText("Til");
        panel1.add(label2, new CellConstraints(5, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final DateField dateField2 = new DateField();
        dfTo = dateField2;
        panel1.add(dateField2, new CellConstraints(7, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label3 = new JLabel();
        label3.setText("Antall rom");
        panel1.add(label3, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final NumberTextField numberTextField1 = new NumberTextField();
        nfRooms = numberTextField1;
        panel1.add(numberTextField1, new CellConstraints(3, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label4 = new JLabel();
        label4.setText("Type");
        panel1.add(label4, new CellConstraints(1, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JComboBox comboBox1 = new JComboBox();
        cmbType = comboBox1;
        panel1.add(comboBox1, new CellConstraints(3, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label5 = new JLabel();
        label5.setText("Antall senger");
        panel1.add(label5, new CellConstraints(5, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final NumberTextField numberTextField2 = new NumberTextField();
        nfBeds = numberTextField2;
        panel1.add(numberTextField2, new CellConstraints(7, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label6 = new JLabel();
        label6.setText("Avtalt pris");
        panel1.add(label6, new CellConstraints(5, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JScrollPane scrollPane1 = new JScrollPane();
        panel1.add(scrollPane1, new CellConstraints(1, 13, 7, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        final JTextArea textArea1 = new JTextArea();
        txtNote = textArea1;
        scrollPane1.setViewportView(textArea1);
        final VerifyNumberTextField verifyNumberTextField1 = new VerifyNumberTextField();
        txtAgreedPrice = verifyNumberTextField1;
        panel1.add(verifyNumberTextField1, new CellConstraints(7, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label7 = new JLabel();
        label7.setText("Standard");
        panel1.add(label7, new CellConstraints(1, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JTextField textField1 = new JTextField();
        txtStandard = textField1;
        panel1.add(textField1, new CellConstraints(3, 11, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label8 = new JLabel();
        label8.setText("Kanselleringsdato");
        panel1.add(label8, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final DateField dateField3 = new DateField();
        dfCancel = dateField3;
        panel1.add(dateField3, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow"));
        main.add(panel2, new CellConstraints(1, 3, 1, 1, CellConstraints.CENTER, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JButton button1 = new JButton();
        btnOK = button1;
        button1.setText("OK");
        panel2.add(button1, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JButton button2 = new JButton();
        btnCancel = button2;
        button2.setText("Avbryt");
        panel2.add(button2, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$()
    {
        return main;
    }
}
