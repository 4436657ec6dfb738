/*
 * Builds a card-design panel with a toolbar above a CardEditorComponent that edits a Card loaded
 * from file. The toolbar holds an outline toggle, a background-image picker, and one radio button
 * per CardElementEditor. The buttons in that group switch which element editor the component uses.
 * All three inner actions act on the shared editor field, so they rely on the constructor having
 * set it.
 */
package com.dx.efestival.accreditation;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.ebillett.util.DXKeyboardManager;
import com.dx.gui.DXToolbar;
import com.dx.gui.KeyboardManager;
import com.dx.gui.proxies.SaveAction;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import org.dom4j.DocumentException;

public class CardEditor extends JPanel {

    private DXToolbar toolbar = new DXToolbar();

    private CardEditorComponent editor;

    public CardEditor(List<CardElementEditor> editors) {
        setLayout(new BorderLayout());
        add(toolbar, BorderLayout.NORTH);

        // The card is loaded before the component is built; if loading fails, the error is shown
        // and the editor is still created with the card as it stands.
        Card card = new Card();
        try {
            card.loadFile();
        } catch (IOException e) {
            GuiUtil.showError(e);
        } catch (DocumentException e) {
            GuiUtil.showError(e);
        }

        editor = new CardEditorComponent(card, editors);
        editor.setEditable(true);
        add(editor, BorderLayout.CENTER);

        toolbar.add(new ShowLinesAction());
        toolbar.add(new AddBackgroundImageAction());

        // Legg til "radio"-knappene
        ButtonGroup buttonGroup = new ButtonGroup();
        // The index is kept so the first button can be preselected; an empty list adds no radio
        // buttons.
        for (int i=0; i<editors.size(); i++) {
            CardElementEditor cardElementEditor = editors.get(i);
            JRadioButton rdEditor = new JRadioButton(new ChangeInputAction(cardElementEditor));

            buttonGroup.add(rdEditor);
            toolbar.add(rdEditor);

            if (i==0) {
                // setSelected does not fire an ActionEvent, so this marks the button without
                // calling setEditor.
                rdEditor.setSelected(true);
            }
        }
    }

    public static void main(String args[]) throws Exception {
        // The look and feel, keyboard manager and SaveAction are set up before the frame and its
        // components are created.
        UIManager.setLookAndFeel("de.muntjak.tinylookandfeel.TinyLookAndFeel");
        KeyboardManager.setInstance(new DXKeyboardManager());
        GenericAction.loadAction(SaveAction.class);

        JFrame frame = GuiUtil.createFrame(new CardEditor(new ArrayList<CardElementEditor>()), 640, 460);
        GuiUtil.setMainFrame(frame);
    }

    /**
     * Created lazily on the first image request and then reused, so later dialogs keep the
     * chooser's current directory.
     */
    private JFileChooser fileChooser;

    private class AddBackgroundImageAction extends GenericAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (fileChooser == null) {
                fileChooser = new JFileChooser();
                fileChooser.setFileFilter(new FileFilter() {
                    @Override
                    public boolean accept(File f) {
                        String fileName = f.getName();
                        // Directories are accepted so the user can browse; the suffix check is
                        // case-sensitive, so "photo.JPG" is hidden.
                        return f.isDirectory() || fileName.endsWith(".jpg") || fileName.endsWith(".gif") || fileName.endsWith(".png");
                    }

                    @Override
                    public String getDescription() {
                        return "Bildefiler (.jpg, .gif, .png)";
                    }
                });
            }

            if (fileChooser.showOpenDialog(GuiUtil.getMainFrame(CardEditor.this)) == JFileChooser.APPROVE_OPTION) {
                try {
                    editor.setBackgroundImage(ImageIO.read(fileChooser.getSelectedFile()));
                } catch(IOException ex) {
                    GuiUtil.showError(ex);
                }
            }
        }
    }

    private class ShowLinesAction extends GenericAction {
        public ShowLinesAction() {
            super("Vis omriss", "Vis omriss", ImageLoader.loadImageIcon("icons", "shape_ungroup.png"));
            // The toggle starts off, matching the component's outline state being driven only by
            // this action.
            setSelected(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Flipping first and then reading isSelected keeps the component's outline flag equal
            // to the button state.
            flipSelected();
            editor.setShowLines(isSelected());
        }
    }

    private class ChangeInputAction extends GenericAction {
        private CardElementEditor cardElementEditor = null;

        public ChangeInputAction(CardElementEditor editor) {
            // The radio button's label and tooltip text come from the element editor itself.
            super(editor.getElementName(), editor.getElementDescription());
            this.cardElementEditor = editor;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            editor.setEditor(cardElementEditor);
        }
    }
}
