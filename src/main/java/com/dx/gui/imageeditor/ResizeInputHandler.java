/*
 * An image editor input handler that scales the image to a size entered in two spinners. init
 * loads the image's size into the spinners and keeps it as the base for the aspect ratio. While
 * the checkbox is ticked, a change in one spinner's text recomputes the other spinner from that
 * base. processImage draws the source into a new ARGB image at the spinner sizes, while the
 * preview is the image unchanged. The button only tells the editor that this handler's input is
 * complete.
 */
package com.dx.gui.imageeditor;

import com.dx.gui.DocumentChangeAdapter;
import com.dx.gui.VerticalFlowLayout;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.DocumentEvent;

public class ResizeInputHandler extends InputHandler implements ActionListener {
    private JPanel controls = new JPanel(new VerticalFlowLayout());
    private JSpinner spnWidth  = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
    private JSpinner spnHeight = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
    private JCheckBox chkAspectRation = new JCheckBox("Behold aspect ratio", true);
    private JButton btnDoIt = new JButton("Endre");
    /**
     * The size of the image given to init. Both listeners scale from these fixed values, not from
     * the other spinner's current value, so repeated edits do not compound rounding.
     */
    private int width;
    private int height;
    /**
     * A guard raised around programmatic setValue calls. It stops the other spinner's listener
     * from reacting and bouncing the value back.
     */
    private boolean updating = false;

    public ResizeInputHandler(ImageEditorPanel editor) {
        super(editor);

        controls.add(spnWidth);
        controls.add(spnHeight);
        controls.add(chkAspectRation);
        controls.add(btnDoIt);
        
        btnDoIt.addActionListener(this);
        
        ((JSpinner.NumberEditor)spnWidth.getEditor()).getTextField().getDocument().addDocumentListener(new DocumentChangeAdapter() {
            public void documentChanged(DocumentEvent e) {
                System.out.println(e.getType());
                // Only insert and remove events are acted on. The ratio is the new width over the
                // original width: on a 400x300 image, a width of 200 gives diff 0.5 and height
                // (int)(300*0.5)=150, with any fraction truncated.
                if(e.getType() != DocumentEvent.EventType.CHANGE && !updating && chkAspectRation.isSelected()) {
                    int newWidth = ((Number)spnWidth.getValue()).intValue();
                    double diff = newWidth / (double)width;
                    // The local height shadows the field, hence the qualified
                    // ResizeInputHandler.this.height for the original size.
                    int height = (int)(ResizeInputHandler.this.height * diff);
                    updating = true;
                    spnHeight.setValue(height);
                    updating = false;
                }
            }
        });
        
        ((JSpinner.NumberEditor)spnHeight.getEditor()).getTextField().getDocument().addDocumentListener(new DocumentChangeAdapter() {
            public void documentChanged(DocumentEvent e) {
                // Mirrors the width listener: the new height over the original height scales the
                // original width. On a 400x300 image, a height of 150 gives width 200.
                if(e.getType() != DocumentEvent.EventType.CHANGE && !updating && chkAspectRation.isSelected()) {
                    int newHeight = ((Number)spnHeight.getValue()).intValue();
                    double diff = newHeight / (double)height;
                    int width = (int)(ResizeInputHandler.this.width * diff);
                    updating = true;
                    spnWidth.setValue(width);
                    updating = false;
                }
            }
        });
    }

    @Override
    public BufferedImage createPreviewImage(BufferedImage image) {
        return image;
    }

    @Override
    public BufferedImage processImage(BufferedImage image) {
        // Reads the size the spinners hold at this moment, including any value the aspect-ratio
        // listeners wrote.
        int height = ((Number)spnHeight.getValue()).intValue();
        int width  = ((Number)spnWidth.getValue()).intValue();
        BufferedImage resized = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = (Graphics2D)resized.getGraphics();
        // drawImage scales the whole source into the target rectangle. Passing this as the
        // ImageObserver relies on InputHandler being one.
        graphics.drawImage(image, 0, 0, width, height, this);
        return resized;
    }

    @Override
    public String getDescription() {
        return "Endre st\u00f8rrelse";
    }

    @Override
    public JComponent getControls() {
        return controls;
    }

    @Override
    public String getHelpDescription() {
        return "Skriv inn ny st\u00f8rrelse og trykk p\u00e5 \"Endre\"";
    }

    @Override
    public void init(BufferedImage image) {
        width  = image.getWidth();
        height = image.getHeight();
        // updating is raised so the two setValue calls, which rewrite the fields' text, do not
        // trigger aspect-ratio recalculation from a half-set state.
        updating = true;
        spnWidth.setValue(width);
        spnHeight.setValue(height);
        updating = false;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // No resizing happens here; the button just signals the editor that this handler's input
        // is finished.
        editor.completeInputHandler();
    }
}
