package com.dx.gui.proxies;

import com.dx.common.GuiUtil;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Exports the focused table to a semicolon separated file that Excel opens.
 */
public class ExportExcelAction extends ProxyAction {
    private ExportExcelProxy proxy;

    public ExportExcelAction() {
        super("Eksporter til Excel", "Eksporter tabellen til en fil som kan åpnes i Excel");
        // Stays disabled until a component carrying an ExportExcelProxy is focused.
        setEnabled(false);
        registerProxy(ExportExcelProxy.class);
    }

    @Override
    public void proxyComponentFocused(JComponent comp, Proxy proxy) {
        // Any other proxy type clears the target and disables the action.
        this.proxy = proxy instanceof ExportExcelProxy ? (ExportExcelProxy) proxy : null;
        setEnabled(this.proxy != null);
    }

    @Override
    public void reset() {
        proxy = null;
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The action can still be invoked while disabled, so a missing target is ignored.
        if (proxy == null) {
            return;
        }
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter("Semikolonseparert fil (*.csv)", "csv"));
        if (chooser.showSaveDialog(GuiUtil.getMainFrame()) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        // The check ignores case, so "DATA.CSV" is kept while "data" becomes "data.csv".
        if (!file.getName().toLowerCase().endsWith(".csv")) {
            file = new File(file.getParentFile(), file.getName() + ".csv");
        }
        try {
            proxy.export(file, ";");
        } catch (IOException ex) {
            // Only I/O errors are shown to the user; other exceptions propagate.
            GuiUtil.showError(ex);
        }
    }
}
