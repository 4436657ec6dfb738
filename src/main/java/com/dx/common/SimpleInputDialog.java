package com.dx.common;

import java.awt.Component;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.text.JTextComponent;

/**
 * Dialog to display a message and an inputfield of sorts. 
 * <p>
 * Can be for instance used as replacement for JOptionPane when used to collect input.
 * <p>
 * Works with a JComponent
 * This can be anything from a text input field to a more complex JPanel.
 */
public class SimpleInputDialog extends JOptionPane
{
	private Component parent;
	private JComponent field;
	private JRadioButton buttons[];
	private String title, okText, cancelText;
	private boolean okDefault;
	private JDialog dialog;

	/**
	 * Creates an input dialog for a text component with given parameters,
	 * specifying if the ok button should be the initially selected option.
	 * @param parent parent
	 * @param field input field
	 * @param title window title
	 * @param message alert message to display
	 * @param okText ok option text
	 * @param cancelText cancel option text
	 * @param okDefault sets default ok button
	 */
	public SimpleInputDialog( Component parent, JTextComponent field, String title, String message, String okText, String cancelText, boolean okDefault )
	{
		// The delegated constructor already sets field to the same object; this repeats it with
		// the narrower static type.
		this( parent, (JComponent)field, title, message, okText, cancelText, okDefault );
		this.field = field;
	}

	public SimpleInputDialog( Component parent, JSpinner field, String title, String message, String okText, String cancelText, boolean okDefault )
	{
		this( parent, (JComponent)field, title, message, okText, cancelText, okDefault );
		field.getEditor();
		this.field = field;
	}                            

	/**
	 * Base constructor for a message plus one input component. When okDefault is false only the
	 * initial selection value is set, not the initial option, so focus on Cancel relies on
	 * setDefaultCloseButton at display time.
	 */
	public SimpleInputDialog( Component parent, JComponent field, String title, String message, String okText, String cancelText, boolean okDefault )
	{
		this.parent = parent;
		this.title = title;
		this.okText = okText;
		this.cancelText = cancelText;
		this.okDefault = okDefault;
		this.setMessageType( JOptionPane.PLAIN_MESSAGE );
		this.setMessage( new Object[] {message, field} );
		this.setOptions( new Object[] {okText, cancelText } );
		this.setIcon( null );

		if ( okDefault )
			setInitialValue( okText );
		else
			setInitialSelectionValue( cancelText );
	}

	/**
	 * Runs when the dialog is shown; after the option pane picks its initial button, focus is
	 * moved to the input field so typing goes there directly.
	 */
	public void selectInitialValue()
	{
		super.selectInitialValue();

		// field is null only through constructors that never set it, such as the radio button one,
		// and then focus is left where the option pane put it.
		if ( field != null )
			field.requestFocusInWindow();
	}

	/**
	 * Creates a dialog showing the given panel with an ok and a cancel button. This
	 * can be used for integration of a JPanel with other compoments for interaction.
	 * <p>
	 * Can be used to display a message box for instance.
	 * @param parent parent component
	 * @param field field to display
	 * @param title dialog title
	 * @param okText ok option text
	 * @param cancelText cancel option text
	 * @param okDefault if ok is default button
	 */
	public SimpleInputDialog( Component parent, JPanel field, String title, String okText, String cancelText, boolean okDefault )
	{
		this.parent = parent;
		this.title = title;
		this.okText = okText;
		this.cancelText = cancelText;
		this.okDefault = okDefault;
		this.field = field;
		this.setMessageType( JOptionPane.PLAIN_MESSAGE );
		this.setMessage( new Object[] { field } );
		this.setOptions( new Object[] {okText, cancelText } );
		this.setIcon( null );
	}

	public SimpleInputDialog( Component parent, JRadioButton buttons[], String title, String message, String okText, String cancelText, boolean okDefault )
	{
		this.parent = parent;
		this.title = title;
		this.okText = okText;
		this.cancelText = cancelText;
		this.okDefault = okDefault;
		this.setMessageType( JOptionPane.PLAIN_MESSAGE );
		this.buttons = buttons;
		Object fields[] = new Object[buttons.length+1];
		fields[0] = message;
		System.arraycopy( buttons, 0, fields, 1, buttons.length );
		// The whole array is passed as one message element, so the message and the radio buttons
		// are laid out as a nested group.
		this.setMessage( new Object[] { fields } );
		this.setOptions( new Object[] {okText, cancelText } );
		this.setIcon( null );
	}

	public SimpleInputDialog( Component parent, String title, String message )
	{
		this( parent, new JTextField(), title, message, "OK", "Cancel", true );
	}

	public SimpleInputDialog( Component parent, String title, String message, boolean okDefault )
	{
		this( parent, new JTextField(), title, message, "OK", "Cancel", okDefault );
	}

	public SimpleInputDialog( Component parent, String title, String message, String defaultValue )
	{
		// Relies on the delegated constructor having stored a JTextField in field, so the cast
		// always succeeds here.
		this( parent, title, message );
		((JTextComponent)field).setText( defaultValue );
	}

	/**
	 * Walks the component tree depth first and makes every JButton whose text equals the given
	 * text the root pane default button, so Enter activates it. A button with null text throws
	 * here.
	 */
	private void setDefaultCloseButton( Component component, String text )
	{
		if ( component == null )
			return;

		if ( component instanceof JButton && ((JButton)component).getText().equals( text ) )
		{
			getRootPane().setDefaultButton( (JButton)component );
		}
		else if ( component instanceof JComponent )
		{
			// Go thru children
			Component children[] = ((JComponent)component).getComponents();
			for( int i=0; i<children.length; i++ )
			{
				setDefaultCloseButton( children[i], text );
			}
		}
	}

	public Object getValue()
	{
		return getValue( 0, 0 );
	}

  	/**
  	 * Shows the dialog modally and returns the entered value, or null when the dialog was
  	 * cancelled or closed. A width of zero or less keeps the packed size; height is used only when
  	 * width is positive.
  	 */
  	public Object getValue( int width, int height )
	{
		dialog = createDialog( parent, title );

		if ( width > 0 )
		{
			dialog.setSize( width, height );
		}

		if ( okDefault )
			setDefaultCloseButton( dialog.getRootPane(), okText );
		else
			setDefaultCloseButton( dialog.getRootPane(), cancelText );

		dialog.setVisible( true );

		// Read after setVisible returns, because the modal dialog blocks until the user picks an
		// option or closes the window.
		Object rc = super.getValue();

		Object ret;

		// JPasswordField is tested before JTextComponent because it is a subclass, and getPassword
		// is used instead of getText.
		if ( field instanceof JPasswordField )
		{
			char chars[] = ((JPasswordField)field).getPassword();
			ret = new String( chars );
		}
		else if ( field instanceof JTextComponent )
		{
			ret = ((JTextComponent)field).getText();
		}
		else if ( field instanceof JSpinner )
		{
			ret = ((JSpinner)field).getValue();
		}
		else if ( buttons != null )
		{
			ret = null;
			for( int i=0; i<buttons.length; i++ )
			{
				JRadioButton button = buttons[i];
				if ( button.isSelected() )
					ret = button;
			}
		}
		else if ( field instanceof JPanel )
		{
			// A panel has no value of its own, so OK is reported by returning the OK text.
			ret = okText.equals( rc ) ? okText : null;
		}
		else
			ret = null;

		// null means the window was closed, -1 matches an Integer closed option, and
		// UNINITIALIZED_VALUE means no choice was recorded; all count as cancel.
		if ( rc == null || rc.equals( cancelText ) || rc.equals( JOptionPane.UNINITIALIZED_VALUE ) || rc.equals( -1 ) )
			return null;

		return ret;
	}

	public String getInput()
	{
		return getInput( 0, 0 );
	}   

	/**
	 * Same flow as getValue but always yields a String; spinner values become their toString and
	 * other components give an empty string.
	 */
	public String getInput( int width, int height )
	{
		JDialog dialog = createDialog( parent, title );

		if ( width > 0 )
		{
			dialog.setSize( width, height );
		}

		if ( okDefault )
			setDefaultCloseButton( dialog.getRootPane(), okText );
		else
			setDefaultCloseButton( dialog.getRootPane(), cancelText );

		dialog.setVisible( true );

		String ret;

		if ( field instanceof JPasswordField )
		{
			char chars[] = ((JPasswordField)field).getPassword();
			ret = new String( chars );
		}
		else if ( field instanceof JTextComponent )
		{
			ret = ((JTextComponent)field).getText();
		}
		else if ( field instanceof JSpinner )
		{
			Object v = ((JSpinner)field).getValue();

			if ( v == null )
				ret = "";
			else
				ret = v.toString();
		}
		else
			ret = "";

		Object rc = super.getValue();

		// Writes the chosen option to standard output on every call.
		System.out.println( "Option value is " + rc );

		// Either null or cancelText
		if ( rc == null || rc.equals( cancelText ) || rc.equals( -1 ) || rc.equals( JOptionPane.UNINITIALIZED_VALUE ) )
			return null;

		return ret;
	}

	public static void main( String[] args )
	{
		JFrame frame = GuiUtil.createFrame( new JPanel(), 400, 300 );

		// Spinner with no lower or upper date bound, stepping one day at a time.
		JSpinner spinner = new JSpinner( new SpinnerDateModel( new Date(), null, null, Calendar.DAY_OF_MONTH ) );

		SimpleInputDialog dialog = new SimpleInputDialog( frame, spinner, "Test", "Dette er en beskjed", "OK", "Avbryt", true );
		Object o = dialog.getValue();

		if ( o instanceof Date )
			System.out.println( o.toString() );
		else
			System.out.println( "FAEN: " + o.getClass().getName() + ": " + o.toString() );

		dialog = new SimpleInputDialog( frame, "Test", "Beskjed" );
		String input = dialog.getInput();

		System.out.println( input );
	}
}
