/*
 * A dialog owned by the main frame that wraps a given component with OK and Cancel buttons. It can
 * be modal or not. The size passed to the constructor is applied when display() centers and shows
 * it.
 */
package com.dx.gui;

import com.dx.common.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class SimpleDialog extends JDialog implements ActionListener {

    private JButton btnOK;
    private JButton btnCancel;
    /**
     * Stored and applied in display(), so the dialog takes this fixed size instead of being
     * packed.
     */
    private int width;
    private int height;

    public SimpleDialog(Component component, String title, boolean modal, int width, int height) throws HeadlessException {
        super(GuiUtil.getMainFrame(), title, modal);

        this.width = width;
        this.height = height;
        Container content = this.getContentPane();
        content.setLayout (new BorderLayout());
        content.add (component, BorderLayout.CENTER);

        JPanel pnlButtons = new JPanel (new FlowLayout (FlowLayout.RIGHT));
        btnOK = new JButton ("OK");
        btnCancel = new JButton ("Avbryt");
        pnlButtons.add (this.btnOK);
        pnlButtons.add (this.btnCancel);
        btnOK.addActionListener (this);
        btnCancel.addActionListener (this);
        content.add (pnlButtons, BorderLayout.SOUTH);
    }

    public void display() {
        this.setSize(width, height);
        GuiUtil.center(this);
        setVisible(true);
    }

    /**
     * Both buttons only close the dialog; which one was pressed is not recorded.
     */
    public void actionPerformed(ActionEvent e) {
        this.dispose();
    }
}
