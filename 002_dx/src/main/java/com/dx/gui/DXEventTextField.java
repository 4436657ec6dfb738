/*
 * Turns every insert, remove or attribute change of the field's document into a call to the
 * subclass's handleUpdate. Each event hands this field, as a Runnable, to a ThreadPump, and run()
 * forwards to handleUpdate.
 */
package com.dx.gui;

import com.dx.common.ThreadPump;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public abstract class DXEventTextField extends JTextField implements DocumentListener, Runnable {
    private ThreadPump pump = new ThreadPump();

    public DXEventTextField() {
        super();
        init();
    }

    public DXEventTextField(String text) {
        super(text);
        init();
    }

    public DXEventTextField(int columns) {
        super(columns);
        init();
    }

    public DXEventTextField(String text, int columns) {
        super(text, columns);
        init();
    }

    public DXEventTextField(Document doc, String text, int columns) {
        super(doc, text, columns);
        init();
    }

    /**
     * Every constructor calls this after super has set the initial text, so that text fires no
     * update. A second call would register the listener twice.
     */
    public void init() {
        getDocument().addDocumentListener(this);
    }

    public void insertUpdate(DocumentEvent e) {
        documentUpdated(e);
    }

    private void documentUpdated(DocumentEvent e) {
        pump.run(this);
    }

    public void removeUpdate(DocumentEvent e) {
        documentUpdated(e);
    }

    public void changedUpdate(DocumentEvent e) {
        documentUpdated(e);
    }

    public void run() {
        handleUpdate();
    }

    abstract public void handleUpdate();
}
