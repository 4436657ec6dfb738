/*
 * An editable combo box whose own text-field editor completes the user's typing from the model
 * items. typedText holds only what the user typed. After each document change, the first item
 * starting with it, ignoring case, replaces the field text, and the completed tail is selected so
 * further typing overwrites it. The editor's update flag marks text the code sets itself, so the
 * document listener ignores those changes. Backspace and Delete are handled by the editor itself.
 * Enter, unless turned off, selects the match or clears the selection, then notifies the
 * registered ListSelectionListeners.
 */
package com.dx.gui;

import com.dx.common.ExceptionHandler;
import com.dx.common.GuiUtil;
import com.dx.common.SimpleInputDialog;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

public class SearchableCombo extends JComboBox {

    private Editor editor;
    /**
     * When false, Enter skips the editor's own handling and goes to the text field.
     */
    private boolean processEnter = true;
    private ArrayList<ListSelectionListener> listeners = new ArrayList<ListSelectionListener>();

    public SearchableCombo() {
        // Starts with nothing selected, then installs the completing editor as the combo's editor.
        setSelectedIndex(-1);
        setEditable(true);
        editor = new Editor();
        setEditor(editor);
        setBorder(new LineBorder(true, true, true, true));
    }

    public void setProcessEnter(boolean processEnter) {
        this.processEnter = processEnter;
    }

    public void addListSelectionListener(ListSelectionListener listener) {
        listeners.add(listener);
    }

    public void removeListSelectionListener(ListSelectionListener listener) {
        listeners.remove(listener);
    }

    /**
     * First and last index are both the selected index, which is -1 when nothing is selected;
     * listeners are called in the order they were registered.
     */
    private void fireSelectionChanged() {
        ListSelectionEvent event = new ListSelectionEvent(this, getSelectedIndex(), getSelectedIndex(), false);
        for (int i=0; i<listeners.size(); i++) {
            ListSelectionListener listener = listeners.get(i);
            listener.valueChanged(event);
        }
    }

    /**
     * Turns update off so text set from code does not start completion; typedText is left as it
     * was.
     */
    public void setText(String text) {
        editor.update = false;
        editor.setText(text);
        editor.update = true;
    }

    public String getText() {
        return editor.getText();
    }

    public JTextComponent getTextField() {
        return editor;
    }

    /**
     * The item's text goes into the editor before the selection changes. A null item leaves the
     * text alone, which is why the editor can clear the selection while the user types without
     * erasing the field.
     */
    public void setSelectedItem(Object anObject) {
        if (anObject != null) {
            editor.setItem(anObject);
        }
        super.setSelectedItem(anObject);
    }

    public void clearEditor() {
        editor.clear();
    }

    private class Editor extends JTextField implements ComboBoxEditor, DocumentListener {

        /**
         * Only the characters the user entered, without the completed tail shown after them.
         */
        private String typedText;
        private boolean update;

        private Editor() {
            typedText = "";
            update = true;
            getDocument().addDocumentListener(this);
            setBorder(null);
        }

        public Component getEditorComponent() {
            return this;
        }

        public void setItem(Object anObject) {
            update = false;
            String txt = anObject == null ? "" : anObject.toString();
            setText(txt);
            update = true;
        }

        /**
         * Returns the combo's selected item, not the typed text, so with no match the caller has
         * to read the text field.
         */
        public Object getItem() {
            return getSelectedItem();
        }

        /**
         * Adding and removing action listeners do nothing, so the editor never sends action events
         * to the combo.
         */
        public void addActionListener(ActionListener l) {
        }

        public void removeActionListener(ActionListener l) {
        }

        public void insertUpdate(DocumentEvent e) {
            if (update) {
                try {
                    // Appends the inserted characters to typedText and clears the selection until
                    // a match is found.
                    typedText = typedText + e.getDocument().getText(e.getOffset(), e.getLength());
                    setSelectedIndex(-1);
                    setSelectedItem(null);
                    // Deferred with invokeLater, because Swing forbids changing a document from
                    // inside its own DocumentListener notification.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            int selectionStart = -1;
                            int selectionEnd = -1;
                            int match = find(typedText);
                            if (match >= 0) {
                                update = false;
                                String str = getModel().getElementAt(match).toString();
                                setText(str);
                                // With typedText "ep" and the match "epler", the selection runs
                                // from 2 to 5. Setting the caret to the end and then moving it to
                                // the start highlights "ler".
                                selectionStart = typedText.length();
                                selectionEnd = str.length();
                                setSelectedIndex(match);
                                update = true;
                            } else {
                                update = false;
                                setText(typedText);
                                update = true;
                            }

                            if (selectionStart >= 0) {
                                setCaretPosition(selectionEnd);
                                moveCaretPosition(selectionStart);
                            } else {
                                // With no match, the caret goes to the end of the typed text; this
                                // is 0 when nothing is typed.
                                setCaretPosition(typedText.length() > 0 ? typedText.length() : 0);
                            }

                        }
                    });
                } catch (BadLocationException e1) {
                    ExceptionHandler.handle(e1);
                }
            }
        }

        protected void processKeyEvent(KeyEvent e) {
            // Backspace never reaches the text field. It becomes a one-character remove event just
            // before the caret, passed to removeUpdate, which updates typedText and rewrites the
            // field later.
            if (e.getID () == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
                int position = getCaretPosition();
                if (position > 0) {
                    removeUpdate(new MyDocumentEvent(position - 1, 1, DocumentEvent.EventType.REMOVE));
                    setCaretPosition(position - 1);
                }
            } else if (e.getID () == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_DELETE) {
                // Delete is passed on with update off, so its change to the document alters
                // neither typedText nor the completion.
                update = false;
                super.processKeyEvent(e);
                update = true;
            } else if (e.getID () == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ENTER && processEnter) {
                // On Enter a match is selected with update off, so the text written for the new
                // item does not restart completion. With no match the selection is cleared.
                // Listeners are told in both cases.
                int index = find(typedText);


                if (index >= 0) {
                    update = false;
                    setSelectedIndex (index);
                    update = true;

                } else {
                    setSelectedIndex(-1);
                    setSelectedItem(null);

                }
                fireSelectionChanged();
            } else {
                super.processKeyEvent(e);
            }
        }

        /**
         * Cuts the removed range out of typedText only when it starts inside the typed part;
         * removals in the completed tail leave it unchanged. For example, "epl" with offset 1 and
         * length 1 becomes "el". Math.min keeps the cut end inside typedText. Unlike insertUpdate,
         * the deferred step fills in the match text but leaves the combo's selection at -1.
         */
        public void removeUpdate(DocumentEvent e) {
            if (update) {
                if (e.getOffset() < typedText.length()) {
                    typedText = String.format("%s%s", typedText.substring(0, e.getOffset()), typedText.substring(Math.min(typedText.length(), e.getOffset() + e.getLength())));
                }
                setSelectedIndex(-1);
                setSelectedItem(null);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        int selectionStart = -1;
                        int selectionEnd = -1;
                        int match = find(typedText);
                        if (match >= 0) {
                            update = false;
                            String str = getModel().getElementAt(match).toString();
                            setText(str);
                            selectionStart = typedText.length();
                            selectionEnd = str.length();
                            update = true;
                        } else {
                            update = false;
                            setText(typedText);
                            update = true;
                        }
                        if (selectionStart >= 0) {
                            setCaretPosition(selectionEnd);
                            moveCaretPosition(selectionStart);
                        } else {
                            setCaretPosition(typedText.length() > 0 ? typedText.length() : 0);
                        }
                    }
                });
            }
        }

        public void changedUpdate(DocumentEvent e) {
        }

        /**
         * typedText is emptied first, so the removal event fired by setText finds nothing to cut.
         */
        public void clear() {
            typedText = "";
            setText("");
        }
    }

    /**
     * Returns the index of the first model item whose toString starts with text, ignoring case, or
     * -1. Empty text always gives -1, so an empty field never completes.
     */
    private int find(String text) {
        String txtLower = text.toLowerCase();
        ComboBoxModel model = getModel();

        if (txtLower.length() > 0) {
            for (int i=0; i<getModel().getSize(); i++) {
                if (model.getElementAt(i).toString().toLowerCase().startsWith(txtLower)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * A small DocumentEvent that lets Backspace reuse removeUpdate; it reports no element changes.
     */
    private class MyDocumentEvent implements DocumentEvent {

        private int offset;
        private int length;
        private EventType type;

        private MyDocumentEvent(int offset, int length, EventType type) {
            this.offset = offset;
            this.length = length;
            this.type = type;
        }

        public int getOffset() {
            return offset;
        }

        public int getLength() {
            return length;
        }

        public Document getDocument() {
            return editor.getDocument();
        }

        public EventType getType() {
            return type;
        }

        public ElementChange getChange(Element elem) {
            return null;
        }
    }

    /**
     * Demo: a combo with Enter handling turned off, shown inside an input dialog. It prints the
     * selected item, or the typed text when no item is selected, or a message when the dialog is
     * cancelled.
     */
    public static void main(String[] args) {
        JPanel pnl = new JPanel(new FlowLayout());
        SearchableCombo combo = new SearchableCombo();
        combo.setProcessEnter(false);
        combo.setModel(new DXDefaultComboModel(Arrays.asList(new String[] {"epler", "pærer", "bananer"})));
        ((JTextField)combo.getEditor().getEditorComponent()).setText("");
        pnl.add(combo);

        JFrame frame = GuiUtil.createFrame(pnl, 400, 300);
        SimpleInputDialog inputDialog = new SimpleInputDialog(frame, combo, "Legg til skole", "Velg skole for å legge til (eller skriv nytt dersom skole ikke finnes", "OK", "Avbryt", true);
        if (inputDialog.getInput() != null) {
            Object o = combo.getSelectedItem();
            if (o != null) {
                System.out.println(o);
            } else {
                System.out.println(((JTextField)combo.getEditor().getEditorComponent()).getText());
            }
        } else {
            System.out.println("avbrutt");
        }
    }

}
