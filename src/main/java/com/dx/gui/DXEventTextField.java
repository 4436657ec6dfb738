/*
 * A text field that listens to its own document and hands every insert, remove or attribute change
 * to a ThreadPump, passing itself as the task. Its run method calls handleUpdate, which subclasses
 * supply. Each constructor creates the pump before init registers the listener.
 */
package com.dx.gui;

import com.dx.common.ThreadPump;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * Provides a threadpump handling events from JTextField
 * Use this in favor of directly binding to document listener
 */
public abstract class DXEventTextField extends JTextField implements DocumentListener, Runnable
{
	private ThreadPump pump;
	
	public DXEventTextField()
	{
		// The pump must exist before init, since document events go straight to it.
		pump = new ThreadPump();
		init();
	}

	public DXEventTextField(String text)
	{
		super(text);
		pump = new ThreadPump();
		init();
	}

	public DXEventTextField(int columns)
	{
		super(columns);
		pump = new ThreadPump();
		init();
	}

	public DXEventTextField(String text, int columns)
	{
		super(text, columns);
		pump = new ThreadPump();
		init();
	}

	public DXEventTextField(Document doc, String text, int columns)
	{
		super(doc, text, columns);
		pump = new ThreadPump();
		init();
	}
	
	public void init()
	{
		getDocument().addDocumentListener(this);
	}
	
	public void insertUpdate(DocumentEvent e)
	{
		documentUpdated(e);
	}
	
	private void documentUpdated(DocumentEvent e)
	{
		// The event itself is not passed on, so handleUpdate has to read the field's current
		// state.
		pump.run(this);
	}

	public void removeUpdate(DocumentEvent e)
	{
		documentUpdated(e);
	}
	
	public void changedUpdate(DocumentEvent e)
	{
		documentUpdated(e);
	}
	
	public void run()
	{
		handleUpdate();
	}
	
	public abstract void handleUpdate();
}
