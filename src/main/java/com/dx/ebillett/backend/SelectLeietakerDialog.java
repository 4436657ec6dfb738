/*
 * Modal picker for a Leietaker. It holds a LeietakerTable inside a toolbar panel with actions to
 * create and edit entries, plus Velg and Avbryt buttons. getLeietaker shows the dialog, blocks
 * until it is disposed, then returns the chosen entry, or null after Avbryt.
 */
package com.dx.ebillett.backend;

import com.dx.common.GuiUtil;
import com.dx.ebillett.backend.actions.EditLeietakerAction;
import com.dx.ebillett.backend.actions.NyLeietakerAction;
import com.dx.ebillett.gui.MainFrame;
import com.dx.gui.ToolbarPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class SelectLeietakerDialog extends JDialog implements ActionListener {
    private JButton btnOK;
    private JButton btnCancel;
    private LeietakerTable table;
    /**
     * Stays null unless an event not coming from Avbryt arrives before the dialog closes.
     */
    private com.dx.ebillett.backend.models.Leietaker leietaker = null;
        

    public SelectLeietakerDialog () throws HeadlessException {
        super (MainFrame.getMainFrame(), "Velg leietaker", true);
        init();
    }
    
    public SelectLeietakerDialog (JDialog dialog) throws HeadlessException {
        super (dialog, "Velg leietaker", true);
        init();
    }
    
    /**
     * Shared by both constructors. The table reports its events to the same actionPerformed as the
     * buttons.
     */
    private void init () {
        table = new LeietakerTable();
        table.setActionListener(this);
        ToolbarPanel toolbarPanel = new ToolbarPanel (table);
        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        content.add(toolbarPanel, BorderLayout.CENTER);
        NyLeietakerAction nyAction = new NyLeietakerAction();
        nyAction.setParent(this);
        toolbarPanel.add(nyAction);
        EditLeietakerAction editAction = new EditLeietakerAction();
        editAction.setParent(this);
        toolbarPanel.add(editAction);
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
        // Any event not from the cancel button (e.g. activation in the table) selects the row
        if (e.getSource() == btnOK || e.getSource() != btnCancel)
            leietaker = table.getSelectedLeietaker();

        // Every path closes the dialog, so one activation in the table both selects the row and
        // closes.
        dispose();
    }
    
    /**
     * This method shows the dialog rather than just reading a field. Being modal, setVisible
     * returns only after dispose, so the field has been set or left unchanged by then. Calling it
     * again reopens the dialog and keeps the earlier choice unless a new one replaces it.
     */
    public com.dx.ebillett.backend.models.Leietaker getLeietaker () {
        pack();
        GuiUtil.center(this);
        setVisible(true);
        return leietaker;
    }

    public LeietakerTable getTable () {
        return table;
    }


}
