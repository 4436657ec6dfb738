package com.dx.ebillett.update;

import com.dx.common.GuiUtil;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.version.Version;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

/**
 * A PatchGUI is a dialog that will be shown when a new update is available 
 * and lets the user choose whether to perform the patch. 
 * 
 * This patchGUI will also show the ChangeLog for this new update
 *
 */
public class PatchGUI extends JDialog {

    /**
     * Tells if the user has accepted to perform the update or not
     */
    private boolean shouldPatch = false;
    
    /**
     * Creates a new PatchGUI that will display the list of changes 
     * in the ChangeLog as well as two buttons that the user can choose from.
     * 
     * The user can then either press OK which will initialize the updating 
     * process or Cancel/Avslutt if (s)he do not want to update.
     */
    public PatchGUI(ChangeLog log) throws HeadlessException {
        
        // The dialog is modal, so setVisible(true) blocks its caller until the dialog is disposed.
        // This is why shoudPatch shows it from a separate thread.
        super(MainFrame.getMainFrame(), "Ny oppdatering tilgjengelig", true);
        Container content = this.getContentPane();
        content.setLayout(new BorderLayout());
        
        StringBuffer buf = new StringBuffer("<html><body>");
        buf.append("Din versjon er <i>").append(Version.getInstance().getVersionString()).append("</i> siste versjon er <i>");
        buf.append(log.getLatestVersion()).append("</i><br>");
        // A required update offers no Cancel. Avslutt replaces it, so the user can only download
        // or quit.
        if (log.isRequired()) {
            buf.append("<b>Denne oppdateringen er obligatorisk</b></body></html>");
        } else {
            buf.append("Hvis du velger å avbryte vil du bli spurt igjen ved neste oppstart.<br>");
            buf.append("<b>MERK! Hvis du velger å avbryte denne oppdateringen kan du gå glipp av viktige endringer!</b></body></html>");    
        }
        
        
        JLabel text = new JLabel(buf.toString());
        text.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(), "En ny oppdatering er tilgjengelig"));
        content.add(text, BorderLayout.NORTH);
        
        JTextArea textArea = new JTextArea(log.toString());
        textArea.setEditable(false);
        content.add(new JScrollPane(textArea), BorderLayout.CENTER);
        
        JPanel button = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton btnOK = new JButton("Last ned");
        JButton btnCancel = new JButton("Avbryt");
        JButton btnExit = new JButton("Avslutt");
        button.add(btnOK);
        if (!log.isRequired()) {
            button.add(btnCancel);
            
        } else {
            button.add(btnExit);
        }
        
        // The handlers run on the event thread. They set the result and wake the thread waiting in
        // shoudPatch, holding the same monitor.
        btnOK.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                
                synchronized(PatchGUI.this) {

                    shouldPatch = true;
                    PatchGUI.this.notify();
                }
            }
        });
        
        // This listener is registered even when the Cancel button is not added, in which case it
        // never fires.
        btnCancel.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                
                synchronized(PatchGUI.this) {

                    shouldPatch = false;
                    PatchGUI.this.notify();
                }
            }
        });
        
        btnExit.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                
                // Quitting exits the whole application without patching.
                System.exit(0);
            }
        });
        
        
        content.add(button, BorderLayout.SOUTH);
        
        // The window's close button does nothing. The waiting thread is released only through OK
        // or Cancel, and otherwise wait would never return.
        this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
       
        this.setSize(400, 300);
    }
    
    /**
     * Tells if this patch gui should patch the software or not.
     * 
     * The method shows the dialog and blocks until the user presses Ok or Cancel. 
     * It must therefore not be called from the swing event thread.
     * 
     * @return true if we should patch, otherwise false
     * 
     * @throws RuntimeException - if waiting for the user input is interrupted
     */
    public boolean shoudPatch() {
        
        // The monitor is held from before the display thread starts until wait() releases it. A
        // button press therefore cannot notify before this thread is waiting.
        synchronized(this) {
            
            // The dialog is shown from its own thread because the modal setVisible would block
            // here before wait() is reached.
            new Thread(new Runnable() {
                public void run() {
                    
                    GuiUtil.centerOn(PatchGUI.this, MainFrame.getMainFrame());
                    PatchGUI.this.setVisible(true);
                }
                
            }).start();
            
            try {
                this.wait();
                // Disposing on the event thread also lets the display thread's setVisible call
                // return.
                SwingUtilities.invokeLater(new Runnable() {
                    
                    public void run() {
                        PatchGUI.this.dispose();
                    }
                });
                return this.shouldPatch;
            } catch (Exception e) {
                
                // Interruption, or any other failure while waiting, surfaces as a
                // RuntimeException.
                throw new RuntimeException("Avbrutt under venting for bruker input");
            }
        }
    }
}
