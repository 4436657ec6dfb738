/*
 * Swing panel around a ProxyServer, with Start and Stop toolbar actions, a port field and a
 * read-only log area. It registers itself as the server's listener. Both actions are disabled
 * while a start or stop is under way, and the server's proxyStarted or proxyStopped callback
 * enables the right one again. These callbacks and the log events come from the proxy's own
 * threads.
 */
package com.dx.net;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;

import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;

/**
 * Provides a gui around the proxy-server.
 */
public class ProxyServerGui extends JPanel implements ProxyServerListener {

    private ProxyServer proxyServer;

    private JTextArea txtLogPane;

    private JTextField txtPort;

    private StartAction startAction;

    private StopAction stopAction;

    public ProxyServerGui() throws HeadlessException {

        txtPort = new JTextField(5);
        proxyServer = new ProxyServer();
        // Fills the field with the server's default port of 8888.
        txtPort.setText(String.valueOf(proxyServer.getPort()));

        setLayout(new BorderLayout());
        txtLogPane = new JTextArea();
        add(new JScrollPane(txtLogPane), BorderLayout.CENTER);
        txtLogPane.setEditable(false);

        JToolBar toolbar = new JToolBar();
        startAction = new StartAction();
        stopAction = new StopAction();
        toolbar.add(startAction);
        toolbar.add(stopAction);
        toolbar.add(txtPort);
        toolbar.setFloatable(false);
        add(toolbar, BorderLayout.NORTH);

        proxyServer.addListener(this);
    }

    public void proxyStarted() {
        stopAction.setEnabled(true);
        startAction.setEnabled(false);
    }

    public void proxyStopped() {
        stopAction.setEnabled(false);
        startAction.setEnabled(true);
    }

    /**
     * Puts the newest event first by rebuilding the whole text each time.
     */
    public void event(String event) {
        String orig = txtLogPane.getText();
        if (orig.length() == 0) {
            txtLogPane.setText(event);
        } else {
            txtLogPane.setText(String.format("%s\n%s", event, orig));
        }
    }

    private class StartAction extends GenericAction {

        public StartAction() {
            super("Start", "Start proxy", ImageLoader.loadImageIcon("icons/16x16/3", "31.png"));
        }

        /**
         * Disables both actions until the server reports proxyStarted. A port that is not a number
         * shows an error dialog, and the buttons are left as they were.
         */
        public void actionPerformed(ActionEvent e) {
            try {
                // Any integer is accepted here; the port is only checked when the server binds it.
                Integer port = Integer.valueOf(txtPort.getText());
                proxyServer.setPort(port);
                stopAction.setEnabled(false);
                startAction.setEnabled(false);
                proxyServer.startProxy();
            } catch (NumberFormatException e1) {
                JOptionPane.showMessageDialog(ProxyServerGui.this, "Port m\u00e5 v\u00e6re et tall", "Feil i port",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private class StopAction extends GenericAction {

        public StopAction() {
            super("Stop", "Stop proxy", ImageLoader.loadImageIcon("icons/16x16/3", "42.png"));
            // Stop starts out disabled; proxyStarted enables it.
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            stopAction.setEnabled(false);
            startAction.setEnabled(false);
            proxyServer.stopProxy();
        }
    }

    public static void main(String[] args) {
        JFrame frame = GuiUtil.createFrame(new ProxyServerGui(), 600, 400);
        frame.setTitle("DX Proxy Server");
    }
}
