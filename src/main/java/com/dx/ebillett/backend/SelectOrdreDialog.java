package com.dx.ebillett.backend;

import com.dx.common.GuiUtil;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.gui.MainFrame;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Modal picker for an order; getOrdre shows it and returns the choice, or null on cancel.
 */
public class SelectOrdreDialog extends JDialog implements ActionListener {
    private JButton btnOK;
    private JButton btnCancel;
    private OrdreTable table;
    private Ordre ordre = null;

    public SelectOrdreDialog() throws HeadlessException {
        super(MainFrame.getMainFrame(), "Velg ordre", true);
        init();
    }

    /**
     * Use this constructor from another dialog, so the picker is owned by that dialog.
     */
    public SelectOrdreDialog(JDialog dialog) throws HeadlessException {
        super(dialog, "Velg ordre", true);
        init();
    }

    private void init() {
        // viewOnly: a double click picks the order instead of opening the order editor.
        table = new OrdreTable(true);
        // A double click in the table arrives here as an action event, with the table as its
        // source.
        table.setActionListener(this);
        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        content.add(table, BorderLayout.CENTER);
        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        btnOK = new JButton("Velg");
        btnCancel = new JButton("Avbryt");
        pnlButtons.add(btnOK);
        pnlButtons.add(btnCancel);
        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);
        content.add(pnlButtons, BorderLayout.SOUTH);
    }

    public void actionPerformed(ActionEvent e) {
        // Velg and a double click in the table both take the selected order.
        if (e.getSource() != btnCancel)
            ordre = table.getSelectedOrdre();
        // The table is cleaned up on both Velg and Avbryt, before the dialog goes away.
        table.cleanup();
        dispose();
    }

    public Ordre getOrdre() {
        pack();
        GuiUtil.center(this);
        setVisible(true);
        // Null when Avbryt was pressed or no row was selected.
        return ordre;
    }
}
