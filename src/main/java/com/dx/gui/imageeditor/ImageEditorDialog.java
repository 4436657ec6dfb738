/*
 * A modal dialog that shows an ImageEditor for the given image, with two buttons below it. display
 * sizes the dialog, centers it and shows it. It blocks until a button or the window's close
 * control hides the dialog, then reports whether OK was pressed. getImage afterwards hands back
 * the editor's image.
 */
package com.dx.gui.imageeditor;

import com.dx.common.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class ImageEditorDialog extends JDialog implements ActionListener {
    private JButton btnOK;
    private JButton btnCancel;
    /**
     * Starts true, so any way of closing the dialog other than the OK button leaves it counted as
     * cancelled.
     */
    private boolean cancelled = true;
    private ImageEditor editor;

    public ImageEditorDialog(Frame owner, String title, BufferedImage image) throws HeadlessException {
        // The true argument makes the dialog modal. That is what lets display block inside
        // setVisible until dispose runs.
        super(owner, title, true);

        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        
        editor = new ImageEditor(image);
        content.add(editor, BorderLayout.CENTER);
        
        JPanel pnlButtons = new JPanel(new FlowLayout());
        btnOK = new JButton("OK");
        btnCancel = new JButton("Avbryt");
        pnlButtons.add(btnOK);
        pnlButtons.add(btnCancel);
        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);
        
        content.add(pnlButtons, BorderLayout.SOUTH);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the OK button clears the cancelled flag. Both buttons dispose the dialog, which
        // lets display return.
        if(e.getSource() == btnOK) {
            cancelled = false;
        }
        dispose();
    }
    
    public boolean display(int width, int height) {
        setSize(width, height);
        GuiUtil.center(this);
        setVisible(true);
        return !cancelled;
    }

    public BufferedImage getImage() {
        return editor.getImage();
    }
}
