/*
 * Saves the report chosen in a ReportSelector to a file the user picks, passing the show selected
 * in a ShowContainer. It recomputes its enabled state once at construction and again whenever the
 * selector fires an action or the show selection settles.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.ebillett.reports.Report;
import com.dx.ebillett.reports.ReportFileChooser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SaveReportAction extends GenericAction implements ListSelectionListener {
    private ReportSelector selector;
    private ShowContainer showContainer;

    public SaveReportAction(ReportSelector selector, ShowContainer showContainer) {
        super("Lagre", "Lagre Rapport", ImageLoader.loadImageIcon("dx", "save.gif"));
        this.selector = selector;
        this.showContainer = showContainer;
        showContainer.addListSelectionListener(this);
        selector.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        updateEnabled();
    }

    public void setReportSelector(ReportSelector selector) {
        this.selector = selector;
    }

    public void actionPerformed(ActionEvent e) {
        // Read on the event thread before the worker starts, so a later change of selection does
        // not affect this save.
        final Report rapport = selector.getReport();
        if (rapport != null) {
            new Thread(new Runnable() {
                public void run() {
                    LoadingPage.getInstance().showLoading("Genererer rapport");
                    try {
                        LoadingPage.getInstance().setText("Lagrer");
                        File file = ReportFileChooser.getFile(rapport.getSuffix());
                        // A null file means the chooser was cancelled; nothing is written.
                        if (file != null)
                            rapport.save(file, showContainer.getSelectedShow());
                    }
                    catch (Exception e1) {
                        MainFrame.showError(e1.getMessage(), "Feil under lagring", e1);
                    }
                    finally {
                        LoadingPage.getInstance().dispose();
                    }
                }
            }).start();
        }
    }

    public void valueChanged(ListSelectionEvent e) {
        // Intermediate events while the selection is still changing are ignored; only the final
        // selection updates the state.
        if (!e.getValueIsAdjusting()) {
            updateEnabled();
        }
    }

    private void updateEnabled() {
        // Needs at least one report and a selection, plus either a selected show or a report that
        // works without one; needsSelectShow is false while disconnected.
        setEnabled(selector.getNumberOfReports() > 0 &&
                selector.getSelectedObjects().length > 0 && (showContainer.getSelectedShowCount().length > 0 || !selector.needsSelectShow()));
    }
}
