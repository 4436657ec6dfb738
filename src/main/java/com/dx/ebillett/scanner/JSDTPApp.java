/*
 * Shows a modal status dialog for a scanner export over a serial connection. The first successful
 * display() opens a SerialConnection, giving it this dialog, and shows a handshake message.
 * dispose() closes the connection on a background thread. The connection and error code are static
 * fields, shared by every instance. The status text field is handed out through getMsgComponent().
 */
package com.dx.ebillett.scanner;

import com.dx.ebillett.gui.MainFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class JSDTPApp extends JDialog {

    private static Properties props = new Properties();
    /**
     * Holds the last return value of openConnection(); a nonzero value means the open failed.
     */
    private static int error = 0;
    private static SerialConnection conn = null;
    private boolean bInitialized = false;
    public static final String HANDSHAKE_TEXT = "Venter på handshake...";

    public JSDTPApp() {
    	super(MainFrame.getMainFrame(), true);
    	initComponents();
    	
        // Center the window
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The fixed 410x150 window is centred on screen: on a 1920x1080 screen, x = (1920-410)/2 =
        // 755 and y = (1080-150)/2 = 465.
        setBounds((screenSize.width-410)/2,(screenSize.height-150)/2,410,150);
    }
   
    
    
    private void initComponents() {
        pnlMain = new JPanel();
        btnClose = new JButton();
        txtActivity = new JTextField();
        lblActivity = new JLabel();
        setTitle("Scanner Export");
        setFont(new Font("Dialog", Font.PLAIN, 10));
        setName("mainFrame");
        setResizable(false);
        // With no layout manager, each child is placed by the explicit setBounds calls below, in
        // fixed pixels.
        pnlMain.setLayout(null);

        pnlMain.setFont(new Font("Dialog", Font.PLAIN, 11));
        pnlMain.setPreferredSize(new Dimension(75, 25));
        btnClose.setMnemonic('C');
        btnClose.setText("Lukk");
        btnClose.setMargin(new Insets(2, 2, 2, 2));
        btnClose.setMaximumSize(new Dimension(75, 25));
        btnClose.setMinimumSize(new Dimension(75, 25));
        btnClose.setPreferredSize(new Dimension(75, 25));
        btnClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCloseActionPerformed(evt);
            }
        });

        pnlMain.add(btnClose);
        btnClose.setBounds(310, 55, 75, 25);

        txtActivity.setEditable(false);
        txtActivity.setFont(new Font("Dialog", Font.PLAIN, 11));
        pnlMain.add(txtActivity);
        txtActivity.setBounds(110, 18, 275, 21);

        lblActivity.setFont(new Font("Dialog", Font.BOLD, 11));
        lblActivity.setText("Status: ");
        pnlMain.add(lblActivity);
        lblActivity.setBounds(15, 20, 87, 15);

        getContentPane().add(pnlMain, BorderLayout.CENTER);
	}

    private void btnCloseActionPerformed(ActionEvent evt) {
        dispose();
    }
    
   
    
    /**
     * If openConnection() returns nonzero, the method returns without showing the dialog and
     * leaves bInitialized false. The next display() then tries to open a new connection.
     */
    public void display() {
        if (!bInitialized) {
			// start the serial connection
			conn = new SerialConnection(this);
			if ( (error = conn.openConnection()) != 0 ) {
				return;
			}
			bInitialized = true;
			txtActivity.setText(HANDSHAKE_TEXT);
	    }
    	
        // The dialog is modal, so this call returns only after the dialog is hidden or disposed.
        setVisible(true);

    }

    public JTextField getMsgComponent() {
        return txtActivity;
    }

    public void dispose() {
    	File aToken = new File("ebillett.tck");
		if (conn != null) {
			// A final local keeps a reference to this connection for the close thread after the
			// static field is cleared.
			final SerialConnection closing = conn;
			// Cleared before the close starts, so a later display() keeps its own connection.
			conn = null;
			// The close runs on its own thread, so dispose() and the GUI thread do not wait for
			// the serial port to close.
			new Thread(new Runnable(){
				public void run() {
				closing.closeConnection();
				}
			}).start();
		}
		super.dispose();
    }

    private JButton btnClose;
    private JLabel lblActivity;
	private JPanel pnlMain;
    private JTextField txtActivity;
}
