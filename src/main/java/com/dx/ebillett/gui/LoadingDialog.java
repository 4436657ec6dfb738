/*
 * Shows a modal dialog owned by the main frame, with an animated hourglass beside the title text.
 * Showing is queued on the event thread, so the constructor returns at once. dispose sets a flag
 * first, so a dialog disposed before the queued task runs never appears.
 */
package com.dx.ebillett.gui;

import com.dx.common.GuiUtil;
import com.dx.gui.HourGlassAnimator;

import java.awt.FlowLayout;
import java.awt.HeadlessException;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class LoadingDialog extends JDialog {
    
    
    static {
        GuiUtil.disableEscape(LoadingDialog.class);
    }
    
    private HourGlassAnimator animator;

    /**
     * Volatile so a write from any thread is seen by the queued show task on the event thread.
     */
    private volatile boolean disposed;

    public LoadingDialog(String title) throws HeadlessException {
        super(MainFrame.getMainFrame(), title, true);
        
        JLabel label = new JLabel(title); 
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 4));
        JLabel animationLabel = new JLabel();
        animator = new HourGlassAnimator(animationLabel);
        animator.startAnimation();
        panel.setBorder(new EmptyBorder(0,0,0, 4));
        panel.add(animationLabel);
        panel.add(label);
        getContentPane().add(panel);
        pack();
        GuiUtil.center(this);
        
        
        // setVisible on a modal dialog blocks, so it is called later on the event thread and the
        // constructor can return.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (!disposed) {
                    setVisible(true);
                }
            }
            
        });
    }
    
    public void dispose() {
        // Setting the flag before disposing makes a still-pending show task skip setVisible.
        disposed = true;
        animator.stopAninimation();
        super.dispose();
    }


}
