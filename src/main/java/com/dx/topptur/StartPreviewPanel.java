/*
 * Shows the first and last names of recently added tickets in a two-column table without a header,
 * under a bold label that shows how many punch cards have been handed out out of the total.
 * Tickets passed to add go into the Model, which empties itself when more than five seconds have
 * passed since the previous add, so the table shows only the latest burst of tickets.
 * updateCounters rewrites the label from a UsageCounter.
 */
package com.dx.topptur;

import com.dx.common.GuiUtil;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class StartPreviewPanel extends JPanel {
    private Model model;
    private DXTable table;
    private JLabel label;
    /**
     * Filled with the used count first and the total second; the label starts at 0 and 0.
     */
    private String format = "%d av %d klippekort levert ut";

    public StartPreviewPanel() {
        super(new BorderLayout());
        model = new Model();
        table = new DXTable(model);
        table.setShowHeader(false);
        GuiUtil.configureLargeComponent(table);
        JScrollPane scrollPane = new JScrollPane(table);

        table.configureColumn(0, "", 200);
        table.configureColumn(1, "", 200);

        add(scrollPane, BorderLayout.CENTER);
        label = new JLabel(String.format(format, 0, 0));
        label.setBorder(new EmptyBorder(2, 3, 3, 2));
        GuiUtil.configureLargeComponent(label);

        scrollPane.getViewport().setOpaque(true);
        scrollPane.getViewport().setBackground(Color.white);

        table.setRowHeight(22);

        label.setFont(label.getFont().deriveFont(Font.BOLD));
        add(label, BorderLayout.NORTH);
    }

    public void add(RegistrationTicket ticket) {
        model.add(ticket);
    }

    private class Model extends DXAbstractTableModel<RegistrationTicket> {
        private long lastUpdateTimestamp = 0;

        public int getColumnCount() {
            return 2;
        }

        public int add(RegistrationTicket value) {
            long now = System.currentTimeMillis();
            // Tickets added at 0 ms and 3000 ms stay together, but one added at 9000 ms is 6000 ms
            // after the last update, so the list is cleared first; the starting timestamp of 0
            // makes the first add clear an already empty list.
            if (now - lastUpdateTimestamp > 5000) {
                clear();
            }

            lastUpdateTimestamp = now;
            return super.add(value);
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            RegistrationTicket ticket = data.get(rowIndex);

            switch (columnIndex) {
                case 0:
                    return ticket.getFornavn();
                case 1:
                    return ticket.getEtternavn();
            }
            return null;
        }
    }

    public void updateCounters(UsageCounter usageCounter) {
        label.setText(String.format(format, usageCounter.getUsed(), usageCounter.getTotalt()));
    }
}
