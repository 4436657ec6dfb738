/*
 * Exports tickets of the selected shows to a scanner file. On a background thread it builds an IN
 * list of show ids, checks that eligible tickets exist, writes the loaded entries sorted by id to
 * a file in the working directory and then opens ScannerDialog. The action is enabled only for an
 * authorized user with at least one show selected, recomputed when the show selection settles.
 * setShowTable must be called before any selection or action, since both read showContainer.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.SecureObject;
import com.dx.ebillett.models.ScannerEntry;
import com.dx.ebillett.scanner.ScannerDialog;
import com.dx.ebillett.scanner.ScannerExport;

import java.awt.event.ActionEvent;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ScannerAction extends GenericAction implements ListSelectionListener, SecureObject {
    ScannerExport connection = null;
    private ShowContainer showContainer;

    public ScannerAction() {
        super("Eksporter Scanner", "Eksporter til scanner", ImageLoader.loadImageIcon("dx", "SCANNER.png"), "control S", false);
        // Stays disabled until a show selection arrives through valueChanged.
        setEnabled(false);
    }

    public void setShowTable(ShowContainer table) {
        showContainer = table;
        table.addListSelectionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    LoadingPage.getInstance().showLoading("Generer scanner data");
                    StringBuffer values = new StringBuffer("(");
                    int[] selectedRows = showContainer.getSelectedShowCount();
                    for (int i = 0; i < selectedRows.length; i++) {
                        // The closing parenthesis is added after the last id, so shows 4 and 9
                        // give "(4,9)".
                        values.append(showContainer.getShowAt(selectedRows[i]).getShowID());
                        if (i < selectedRows.length - 1)
                            values.append(",");
                        else
                            values.append(")");

                    }                    
                    // The count uses only tickets with no status, a positive antall and pay_way
                    // 'C'; a zero count stops the export with a warning.
                    int count=Database.count(String.format("select count(*) from ixshow_tickets where show_id in %s and status is null and antall > 0 and pay_way = 'C'",values.toString()));
                    if (count == 0) {
                        JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), "Ingen eBilletter å eksportere til scanner. Overføring avbrytes", "Ingen eBilletter", JOptionPane.WARNING_MESSAGE);
                    }
                    else {
                        // The export query differs from the count: it takes any pay_way and
                        // excludes only status 'A', keeping tickets with no status; ifnull turns a
                        // missing used value into false.
                        List<ScannerEntry> scannerEntries = DataObject.load(ScannerEntry.class, "select ticket_id, id, ifnull(used, false) from ixshow_tickets where show_id in  " + values.toString() + "AND (status IS NULL OR status != 'A') and antall > 0");
                        // Sorted with getID's compareTo, so the file order follows that comparison
                        // rather than the query order.
                        Collections.sort(scannerEntries, new Comparator<ScannerEntry>() {
                            public int compare(ScannerEntry o1, ScannerEntry o2) {
                                return o1.getID().compareTo(o2.getID());
                            }
                        });
                        FileOutputStream out = new FileOutputStream(Util.getWorkingDirectory() + "\\ebillett.tck");
                        PrintStream output = new PrintStream(out);
                        for (int i = 0; i < scannerEntries.size(); i++) {
                            ScannerEntry scannerEntry = scannerEntries.get(i);
                            scannerEntry.println(output);
                        }
                        // Flushed and closed so the whole file is written before ScannerDialog is
                        // shown.
                        out.flush();
                        out.close();
                        LoadingPage.getInstance().setText("Eksporterer til scanner");
                        new ScannerDialog().showDialog();
                    }

                }
                catch (Exception e1) {
                    MainFrame.showError(e1.getMessage(), "Feil under generering", e1);
                }
                finally {
                    LoadingPage.getInstance().dispose();
                }
            }
        }).start();
    }

    public static void main(String[] args) {
        System.out.println("08891680".compareTo("00889173"));
        System.out.println(Long.valueOf(8891680L).compareTo(Long.valueOf(889173L)));
    }

    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting())
            setEnabled(Connection.isAuthorized(this) && showContainer.getSelectedShowCount().length > 0);
    }

    public int getAuthorizationLevel() {
        return 3;
    }

    public String getDescription() {
        return "export til scanner";
    }
}
