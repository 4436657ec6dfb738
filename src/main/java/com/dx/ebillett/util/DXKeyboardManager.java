/*
 * Global key dispatcher placed in front of normal focus handling, which also records the time of
 * each input event and forwards focus changes to Proxies. On a key press it first captures
 * barcode-scanner input. When a registered HIDScanner's input recognises a start sequence,
 * following keys are swallowed into a buffer until that input's end key, and the collected text is
 * passed to the scanner's scan method. Other key presses pass through Escape handling, Enter
 * checks, KeyEventMaster ancestors, the focused component's own bindings and finally global
 * actions.
 */
package com.dx.ebillett.util;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.ebillett.gui.LoginAction;
import com.dx.ebillett.scanner.HIDScanner;
import com.dx.gui.KeyEventMaster;
import com.dx.gui.KeyboardManager;
import com.dx.gui.proxies.Proxies;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public class DXKeyboardManager extends KeyboardManager implements PropertyChangeListener {
	private static DXKeyboardManager instance = null;
	
	private boolean isScanning = false;
	private StringBuffer scanBuf = new StringBuffer();
	private ArrayList<HIDScanner> wedgeScanners = new ArrayList<HIDScanner>();
	
	/**
	 * The scanner and input that matched the start sequence; that input alone decides when the
	 * barcode ends.
	 */
	private WedgeEntry currentWedge = null;
	private long lastInputEvent;

	public DXKeyboardManager()
	{
		super();
		
		// The manager listens to its own property changes, so focus changes reach propertyChange.
		this.addPropertyChangeListener(this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		if (evt.getPropertyName().equals("permanentFocusOwner"))
		{
			Object obj = evt.getNewValue();
			evt.getOldValue();
			
			if (obj instanceof JComponent)
			{
				Proxies.componentFocused((JComponent) obj);
			}
		}
	}

	public void addWedgeScannerListener(HIDScanner listener)
	{
		wedgeScanners.add(listener);
	}
	
	public void removeWedgeScannerListener(HIDScanner listener)
	{
		wedgeScanners.remove(listener);
	}
	
	public static DXKeyboardManager getInstance()
	{
		if (instance == null)
		{
			instance = new DXKeyboardManager();
		}
		
		return instance;
	} 
	
	@Override
	public boolean dispatchEvent(AWTEvent e)
	{
		if (e instanceof InputEvent)
			lastInputEvent = System.currentTimeMillis();
		
		if (e.getID() == KeyEvent.KEY_PRESSED)
		{
			KeyEvent keyEvent = (KeyEvent) e;
			Component focusOwner = getFocusOwner();
			
			if (isScanning)
			{
				if (isEndBarcode(keyEvent))
				{
					String id = scanBuf.toString();
					WedgeEntry current = currentWedge;
					currentWedge = null;
					
					isScanning = false;
					// The start branch creates a fresh buffer before the next scan appends to it.
					scanBuf = null;
					
					current.listener.scan(id);					
					keyEvent.consume();
					return true;
				}
				
				// Start-sequence keys are dropped only before the first barcode character; once
				// the buffer holds anything, stillInStartBarcode is no longer consulted.
				if (scanBuf.length() <= 0 && stillInStartBarcode(keyEvent))
				{
					keyEvent.consume();
					return true;
				}
				
				scanBuf.append(keyEvent.getKeyChar());
				keyEvent.consume();
				return true;
			}

			// Scanners are checked in registration order, and the first one whose input matches
			// wins.
			for (int i = 0; i < wedgeScanners.size(); i++)	
			{
				HIDScanner wedgeScanner = wedgeScanners.get(i);
				if (isStartBarcode(keyEvent, wedgeScanner))
				{
					scanBuf = new StringBuffer();
					isScanning = true;
					keyEvent.consume();
					return true;
				}
			}
			
			if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE)
			{
				// Escape in a focused dialog closes it only if isEscapable allows, and in both
				// cases returns false without further dispatch.
				if (getFocusedWindow() instanceof JDialog)
				{
					JDialog dialog = (JDialog) getFocusedWindow();
					if (isEscapable(dialog))
					{
						dialog.dispose();
					}
                    return false;
				}
				
				 Component iframe = GuiUtil.getParent(focusOwner, JInternalFrame.class);
				 if (iframe != null)
				 {
					 JComponent iframeComp = (JComponent) iframe;
					 if (iframeComp.getClientProperty("escapeable") != null)
					 {
						 JInternalFrame frame = (JInternalFrame) iframe;
						 frame.dispose();
					 }
				 }
			}

            if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE &&
                (getFocusOwner() instanceof JRootPane)) {
                return super.dispatchEvent(e);
            }

            KeyStroke keyStroke = KeyStroke.getKeyStrokeForEvent(keyEvent);
			Action action = getAction(keyStroke);

			if (keyStroke.getKeyCode() == KeyEvent.VK_ENTER)
			{
                if (processEnter(focusOwner, keyEvent, action))
				    return super.dispatchEvent(e);
			}

            // Ancestors implementing KeyEventMaster, from the focus owner outward, may claim the
            // event; the first to return true ends dispatch.
            Component function = focusOwner;
            while (function != null)
            {
                if ((function instanceof KeyEventMaster) && ((KeyEventMaster) function).processEvent(keyEvent))
                    return true;

                function = function.getParent();
            }

			if (focusOwner instanceof JComponent)
			{
				ActionListener listener = ((JComponent) focusOwner).getActionForKeyStroke(keyStroke);
				// The focused component's own binding wins unless the global action is a
				// GenericAction that forbids overriding; Enter additionally needs processEnter to
				// agree.
				if ((!(action instanceof GenericAction) || ((GenericAction) action).isCanBeOveridden()) && listener != null &&
                    ((keyStroke.getKeyCode() != KeyEvent.VK_ENTER) || processEnter(focusOwner, keyEvent, action)))
				{
					return super.dispatchEvent(e);
				}
			}

			if (action != null && action.isEnabled())
			{
				// An enabled action runs only if it is marked GLOBAL_KEY_ACTION; otherwise false
				// is returned and the event goes no further.
				Object obj = action.getValue("GLOBAL_KEY_ACTION");
                if (obj != null && obj.equals(Boolean.TRUE)) {
                    invoke(action, e, keyEvent);
				    keyEvent.consume();
                    return true;
                }

                return false;
			}

			return super.dispatchEvent(e);
		}
		
		// Key typed and key released events are swallowed during a scan, so barcode characters
		// never reach the focused field.
		if (e instanceof KeyEvent)
		{
			if (!isScanning)
			{
				Component function =  getFocusOwner();
				while (function != null)
				{
					if ((function instanceof KeyEventMaster) && ((KeyEventMaster) function).processEvent((KeyEvent) e))
						return true;
					
					function = function.getParent();
				}
				return super.dispatchEvent(e);
			}
			
			return true;
		}
		
		return super.dispatchEvent(e);
	}
	
	public long getLastInputEvent()
	{
		return lastInputEvent;
	}

    private boolean processEnter(Component focusOwner, KeyEvent keyEvent, Action action)
    {
       Component dialog = GuiUtil.getParent(focusOwner, JDialog.class);
       // Example: plain Enter inside a dialog returns true even when the global action is
       // LoginAction; Ctrl+Enter always returns false.
       if (keyEvent.getModifiers() == 0 && GenericAction.isLoaded(LoginAction.class) &&
           (action != GenericAction.loadAction(LoginAction.class) || dialog != null))
       {
           return true;
       }

        return false;
    }
	
	private boolean isEndBarcode(KeyEvent keyEvent)
	{
		return currentWedge != null && currentWedge.input.isEndBarcode(keyEvent);
	}
	
	private boolean isStartBarcode(KeyEvent keyEvent, HIDScanner listener)
	{
		List<HIDInput> wedgeInputs = listener.getInputs();
		
		for (int i = 0; i < wedgeInputs.size(); i++)
		{
			HIDInput wedgeInput = wedgeInputs.get(i);
			if (wedgeInput.isStartBarcode(keyEvent))
			{
				currentWedge = new WedgeEntry(listener, wedgeInput);
				System.out.println(String.format("Setting current wedge to %s", currentWedge.listener.getClass().getName()));
				return true;
			}
		}
		
		return false;
	}
	
	private boolean stillInStartBarcode(KeyEvent keyEvent)
	{
		return currentWedge != null && currentWedge.input.stillInStartBarcode(keyEvent);
	}

    private static void invoke(Action action, AWTEvent e, KeyEvent keyEvent) {
        action.actionPerformed(new ActionEvent(e.getSource(), e.getID(), (String)action.getValue(Action.NAME), keyEvent.getModifiers()));
    }

	// Helper class
	private class WedgeEntry {
		HIDScanner listener;
		HIDInput input;

		public WedgeEntry(HIDScanner listener, HIDInput wedgeInput) {
			this.listener = listener;
			this.input = wedgeInput;
		}
	}
	
}
