package com.dx.gui;

import com.dx.common.GenericAction;

import java.awt.Component;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * Focus manager that runs globally registered keystroke actions and closes dialogs on Escape.
 */
public class KeyboardManager extends DefaultKeyboardFocusManager {

	/**
	 * The one installed manager. It is read and replaced only under the class lock.
	 */
	private static KeyboardManager instance;

	/**
	 * Holds one action per keystroke; a later registration for the same keystroke replaces the
	 * earlier one.
	 */
	private Map<KeyStroke, Action> actions = new LinkedHashMap<KeyStroke, Action>();
	private List<GenericAction> registered = new ArrayList<GenericAction>();
	private Set<Class<?>> notEscapable = new HashSet<Class<?>>();

	public KeyboardManager() {
	}

	/**
	 * The installed manager; a plain KeyboardManager is made and installed on first use.
	 */
	public static synchronized KeyboardManager getInstance() {
		if (instance == null) {
			setInstance(new KeyboardManager());
		}
		return instance;
	}

	/**
	 * Installs the manager as the current focus manager. Keystrokes and escape settings of the
	 * previous one are carried over.
	 */
	public static synchronized void setInstance(KeyboardManager manager) {
		// On replacement, the new manager's own keystrokes win, and only keys it lacks are copied
		// over. Installing the same manager again copies nothing.
		if (instance != null && instance != manager) {
			for (Map.Entry<KeyStroke, Action> entry : instance.actions.entrySet()) {
				if (!manager.actions.containsKey(entry.getKey())) {
					manager.actions.put(entry.getKey(), entry.getValue());
				}
			}
			for (GenericAction action : instance.registered) {
				if (!manager.registered.contains(action)) {
					manager.registered.add(action);
				}
			}
			manager.notEscapable.addAll(instance.notEscapable);
		}
		instance = manager;
		// Installs this manager for key events of the whole application.
		KeyboardFocusManager.setCurrentKeyboardFocusManager(manager);
	}

	public void registerKeystroke(KeyStroke keyStroke, Action action) {
		if (keyStroke != null) {
			// A null action may be stored; it is then never run, because getAction gives null.
			actions.put(keyStroke, action);
		}
	}

	/**
	 * Registers the action under its accelerator key, if it has one.
	 */
	public void register(GenericAction action) {
		// Duplicates are detected by equals, and the first position in the list is kept.
		if (!registered.contains(action)) {
			registered.add(action);
		}
		KeyStroke keyStroke = action.getAcceleratorKey();
		if (keyStroke != null) {
			// This replaces any action already bound to the same keystroke, including one from
			// registerKeystroke.
			actions.put(keyStroke, action);
		}
	}

	/**
	 * The registered actions, in the order they were registered.
	 */
	public List<GenericAction> getActions() {
		// A copy, so callers cannot change the registration list.
		return new ArrayList<GenericAction>(registered);
	}

	/**
	 * Escape no longer closes dialogs of this class (or its subclasses).
	 */
	public void disableEscape(Class<?> dialogClass) {
		notEscapable.add(dialogClass);
	}

	protected boolean isEscapable(JDialog dialog) {
		for (Class<?> c : notEscapable) {
			// isInstance also matches subclasses of a disabled class.
			if (c.isInstance(dialog)) {
				return false;
			}
		}
		return true;
	}

	protected Action getAction(KeyStroke keyStroke) {
		return actions.get(keyStroke);
	}

	/**
	 * The first component of the given type from the focus owner upwards, or null.
	 */
	public <T> T traverseUpwardFor(Class<T> type) {
		// Null when this application has no focus owner.
		Component comp = getFocusOwner();
		while (comp != null) {
			if (type.isInstance(comp)) {
				return type.cast(comp);
			}
			comp = comp.getParent();
		}
		return null;
	}

	/**
	 * Runs after the focused component has had the key: an unconsumed Escape closes an escapable
	 * dialog, an unconsumed registered keystroke runs its enabled action.
	 */
	@Override
	public boolean postProcessKeyEvent(KeyEvent e) {
		// Only key presses are handled; typed and released events always go on to default
		// processing.
		if (!e.isConsumed() && e.getID() == KeyEvent.KEY_PRESSED) {
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				Window window = getFocusedWindow();
				if (window instanceof JDialog && isEscapable((JDialog) window)) {
					// Escape on an escapable dialog only disposes it; an action registered for
					// Escape is not run then.
					window.dispose();
					e.consume();
					return true;
				}
			}
			// The stroke built here is a press stroke, so registered keystrokes must be press
			// strokes, not release strokes.
			Action action = getAction(KeyStroke.getKeyStrokeForEvent(e));
			// A disabled action lets the key go on to default processing.
			if (action != null && action.isEnabled()) {
				// The action's ACTION_COMMAND_KEY value must be a String or null.
				action.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED,
						(String) action.getValue(Action.ACTION_COMMAND_KEY), e.getModifiers()));
				e.consume();
				return true;
			}
		}
		// Keys without a registered action get the default handling.
		return super.postProcessKeyEvent(e);
	}
}
