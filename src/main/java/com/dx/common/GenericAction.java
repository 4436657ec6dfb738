package com.dx.common;

import com.dx.gui.KeyboardManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Constructor;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.event.SwingPropertyChangeSupport;

/**
 * Base for Swing actions that keeps its properties in its own map and fires a property change for
 * each setter, so bound buttons and menu items follow.
 */
public abstract class GenericAction implements Action {
    /**
     * One shared instance per action class; loadAction returns the cached one, and later
     * constructor arguments are then ignored.
     */
    private static HashMap<Class, GenericAction> loadedActions = new HashMap<Class, GenericAction>();

    private boolean toggleAction = false;
    /** A stateless element that can be used in lists, menues etc to represent a separator - check for equals(..) */
    public static final Action SEPARATOR = new GenericAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
        }
    };

    /** Property for nested actions in menues */
    public static final String NESTED_ACTIONS = "NESTED_ACTIONS";
    /** Property for optional multiple name */
    public static final String MULTINAME = "MULTINAME";
    /** Property that says that it's a multiple selection operation */
    public static final String MULTIPLE = "MULTIPLE";
    /** Property for indicating a toggle/selected property */
    public static final String SELECTED = "TOGGLE";
    /** Property for keeping complete texts, i.e. "Down" is presented as "Skip to activation of process: DOWN" */
    public static final String COMPLETE_TEXT = "COMPLETE";
    /** Property for the large icon */
    public static final String LARGE_ICON = "LARGE_ICON";
    /** Property for if text should be presented in button situations */
    public static final String SHOW_TEXT = "SHOW_TEXT";
    /** Property indicating that this should be the default action for the action it contains as property */
    public static final String DEFAULT_ACTION = "DEFAULT_ACTION";
    /** Property containing category */
    public static final String CATEGORY = "CATEGORY";
    /** Optional property indicating that a global keyboard action should be registered */
    public static final String GLOBAL_KEY_ACTION = "GLOBAL_KEY_ACTION";
    /** The preffered icon for this action */
    public static final String PREFFERED_ICON = "PREFFERED_ICON";
    /**
     * The support delegate for this component.
     */
    protected SwingPropertyChangeSupport changeSupport = new SwingPropertyChangeSupport(this);
    /**
     * Optional type string
     */
    protected String typeString;
    /** Often util object that's useful */
    protected Object userObject;
    /** The current action values */
    protected HashMap<String, Object> values = new HashMap<String, Object>();
    /** Used to keep track of enabled state */
    private boolean enabled = true;
    /** Used to keep track of visible state */
    private boolean visible = true;
    /** The default nested action */
    private Action defaultNestedAction;
    /** The default component this action is registered to */
    protected Component component;

    private boolean canBeOveridden = false;

    /**
     * The no-argument constructor sets no name, so getName returns an empty string until setName
     * is called.
     */
    public GenericAction() {
        setGlobalKeyboardAction(true);
    }

    protected static ImageIcon loadImageIcon(String prefix, String name) {
        return ImageLoader.loadImageIcon(prefix, name);
    }

    protected void registerKeystroke(String keystroke) {
        KeyboardManager.getInstance().registerKeystroke(KeyStroke.getKeyStroke(keystroke), this);
    }

    public GenericAction(String name) {
        // Redundant with setGlobalKeyboardAction(true) below, apart from also firing a property
        // change.
        putValue(GLOBAL_KEY_ACTION, Boolean.TRUE);
        setName(name);
        // Stored straight into the map, so no listener is notified of this flag.
        setMultiple(false);
        setGlobalKeyboardAction(true);
    }

    public GenericAction(String name, String description) {
        setName(name);
        setHelpText(description);
        setMultiple(false);
        setGlobalKeyboardAction(true);
    }


    public GenericAction(String name, String description, Icon icon) {
        setName(name);
        setHelpText(description);
        setSmallIcon(icon);
        setMultiple(false);
        setGlobalKeyboardAction(true);
    }

    public GenericAction(String name, String description, Icon icon, String keyStroke) {
        setName(name);
        setHelpText(description);
        setSmallIcon(icon);
        setMultiple(false);
        setAccelerator(keyStroke);
        setGlobalKeyboardAction(true);
    }

    public GenericAction(String name, String description, Icon icon, boolean selected) {
        setName(name);
        setHelpText(description);
        setSmallIcon(icon);
        setMultiple(false);
        setSelected(selected);
        setGlobalKeyboardAction(true);

    }

    public GenericAction(String name, String description, Icon icon, String keyStroke, boolean showText) {
        setName(name);
        setHelpText(description);
        setSmallIcon(icon);
        setMultiple(false);
        setAccelerator(keyStroke);
        setShowText(showText);
        setGlobalKeyboardAction(true);
    }

    public GenericAction(String name, String description, Icon icon, String keyStroke, boolean showText,
                         boolean selected) {
        setName(name);
        setHelpText(description);
        setSmallIcon(icon);
        setMultiple(false);
        setAccelerator(keyStroke);
        setShowText(showText);
        setGlobalKeyboardAction(true);
        setSelected(selected);
    }

    public boolean isCanBeOveridden() {
        return canBeOveridden;
    }

    public void setCanBeOveridden(boolean canBeOveridden) {
        this.canBeOveridden = canBeOveridden;
    }

    public void setHelpText(String newDescription) {
        if (newDescription != null) {
            Object oldValue = values.get(Action.SHORT_DESCRIPTION);
            values.put(Action.SHORT_DESCRIPTION, newDescription);
            firePropertyChange(Action.SHORT_DESCRIPTION, oldValue, newDescription);
        }
    }

    public void setCategory(String newCategory) {
        if (newCategory != null) {
            Object oldValue = values.get(CATEGORY);
            values.put(CATEGORY, newCategory);
            firePropertyChange(CATEGORY, oldValue, newCategory);
        }
    }

    public String getCategory() {
        Object o = values.get(CATEGORY);
        // Actions without a category are grouped under "General Action".
        return o == null ? "General Action" : o.toString();
    }

    public void setPrefferedIcon(ImageIcon newIcon) {
        if (newIcon != null) {
            Object oldValue = values.get(PREFFERED_ICON);
            values.put(PREFFERED_ICON, newIcon);
            firePropertyChange(PREFFERED_ICON, oldValue, newIcon);
        }
    }

    public ImageIcon getPrefferedIcon() {
        return (ImageIcon) values.get(PREFFERED_ICON);
    }

    public void setAccelerator(String accelerator) {
        // An unparsable or null string yields no key stroke, and the accelerator is then left
        // unchanged.
        KeyStroke keyStroke = KeyStroke.getKeyStroke(accelerator);
        if (keyStroke != null) {
            Object oldValue = values.get(ACCELERATOR_KEY);
            values.put(ACCELERATOR_KEY, keyStroke);
            firePropertyChange(ACCELERATOR_KEY, oldValue, keyStroke);
        }
    }

    public void setShowText(boolean flag) {
        putValue(SHOW_TEXT, flag);
    }

    public void putValue(String key, Object newValue) {
        Object oldValue = values.get(key);
        values.put(key, newValue);
        firePropertyChange(key, oldValue, newValue);
    }

    public void setSmallIcon(Icon newIcon) {
        if (newIcon != null) {
            Object oldValue = values.get(SMALL_ICON);
            values.put(SMALL_ICON, newIcon);
            firePropertyChange(SMALL_ICON, oldValue, newIcon);
        }
    }

    public boolean isToggleAction() {
        return toggleAction;
    }

    public void setIsToggleAction(boolean isToggle) {
        this.toggleAction = isToggle;
    }

    /**
     * Unlike setSmallIcon this also accepts null, which clears the small icon.
     */
    public void setSmallIconWithoutScaling(Icon newIcon) {
        Object oldValue = values.get(SMALL_ICON);
        values.put(SMALL_ICON, newIcon);
        firePropertyChange(SMALL_ICON, oldValue, newIcon);
    }

    /**
     * A icon that that's the icon used when button is told to to show both text and icon
     * this icon is optional to provide
     *
     * @param newIcon the larger icon that shows first
     */
    public void setLargeIcon(Icon newIcon) {
        if (newIcon != null) {
            Object oldValue = values.get(LARGE_ICON);
            values.put(LARGE_ICON, newIcon);
            firePropertyChange(LARGE_ICON, oldValue, newIcon);
        }
    }

    public void setLargeIconWithoutScaling(Icon newIcon) {
        if (newIcon != null) {
            Object oldValue = values.get(LARGE_ICON);
            values.put(LARGE_ICON, newIcon);
            firePropertyChange(LARGE_ICON, oldValue, newIcon);
        }
    }

    public void setName(String newName) {
        if (newName != null) {
            Object oldValue = values.get(NAME);
            values.put(Action.NAME, newName);
            firePropertyChange(Action.NAME, oldValue, newName);
        }
    }

    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // Field initialisers run after the superclass constructor, so this null check covers
        // setters called from that earlier phase.
        if (changeSupport == null) {
            return;
        }
        changeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    public void setMultiple(boolean multiple) {
        // Stored without a property change event.
        values.put(MULTIPLE, multiple);
    }

    /* For toggle actions */
    public void setSelected(boolean toggle) {
        Object oldValue = values.get(SELECTED);
        // Storing a non-null value here also makes isSelectable return true from now on.
        Boolean e = toggle;
        values.put(SELECTED, e);
        // Calls the support object directly, so unlike firePropertyChange it fails if
        // changeSupport is null.
        changeSupport.firePropertyChange(SELECTED, oldValue, e);
    }

    /* For actions with nested actions (i.e. submenues), this is the default action for that menu */
    public Action getDefaultNestedAction() {
        return defaultNestedAction;
    }

    public String getTypeString() {
        return typeString;
    }

    public void setTypeString(String typeString) {
        this.typeString = typeString;
    }

    public Object getUserObject() {
        return userObject;
    }

    public void setUserObject(Object userObject) {
        this.userObject = userObject;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean newValue) {
        boolean oldValue = this.enabled;
        this.enabled = newValue;
        // Boolean events with equal old and new values are dropped by the change support, so a
        // repeated set notifies nobody.
        firePropertyChange("enabled", oldValue, newValue);
    }

    public void setVisible(boolean newValue) {
        boolean oldValue = this.visible;
        this.visible = newValue;
        firePropertyChange("visible", oldValue, newValue);
    }

    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        if (changeSupport == null) {
            changeSupport = new SwingPropertyChangeSupport(this);
        }
        changeSupport.addPropertyChangeListener(listener);
    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        if (changeSupport == null) {
            return;
        }
        changeSupport.removePropertyChangeListener(listener);
    }

    public boolean containsValue(Object key) {
        return values.containsKey(key);
    }

    /**
     * A missing value counts as false, so the first flip stores true and makes the action
     * selectable.
     */
    public boolean flipSelected() {
        Boolean aBoolean = (Boolean) values.get(SELECTED);
        if (aBoolean == null) {
            aBoolean = false;
        }
        Boolean value = !aBoolean;
        values.put(SELECTED, value);
        changeSupport.firePropertyChange(SELECTED, aBoolean, value);
        return value;
    }

    public KeyStroke getAcceleratorKey() {
        return (KeyStroke) values.get(ACCELERATOR_KEY);
    }

    public String getAccelerator() {
        KeyStroke keyStroke = (KeyStroke) values.get(ACCELERATOR_KEY);
        if (keyStroke != null) {
            StringBuffer buf = new StringBuffer();
            // Spaces inside the modifier text also become "+"; for example Ctrl, Shift and the S
            // key give "Ctrl+Shift+S".
            buf.append(KeyEvent.getModifiersExText(keyStroke.getModifiers()));
            if (buf.toString().trim().length() > 0)
                buf.append(" ");
            buf.append(KeyEvent.getKeyText(keyStroke.getKeyCode()));
            return buf.toString().replace(' ', '+');
        }
        return "";
    }

    public String getActionCommandKey() {
        Object key = values.get(ACTION_COMMAND_KEY);
        if (key != null) {
            return key.toString();
        }
        return "";
    }

    public String getCompleteText(String text) {
        // Looks the key up in the property map; setCompleteText stores under COMPLETE_TEXT, so
        // that is the key to pass for its text.
        return (String) values.get(text);
    }

    public char getMnemonic() {
        Integer c = (Integer) values.get(MNEMONIC_KEY);
        if (c != null) {
            // The mnemonic is stored as an Integer key code and narrowed to a char; 0 means none.
            return (char) c.intValue();
        }
        return 0;
    }

    public String getName() {
        Object description = values.get(NAME);
        if (description != null) {
            return description.toString();
        }
        return "";
    }

    public String getToolTip() {
        // Gives, for example, "Save (Ctrl+S)"; without an accelerator it is only the name.
        StringBuffer buffer = new StringBuffer(getName());
        KeyStroke keyStroke = (KeyStroke) values.get(ACCELERATOR_KEY);
        if (keyStroke != null) {
            buffer.append(" (");
            String keyModifiersText = KeyEvent.getKeyModifiersText(keyStroke.getModifiers());
            String keyText = KeyEvent.getKeyText(keyStroke.getKeyCode());
            if (keyModifiersText != null && keyModifiersText.length() > 0) {
                buffer.append(keyModifiersText).append("+");
            }
            buffer.append(keyText).append(")");
        }
        return buffer.toString();
    }

    public boolean isMultiple() {
        Boolean aBoolean = (Boolean) values.get(MULTIPLE);
        return aBoolean != null && aBoolean;
    }

    public boolean isSelectable() {
        // Any stored value, even false, marks the action as a toggle.
        return values.get(SELECTED) != null;
    }

    public boolean isSelected() {
        Boolean value = (Boolean) values.get(SELECTED);
        return value != null && value;

    }

    public boolean isShowText() {
        Boolean value = (Boolean) getValue(SHOW_TEXT);
        return value != null && value;
    }

    public synchronized Object getValue(String key) {
        return values.get(key);
    }

    public void setActionCommandKey(String key) {
        if (key != null) {
            Object oldValue = values.get(ACTION_COMMAND_KEY);
            values.put(ACTION_COMMAND_KEY, key);
            firePropertyChange(ACTION_COMMAND_KEY, oldValue, key);
        }
    }

    public void setCompleteText(String text) {
        values.put(COMPLETE_TEXT, text);
    }

    public void setDefaultNestedAction(Action defaultNestedAction) {
        // Any different action, or null, replaces the current one and notifies listeners.
        if (this.defaultNestedAction != defaultNestedAction) {
            Action lastAction = this.defaultNestedAction;
            this.defaultNestedAction = defaultNestedAction;
            firePropertyChange(DEFAULT_ACTION, lastAction, defaultNestedAction);
        }
    }

    public void setMnemonic(char key) {
        Integer newKey = (int) key;
        Object oldValue = values.get(MNEMONIC_KEY);
        // Boxed as an Integer, matching the cast that getMnemonic performs when reading it back.
        values.put(MNEMONIC_KEY, (int) key);
        firePropertyChange(MNEMONIC_KEY, oldValue, newKey);
    }

    public void setMultipleName(String newName) {
        if (newName != null) {
            Object oldValue = values.get(MULTINAME);
            values.put(MULTINAME, newName);
            firePropertyChange(MULTINAME, oldValue, newName);
        }

    }

    public String getHelpText() {
        // Long description wins over the short one, and the name is the last fallback.
        if (values.containsKey(LONG_DESCRIPTION)) {
            return (String) values.get(LONG_DESCRIPTION);
        }
        if (values.containsKey(SHORT_DESCRIPTION)) {
            return (String) values.get(SHORT_DESCRIPTION);
        }
        return getName();
    }

    public Icon getSmallIcon() {
        Icon icon = (Icon) values.get(SMALL_ICON);
        if (icon == null) {
            // Falls back to the large icon so a component asking for a small one still gets an
            // image.
            icon = (Icon) values.get(LARGE_ICON);
        }
        return icon;
    }

    public boolean isGlobalKeyboardAction() {
        Object value = values.get(GLOBAL_KEY_ACTION);
        return value != null && value.equals(Boolean.TRUE);
    }

    public void setGlobalKeyboardAction(boolean globalKeyboardAction) {
        values.put(GLOBAL_KEY_ACTION, globalKeyboardAction);
    }

    public static <T extends GenericAction> T loadAction(Class<T> actionClass, Object... args) {
        // The map is unsynchronized, so concurrent first loads of one class may create two
        // instances.
        T action = (T) loadedActions.get(actionClass);
        if (action == null) {
            try {
                if (args == null || args.length == 0) {
                    action = actionClass.newInstance();
                } else {
                    Class[] argTypes = new Class[args.length];
                    for (int i = 0; i < args.length; i++) {
                        // Constructors are matched on the arguments' exact runtime classes. A null
                        // argument throws here, and a parameter declared as a supertype or a
                        // primitive is not found. Both cases end in the catch and return null.
                        argTypes[i] = args[i].getClass();
                    }
                    Constructor<T> constructor = actionClass.getConstructor(argTypes);
                    action = constructor.newInstance(args);
                }
                // Registered with the keyboard manager before caching. If registration throws,
                // nothing is cached and a later call tries again.
                registerAction(action);
                loadedActions.put(actionClass, action);
            } catch (Exception e) {
                e.printStackTrace();
                // Any creation or registration failure is printed and reported as null, so callers
                // must check the result.
                return null;
            }
        }
        return action;
    }

    public static void registerAction(GenericAction action) {
        KeyboardManager.getInstance().register(action);
    }

    public static boolean isLoaded(Class aClass) {
        return loadedActions.containsKey(aClass);
    }

    public void setComponent(Component c) {
        this.component = c;
    }

    public static void main(String[] args) {
        System.out.println(KeyStroke.getKeyStroke("ESCAPE"));
    }

}
