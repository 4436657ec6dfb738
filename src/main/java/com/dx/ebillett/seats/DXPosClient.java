package com.dx.ebillett.seats;

import com.dx.common.ExceptionHandler;
import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.ebillett.models.Payment;
import com.dx.ebillett.models.SaleTransaction;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.gui.DocumentChangeAdapter;
import com.dx.gui.NumberTextField;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;

@SuppressWarnings({"ALL"})
public class DXPosClient extends JDialog implements Runnable, ActionListener {

    static {
        GuiUtil.disableEscape(DXPosClient.class);
    }

    private SaleTransaction transaction;
    private Payment cashPayment;
    private int status = 0;
    private int amount;
    private long id;
    private JLabel lblMessage;
    private JPanel main;
    private JButton btnOK;
    private JButton btnCancel;
    private JTextField txtAmount;
    private JTextField txtTotalAmount;
    private NumberTextField txtExtra;
    private JEditorPane txtInfo;
    private boolean cancel = false;

    public DXPosClient(SaleTransaction transaction, double amount, long id) {
        super(GuiUtil.getMainFrame(), "Belaster bankkort", true);
        this.transaction = transaction;
        $$$setupUI$$$();
        txtExtra.setText("0");

        txtExtra.getDocument().addDocumentListener(new DocumentChangeAdapter() {
            @Override
            public void documentChanged(DocumentEvent e) {
                updateTotalAmount();
            }
        });

        txtAmount.setText(String.format("%d,-", (int) amount));

        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        this.id = id;
        this.amount = (int) (amount * 100);
        updateTotalAmount();
        main.setBorder(new EmptyBorder(4, 4, 4, 4));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(main, BorderLayout.CENTER);
        btnCancel.addActionListener(this);
        btnOK.addActionListener(this);

        txtExtra.setHorizontalAlignment(JTextField.RIGHT);
        txtInfo.setOpaque(false);
        txtInfo.setText("<html><body>Klar til betaling. Legg inn eventuelt ekstra beløp for kontantuttak. Trykk deretter \"Utfør betaling\" for å belaste bankkort</body></html>");
        getRootPane().setDefaultButton(btnOK);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                txtExtra.requestFocusInWindow();
                txtExtra.selectAll();
            }
        });
    }

    private void updateTotalAmount() {
        int total = getTotalAmount();
        txtTotalAmount.setText(String.format("%d,-", total));
    }

    private int getTotalAmount() {
        Number value = txtExtra.getValue();
        if (value == null) {
            value = 0;
        }
        return amount / 100 + value.intValue();
    }

    private boolean extraPayment() {
        Number value = txtExtra.getValue();
        return value != null && value.intValue() > 0;
    }

    private int getExtra() {
        Number value = txtExtra.getValue();
        return value == null ? 0 : value.intValue();
    }

    public void run() {
        try {
            DXPosInterface dxPosLib = DXPosLib.getInstance();
            while (dxPosLib.dxPosGetInitFinished() != 1) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // ignore
                }
            }

            int initError = dxPosLib.dxPosGetInitError();
            if (initError != 0) {
                GuiUtil.showError(this, new Throwable(String.format("init got error (%d)", initError)));
                status = DXPosLib.RESULT_FAIL;
                dispose();
                return;
            }

            if (extraPayment()) {
                cashPayment = DataObject.create(Payment.class, transaction, Payment.PaymentMethod.CASH, getExtra() * -1d);
            }

            dxPosLib.dxPosPurchase(amount, 0, getExtra() * 100, String.valueOf(transaction.getID()), 0);

            while (true) {
                int result;
                synchronized (this) {
                    String status = DXPosLib.getStatus();
                    if (status.length() > 0) {
                        setMessage(status);
                    }
                    result = dxPosLib.dxPosGetCompleted();

                    switch (result) {
                        case DXPosLib.RESULT_SIGNATURE:
                            String receiptData = DXPosLib.getReceiptData();
                            Properties props = TextUtil.parseValues(receiptData);

                            try {
                                PrinterManager.getInstance().getPrinter().print(
                                        Arrays.asList(new BankReceipt("K1",
                                                props.getProperty("signature1"), props.getProperty("signature2"), amount)));
                            } catch (Exception e) {
                                GuiUtil.showError(e);
                                cancel();
                            }
                            break;
                        case DXPosLib.RESULT_FAIL:
                            this.status = cancel ? DXPosLib.RESULT_CANCEL : result;
                            dispose();
                            break;
                        case DXPosLib.RESULT_SUCCESS:
                            receiptData = DXPosLib.getReceiptData();
                            props = TextUtil.parseValues(receiptData);
                            try {
                                PrinterManager.getInstance().getPrinter().print(
                                        Arrays.asList(new BankReceipt("K2",
                                                props.getProperty("signature1"), props.getProperty("signature2"), amount)));
                            } catch (Exception e) {
                                GuiUtil.showError(e);
                            }
                            this.status = result;
                            dispose();
                            break;
                        default:
                            break;
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                if (result != DXPosLib.RESULT_PROCESSING && result != DXPosLib.RESULT_SIGNATURE) {
                    status = dxPosLib.dxPosGetCompleted();
                    break;
                }
            }
        } catch (Exception e) {
            GuiUtil.showError(e);
            status = DXPosLib.RESULT_FAIL;
        } finally {
            dispose();
        }
    }

    public Payment getCashPayment() {
        return cashPayment;
    }

    public void dispose() {
        super.dispose();
        synchronized (this) {
            notifyAll();
        }
    }

    private void setMessage(String status) {
        lblMessage.setText(status);
        getContentPane().invalidate();
        getContentPane().repaint();
    }

    public int display() throws InterruptedException {
        setSize(420, 200);
        GuiUtil.center(this);
        setVisible(true);
        return status;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnOK) {
            btnOK.setEnabled(false);
            new Thread(this).start();
        } else {
            if (btnOK.isEnabled()) {
                status = DXPosLib.RESULT_CANCEL;
                dispose();
            } else {
                cancel();
            }
        }
    }

    private void cancel() {
        btnCancel.setEnabled(false);
        synchronized (this) {
            try {
                DXPosLib.getInstance().dxPosCancel();
                cancel = true;
            } catch (DXPosException e1) {
                ExceptionHandler.handle(e1);
            }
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
        this.main = new JPanel();
        main.setLayout(new FormLayout("fill:d:grow", "center:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        final JPanel pnlPayment = new JPanel();
        pnlPayment.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:100px:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:26px:noGrow"));
        main.add(pnlPayment, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.TOP, new Insets(0, 0, 0, 0)));
        pnlPayment.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Betaling", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel lblAmount = new JLabel();
        lblAmount.setText("Beløp");
        pnlPayment.add(lblAmount, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        this.txtAmount = new JTextField();
        txtAmount.setEditable(false);
        txtAmount.setHorizontalAlignment(JTextField.RIGHT);
        pnlPayment.add(txtAmount, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblExtra = new JLabel();
        lblExtra.setText("Ekstra");
        pnlPayment.add(lblExtra, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblTotalAmount = new JLabel();
        lblTotalAmount.setText("Totalt");
        pnlPayment.add(lblTotalAmount, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        this.txtTotalAmount = new JTextField();
        txtTotalAmount.setEditable(false);
        txtTotalAmount.setHorizontalAlignment(JTextField.RIGHT);
        txtTotalAmount.setText("");
        pnlPayment.add(txtTotalAmount, new CellConstraints(3, 5, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        this.lblMessage = new JLabel();
        Font lblMessageFont = this.$$$getFont$$$(null, -1, 16, lblMessage.getFont());
        if (lblMessageFont != null) lblMessage.setFont(lblMessageFont);
        lblMessage.setText("Klar for betaling");
        pnlPayment.add(lblMessage, new CellConstraints(1, 7, 5, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        this.txtInfo = new JEditorPane();
        txtInfo.setContentType("text/html");
        txtInfo.setEditable(false);
        pnlPayment.add(txtInfo, new CellConstraints(5, 1, 1, 6, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        this.txtExtra = new NumberTextField();
        pnlPayment.add(txtExtra, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel pnlButtons = new JPanel();
        pnlButtons.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow"));
        main.add(pnlButtons, new CellConstraints(1, 3, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        this.btnOK = new JButton();
        btnOK.setText("Utfør betaling");
        pnlButtons.add(btnOK, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        this.btnCancel = new JButton();
        btnCancel.setText("Avbryt");
        pnlButtons.add(btnCancel, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return this.main;
    }

    /**
     * @noinspection ALL
     */
    private Font $$$getFont$$$(String fontName, int style, int size, Font currentFont) {
        if (currentFont == null) return null;
        String resultName;
        if (fontName == null) {
            resultName = currentFont.getName();
        } else {
            Font testFont = new Font(fontName, Font.PLAIN, 10);
            if (testFont.canDisplay('a') && testFont.canDisplay('1')) {
                resultName = fontName;
            } else {
                resultName = currentFont.getName();
            }
        }
        return new Font(resultName, style >= 0 ? style : currentFont.getStyle(), size >= 0 ? size : currentFont.getSize());
    }

}
