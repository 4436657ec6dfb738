/*
 * Logs in from the username and password fields on a new thread, unless a connection is already
 * being made or is open. The fields must be supplied through the setters before the action first
 * fires. Connection events switch the action off on connect and on again on disconnect. A failed
 * login clears the password field and shows the error.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionException;
import com.dx.ebillett.connection.ConnectionListener;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class LoginAction extends GenericAction implements ConnectionListener {
    
    
    private JTextField txtUsername;
    private JPasswordField txtPassword;

    public LoginAction() {
        super("Koble til", "Koble til ebillett", null, "ENTER");
        
        Connection.getInstance().addConnectionListener(this);
        
    }
    
    /**
     * Prints the keystroke for a bare Enter key.
     */
    public static void main(String[] args) {
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        System.out.println(stroke.toString());
    }

    public void setTxtUsername(JTextField txtUsername) {
        this.txtUsername = txtUsername;
    }
    
    public void setTxtPassword(JPasswordField txtPassword) {
        this.txtPassword = txtPassword;
    }
    
    public void actionPerformed(ActionEvent e) {
        // Prevents a second login attempt while one is running or a connection is already open.
        if (!Connection.getInstance().isConnecting() && !Connection.getInstance().isConnected()) {
            
            Runnable runnable = new Runnable() {
                public void run() {
                    try {
                        // The password character array is turned into a String for the login call.
                        Connection.getInstance().login(txtUsername.getText(), new String(txtPassword.getPassword()));
                    } catch (ConnectionException ex) {
                        // A message containing the invalid user-or-password text gets a plain
                        // error dialog. Any other failure goes to MainFrame.showError along with
                        // the exception.
                        if (ex.getMessage().contains("Ugyldig bruker eller passord")) 
                            JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), ex.getMessage(), "Feil i innlogging", JOptionPane.ERROR_MESSAGE);
                        else 
                            MainFrame.showError(ex.getMessage(), "Feil i innlogging", ex);
                        // The password is cleared in both cases, so the next attempt starts from
                        // an empty field.
                        txtPassword.setText("");
                        txtPassword.select(0, 0);
                    }
                }
            };
            
            // Login runs off the event thread, so the interface stays responsive while it
            // connects.
            new Thread(runnable).start();
        }
    }

    public void connect() throws Exception {
        setEnabled(false);
    }

    public void disconnect() {
        setEnabled(true);
    }

    public String getDescription() {
        return null;
    }
}
