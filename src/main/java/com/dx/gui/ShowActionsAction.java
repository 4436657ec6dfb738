/*
 * An action that lists keyboard shortcuts: it builds a fresh ActionTable in a scroll pane, adds a
 * toolbar with a print button, and shows both in a modal SimpleDialog. The inner print action
 * prints whatever table the last display created.
 */
package com.dx.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.print.PrinterException;
import java.text.MessageFormat;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ShowActionsAction extends GenericAction {

    /**
     * Replaced each time the action runs and read by PrintAction, so printing uses the table that
     * is currently shown.
     */
    private ActionTable table;

    public ShowActionsAction() {
        super ("Snarveier", "Vis tastaturkombinasjoner for snarveier");
    }

    public void actionPerformed(ActionEvent e) {
        table = new ActionTable();
        JScrollPane sp = new JScrollPane(table);
        sp.getViewport().setOpaque(true);
        sp.getViewport().setBackground(Color.white);
        JPanel content = new JPanel (new BorderLayout());
        DXToolbar toolbar = new DXToolbar();
        content.add (toolbar, BorderLayout.NORTH);
        toolbar.add(new PrintAction());
        content.add (sp, BorderLayout.CENTER);

        new SimpleDialog(content, "Snarveier", true, 500, 300).display();
    }

    private class PrintAction extends GenericAction {

        public PrintAction() {
            super("Skriv ut", "Skriv ut snarveir", ImageLoader.loadImageIcon("dx", "print.png"));
        }

        public void actionPerformed(ActionEvent e) {
            try {
                // Scales the table to the page width and adds a header and a footer; {0} in the
                // header is filled with the page number. The print dialog is shown, with no preset
                // attributes and non-interactive printing.
                table.print(JTable.PrintMode.FIT_WIDTH,
                        new MessageFormat("Side {0}"),
                        new MessageFormat("Dialog eXe"), true, null, false);
            } catch (PrinterException e1) {
                GuiUtil.showError(e1);
            }
        }
    }
}
