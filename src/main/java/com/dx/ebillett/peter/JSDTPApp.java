/*
 * A small Swing window that loads serial-port settings into a shared Properties object, either
 * from a file named on the command line or from built-in defaults. The first time the window is
 * activated it builds a SerialConnection from those settings and the activity text field, then
 * opens it. If that open returns a nonzero code, the process exits with that code. After that, the
 * Start/Stop button closes or reopens the connection, and the Close button and the Exit menu item
 * end the process.
 */
package com.dx.ebillett.peter;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JOptionPane;

public class JSDTPApp extends javax.swing.JFrame {

    /**
     * Set by main before the constructor runs, and assigned the same value again in the
     * constructor; null or empty selects the built-in defaults in readProps.
     */
    private static String strPropFile=null;
    /**
     * Static and shared. readProps fills it once per construction, and formWindowActivated later
     * hands it to SerialConnection.
     */
    private static Properties	props=new Properties();
    /**
     * Holds the code returned by the first openConnection call; a nonzero value becomes the
     * process exit status.
     */
    private static int	 error=0;
    private static SerialConnection	conn=null;
    /**
     * Guards formWindowActivated, which fires every time the frame regains focus, so that only one
     * connection is created and opened automatically.
     */
    private boolean bInitialized=false;
    
    /** Creates new form JSDTPApp */
    public JSDTPApp(String strProps) {
        strPropFile=strProps;
        initComponents();
        // readProps may end the JVM with status 1 or 2 before the window is ever shown.
        readProps();
    }
    
    private void readProps()
    {
    	if (strPropFile ==null || strPropFile.length()<=0)
    	{
    		Properties sysProps = System.getProperties();
    		// retrieve system properties
    		String osName = sysProps.getProperty("os.name");
    		// Only platforms whose os.name begins with "Windows" get a default port; any other
    		// platform shows an error dialog and exits with status 2, so the defaults below are
    		// only reached on Windows.
    		if (osName.startsWith("Windows"))
    		{
    			props.put("CommPort", "COM2");
    		}
    		else
     		{
    			// Set default for other platforms here but for now abort
    			JOptionPane.showMessageDialog(this,"Unsupported OS","Info",JOptionPane.ERROR_MESSAGE);
    			System.exit(2);
    		}
    		props.put("BaudRate", "115200");
    		props.put("IndataFile", "ebillett.tck");

    	}
    	else
    	{
			FileInputStream fis=null;
			// FileNotFoundException is a subclass of IOException, so its handler must come first
			// to give the distinct message and exit status 1; any other read failure exits with 2.
			try{
				fis=new FileInputStream(strPropFile);
				props.load(fis);
				fis.close();
			}
			catch (FileNotFoundException e) {
				JOptionPane.showMessageDialog(this,"The configuration file could not be found. The application quits","Info",JOptionPane.ERROR_MESSAGE);
				System.exit(1);
			}
			catch (IOException e) {
				JOptionPane.showMessageDialog(this,"Error reading configuration. The application quits","Info",JOptionPane.ERROR_MESSAGE);
				System.exit(2);
			}
    	}
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        pnlMain = new javax.swing.JPanel();
        btnStartStop = new javax.swing.JButton();
        btnClose = new javax.swing.JButton();
        txtActivity = new javax.swing.JTextField();
        lblActivity = new javax.swing.JLabel();
        menuBar = new javax.swing.JMenuBar();
        fileMenu = new javax.swing.JMenu();
        exitMenuItem = new javax.swing.JMenuItem();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Ticket file downloader");
        setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        setName("mainFrame");
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowActivated(java.awt.event.WindowEvent evt) {
                formWindowActivated(evt);
            }
        });

        // With no layout manager, each component appears only where its setBounds call places it,
        // in pixels.
        pnlMain.setLayout(null);

        pnlMain.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        pnlMain.setPreferredSize(new java.awt.Dimension(75, 25));
        btnStartStop.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        btnStartStop.setIcon(new javax.swing.ImageIcon("D:\\Mina projekt\\JFetcher\\src\\jfetcher\\Start.gif"));
        btnStartStop.setMnemonic('S');
        btnStartStop.setText("Start");
        btnStartStop.setMargin(new java.awt.Insets(2, 2, 2, 2));
        btnStartStop.setPreferredSize(new java.awt.Dimension(75, 25));
        btnStartStop.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnStartStopActionPerformed(evt);
            }
        });

        pnlMain.add(btnStartStop);
        btnStartStop.setBounds(15, 55, 75, 25);

        btnClose.setIcon(new javax.swing.ImageIcon("D:\\Mina projekt\\JFetcher\\src\\jfetcher\\dooropen.gif"));
        btnClose.setMnemonic('C');
        btnClose.setText("Close");
        btnClose.setMargin(new java.awt.Insets(2, 2, 2, 2));
        btnClose.setMaximumSize(new java.awt.Dimension(75, 25));
        btnClose.setMinimumSize(new java.awt.Dimension(75, 25));
        btnClose.setPreferredSize(new java.awt.Dimension(75, 25));
        btnClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCloseActionPerformed(evt);
            }
        });

        pnlMain.add(btnClose);
        btnClose.setBounds(310, 55, 75, 25);

        txtActivity.setEditable(false);
        txtActivity.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        pnlMain.add(txtActivity);
        txtActivity.setBounds(110, 18, 275, 21);

        lblActivity.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        lblActivity.setText("Current activity:");
        pnlMain.add(lblActivity);
        lblActivity.setBounds(15, 20, 87, 15);

        getContentPane().add(pnlMain, java.awt.BorderLayout.CENTER);

        menuBar.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        fileMenu.setText("File");
        exitMenuItem.setText("Exit");
        exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitMenuItemActionPerformed(evt);
            }
        });

        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        setJMenuBar(menuBar);

        java.awt.Toolkit toolkit = java.awt.Toolkit.getDefaultToolkit();
        java.awt.Dimension screenSize = toolkit.getScreenSize();
        // Centres a fixed 410x150 frame. For example, a 1024x768 screen gives x=(1024-410)/2=307
        // and y=(768-150)/2=309.
        setBounds((screenSize.width-410)/2, (screenSize.height-150)/2, 410, 150);
    }//GEN-END:initComponents

    /**
     * conn stays null until the first window activation, so a click before then does nothing. The
     * current isOpen state picks the branch, and unlike at startup, the return value of
     * openConnection is not checked here.
     */
    private void btnStartStopActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnStartStopActionPerformed
        if (conn==null)
        	return;
        if (conn.isOpen())
        {
        	conn.closeConnection();
        	btnStartStop.setText("Start");
        	txtActivity.setText("Communications stopped");
        }
        else
        {
        	conn.openConnection();
        	btnStartStop.setText("Stop");
        	txtActivity.setText("Waiting for handshake...");
        }
}//GEN-LAST:event_btnStartStopActionPerformed

    private void btnCloseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCloseActionPerformed
        System.exit(0);
}//GEN-LAST:event_btnCloseActionPerformed

    private void formWindowActivated(WindowEvent evt) {//GEN-FIRST:event_formWindowActivated
		if (!bInitialized) {
			// The activity text field is passed in alongside the settings, and the label text set
			// below is replaced on each toggle of the button.
			conn = new SerialConnection(props, txtActivity);

			// The assignment inside the condition stores the open result in the static error
			// field, which then serves as the exit status.
			if ((error = conn.openConnection()) != 0) {
				System.exit(error);
			}
			// Set only after a successful open, since a failed open has already exited the
			// process.
			bInitialized = true;
			txtActivity.setText("Waiting for handshake...");
			btnStartStop.setText("Stop");
		}
}//GEN-LAST:event_formWindowActivated

    private void exitMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_exitMenuItemActionPerformed
        System.exit(0);
}//GEN-LAST:event_exitMenuItemActionPerformed
    
    /**
    * @param args the command line arguments
    */
    public static void main (String args[]) {
        // Only exactly one argument that names an existing file is used. Any other argument count,
        // or a missing file, leaves strPropFile null, so the defaults apply instead of the
        // file-not-found exit in readProps.
        if (args.length == 1) {
            File propFile = new File(args[0]);
            if (propFile.exists()) {
                strPropFile = args[0];
            }
        }
        // The frame is built and shown on the event dispatch thread, so readProps and its dialogs
        // also run there.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new JSDTPApp(strPropFile).setVisible(true);
            }
        });
    }
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnClose;
    private javax.swing.JButton btnStartStop;
    private javax.swing.JMenuItem exitMenuItem;
    private javax.swing.JMenu fileMenu;
    private javax.swing.JLabel lblActivity;
    private javax.swing.JPanel pnlMain;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JTextField txtActivity;
    // End of variables declaration//GEN-END:variables
    
}
