/*
 * Acts as a combo box editor that completes typed text to the first list item starting with it.
 * Each document change runs a search on the text up to one character past the caret. A match
 * replaces the text with the whole item; no match cuts the text back. The replacement runs later
 * on the event thread because the document cannot be changed from inside its own listener. An
 * updating flag stops those replacements from starting a new search.
 */
package com.dx.gui;

import com.dx.common.ExceptionHandler;
import com.dx.common.GuiUtil;
import com.dx.common.Logger;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

public class SpeedSearchComboEditor extends JTextField implements ComboBoxEditor, FocusListener, DocumentListener {
    private ComboBoxModel model;
    private JComboBox comboBox;
    /**
     * True from when a replacement is scheduled until it has run; while it is set, document events
     * do not start a search.
     */
    private boolean updating = false;
    private StringBuffer currentText = new StringBuffer();

    public SpeedSearchComboEditor(JComboBox comboBox) {
        this.comboBox = comboBox;
        model = comboBox.getModel();
        addFocusListener(this);
        getDocument().addDocumentListener(this);
    }
    public Component getEditorComponent() {
        return this;
    }

    public void setItem(Object anObject) {
        setText(anObject != null ? anObject.toString(): "");
    }

    /**
     * Returns the first list item whose string starts with the current text, or null if none does.
     */
    public Object getItem() {
        return getItem(getText());
    }

    /**
     * Scans the model in order and stops at the first match, so with "pa" and "par" in the list,
     * "p" gives whichever comes first; null elements are skipped.
     */
    private Object getItem(String text) {
        Object returnValue = null;
        for(int i = 0; i < model.getSize(); i++) {
            Object o = model.getElementAt(i);
            if(o != null && o.toString().startsWith(text)) {
                returnValue = o;
                break;
            }
        }
        return returnValue;
    }

    public static void main(String[] args) {
        JComboBox cmb = new JComboBox(new String[]{"epler", "pærer", "bananer"});
        cmb.setSelectedIndex(-1);
        cmb.setEditable(true);
        cmb.setEditor(new SpeedSearchComboEditor(cmb));
        JPanel pnl = new JPanel(new FlowLayout());
        pnl.add(cmb);
        GuiUtil.createFrame(pnl, 400, 300);
    }

    public void focusGained(FocusEvent e) {
        // Deferred so the select-all happens after focus handling has settled, and typing then
        // replaces the whole text.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                selectAll();
            }
        });

    }

    public void focusLost(FocusEvent e) {
    }

    private void doSearch() {
        if(updating == false) {
            try {
                // The prefix is the text up to and including one character past the caret; if that
                // runs past the end of the document, getText throws, and ExceptionHandler handles
                // it.
                Object item = getItem(getText(0, getCaretPosition() + 1));
                if(item != null) {
                    Logger.log(Logger.LogType.DEBUG, String.format("Item is %s (%d)\n", item.toString(), getCaretPosition()));
                    updating = true;
                    final int index = getCaretPosition();
                    final String strItem = item.toString();
                    // In the demo, typing "p" with the caret at 0 searches "p", matches "pærer",
                    // sets that text and puts the caret at 1.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            setText(strItem);
                            setCaretPosition(index + 1);
                            updating = false;
                        }
                    });
                } else {
                    updating = true;
                    // No match: cut the text off after the character at the caret
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            try {
                                Logger.log(Logger.LogType.DEBUG, String.format("Caret position is %d\n", getCaretPosition()));
                                // Cuts the text to the caret position plus one character,
                                // discarding what follows.
                                setText(getText(0, getCaretPosition() + 1));
                            } catch (BadLocationException e) {
                                ExceptionHandler.handle(e);
                            } finally {
                                // Cleared in finally so a failed truncation does not leave
                                // searches switched off.
                                updating = false;
                            }
                        }
                    });
                }
            } catch (BadLocationException e) {
                ExceptionHandler.handle(e);
            }
        }
    }

    public void insertUpdate(DocumentEvent e) {
        doSearch();
    }

    public void removeUpdate(DocumentEvent e) {
        doSearch();
    }

    public void changedUpdate(DocumentEvent e) {
        doSearch();
    }
}
