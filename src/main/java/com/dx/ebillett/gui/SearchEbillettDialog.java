package com.dx.ebillett.gui;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.SearchEbillettResult;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Ebreceipt;
import com.dx.ebillett.models.Ticket;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class SearchEbillettDialog extends JDialog implements ActionListener {
    private JPanel mainPanel;
    private JTextField txtCCFirst;
    private JTextField txtCCLast;
    private JTextField txtBillettID;
    private JButton btnCancel;
    private JButton btnSearch;

    private JTextField txtEpost;
    private JScrollPane scrollPane;
    private JCheckBox chkHistory;
    private SearchEbillettResult view;

    public SearchEbillettDialog() throws HeadlessException {
        super(GuiUtil.getMainFrame(), "Søk etter billetter", true);
        $$$setupUI$$$();
        btnCancel.addActionListener(this);
        btnSearch.addActionListener(this);

        scrollPane.getViewport().setOpaque(true);
        scrollPane.getViewport().setBackground(Color.white);
        view = new SearchEbillettResult();
        scrollPane.getViewport().setView(view);
        getRootPane().setDefaultButton(btnSearch);

        
        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        content.add(mainPanel, BorderLayout.CENTER);
    }

    public void display() {
        setSize(640, 480);
        GuiUtil.center(this);
        setVisible(true);
    }


    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnSearch) {
            search();
        } else {
            dispose();
        }
    }

    private void search() {
        try {
            // Query parameters, in the order of the placeholders in the statement
            List<Object> params = new ArrayList<Object>();
            params.add(txtCCFirst.getText() + "%" + txtCCLast.getText());
            String sql = "select * from ebreceipt where c_no like ? and ebillett_nr like '%" + (txtBillettID.getText().length() == 0 ? "%'" : TextUtil.format(Long.valueOf(txtBillettID.getText()), '0', 8) + "*%'")
                    + (txtEpost.getText().length() > 0 ? " and mailadr like ?" : "") + " and partner_id = ? " +
                    (chkHistory.isSelected() ? "" : "and t_status = 23 and fdato >= date(now())") ;
            if (txtEpost.getText().length() > 0) {
                params.add("%" + txtEpost.getText() + "%");
            }
            params.add(Connection.getInstance().getPartner().getPartnerID());
            List<Ebreceipt> result = DataObject.load(Ebreceipt.class,
                    sql,
                    params.toArray());
            if (result.size() == 0 && txtBillettID.getText().length() > 0) {
                List<Ticket> tickets = DataObject.load(Ticket.class,
                        "select ixshow.sal as sal, ixshow.tittel as tittel, ixshow.heading as partner, Sete.number as sete, Sete.id as seat_id, Sete.description as sdesc, i1.status, ixshow.salversjon_id, Seatgroup.name as gruppe, if(dxweb_user_1.id is null, ixusers.username, concat(dxweb_user_1.firstname, ' ', dxweb_user_1.lastname)) as user, if(dxweb_user_2.id is null, ixusers2.username, concat(dxweb_user_2.firstname, ' ', dxweb_user_2.lastname)) as annulled_by, i1.date_time_sold as solgt, ixshow.dato as dato, reservasjon.res_nr, ixshow.kl as kl, ebreceipt.id as ebreceiptid, i1.antall as antall, ixshow_prices.text as kategori, i1.times_printed as times_printed, i1.price, i1.id, i1.ticket_id as bid, i1.c_no as cc, ebreceipt.mailadr as epost, i1.used as used, i1.used_date_time as used_date_time, i2.date_time_sold as annulled_date_time, i1.used_by as used_by, i1.person_id from (((((((ixshow_tickets i1 left join ebreceipt on i1.ebreceipt_id = ebreceipt.id) left join ixusers on i1.user_id = ixusers.user_id) left join Sete on i1.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join ixshow_tickets i2 on i1.ref_id = i2.id) left join ixusers as ixusers2 on i2.user_id = ixusers2.user_id) left join reservasjon_detaljer on i1.reservasjon_detail_id = reservasjon_detaljer.id) left join reservasjon on reservasjon_detaljer.reservasjon_id = reservasjon.id left join dxweb.user dxweb_user_1 on i1.user_id = dxweb_user_1.id left join dxweb.user dxweb_user_2 on i2.user_id = dxweb_user_2.id, ixshow, ixshow_prices where i1.show_id = ixshow.frs_id and i1.price_id = ixshow_prices.price_id and i1.antall > 0 and i1.ticket_id = ?",
                        new Object[]{Long.valueOf(txtBillettID.getText())});
                view.showTickets(tickets);

            } else {
                view.showReceipts(result);
            }

        } catch (DatabaseException e) {
            MainFrame.showError(e);
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this, "Ugyldig billett ID", "Feil", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayoutManager(5, 5, new Insets(3, 3, 3, 3), -1, -1, false, false));
        final JLabel ccLabel;
        ccLabel = new JLabel();
        ccLabel.setText("Kredittkortnummer");
        mainPanel.add(ccLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel ccFirstLabel;
        ccFirstLabel = new JLabel();
        ccFirstLabel.setText("6 første siffer");
        mainPanel.add(ccFirstLabel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        txtCCFirst = new JTextField();
        mainPanel.add(txtCCFirst, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel ccLastLabel;
        ccLastLabel = new JLabel();
        ccLastLabel.setText("4 siste siffer");
        mainPanel.add(ccLastLabel, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        txtCCLast = new JTextField();
        mainPanel.add(txtCCLast, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        txtBillettID = new JTextField();
        mainPanel.add(txtBillettID, new GridConstraints(2, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JPanel buttonPanel;
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridBagLayout());
        mainPanel.add(buttonPanel, new GridConstraints(4, 0, 1, 5, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        btnCancel = new JButton();
        btnCancel.setText("Lukk");
        final GridBagConstraints cancelConstraints;
        cancelConstraints = new GridBagConstraints();
        cancelConstraints.gridx = 0;
        cancelConstraints.gridy = 0;
        cancelConstraints.anchor = GridBagConstraints.EAST;
        buttonPanel.add(btnCancel, cancelConstraints);
        scrollPane = new JScrollPane();
        mainPanel.add(scrollPane, new GridConstraints(3, 0, 1, 5, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        btnSearch = new JButton();
        btnSearch.setText("Søk");
        mainPanel.add(btnSearch, new GridConstraints(2, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel billettIdLabel;
        billettIdLabel = new JLabel();
        billettIdLabel.setText("Billett ID");
        mainPanel.add(billettIdLabel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        txtEpost = new JTextField();
        mainPanel.add(txtEpost, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel epostLabel;
        epostLabel = new JLabel();
        epostLabel.setText("E-post");
        mainPanel.add(epostLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        chkHistory = new JCheckBox();
        chkHistory.setText("Historiske salg");
        mainPanel.add(chkHistory, new GridConstraints(1, 3, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
