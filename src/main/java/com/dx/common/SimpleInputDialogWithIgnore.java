/*
 * Shows a modal option pane with a message above a vertical panel holding a text field and a
 * checkbox, plus two option buttons. getValue and getInput each build a new dialog from this pane,
 * block until it closes, then read the text field; either returns null when the chosen option is
 * null, the cancel text or -1. ignore() reports the checkbox state and can be read after either
 * call.
 */
package com.dx.common;

import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * An input dialog with a checkbox with a message to ignore further warnings.
 * The input dialog is meant for retrieving a string value.
 */
public class SimpleInputDialogWithIgnore extends JOptionPane
{
	private Component parent;
	private String title, okText, cancelText;
	private JTextField textField = new JTextField();
	private JCheckBox chkIgnore = new JCheckBox();

	public SimpleInputDialogWithIgnore( Component parent, String title, String message, String ignoreMessage )
	{
		this.parent = parent;
		this.title = title;
		this.okText = "OK";
		this.cancelText = "Avbryt";
		this.chkIgnore.setText( ignoreMessage );

		JPanel field = new JPanel();
		// Y_AXIS stacks the text field above the checkbox in one column.
		field.setLayout( new BoxLayout( field, BoxLayout.Y_AXIS ) );
		field.add( this.textField );
		field.add( this.chkIgnore );

		this.setMessageType( JOptionPane.PLAIN_MESSAGE );
		this.setMessage( new Object[] {message, field} );
		this.setOptions( new Object[] {okText, cancelText } );
		this.setIcon( null );

		// Gives the OK option the initial focus when the dialog opens.
		setInitialValue( okText );
	}

	public Object getValue()
	{
		JDialog dialog = createDialog( parent, title );
		// Blocks here until the dialog closes, because createDialog returns a modal dialog.
		dialog.setVisible( true );

		Object ret = textField.getText();

		// super is needed because this class overrides getValue; an unqualified call would
		// re-enter this method and open another dialog.
		Object rc = super.getValue();

		if ( rc == null || rc.equals( cancelText ) || rc.equals( -1 ) )
			return null;

		return ret;
	}

	/**
	 * Returns checkbox value
	 */

	public boolean ignore()
	{
		return this.chkIgnore.isSelected();
	}

	public String getInput()
	{
		JDialog dialog = createDialog( parent, title );
		dialog.setVisible( true );

		String ret = textField.getText();

		// Holds the option string that was clicked, or null or UNINITIALIZED_VALUE when the dialog
		// was closed without choosing one.
		Object rc = super.getValue();

		if ( rc == null || rc.equals( cancelText ) || rc.equals( -1 ) || rc.equals( UNINITIALIZED_VALUE ) )
			return null;

		return ret;
	}

	public static void main( String[] args )
	{
		JFrame frame = GuiUtil.createFrame( new JPanel(), 400, 300 );

		SimpleInputDialogWithIgnore dialog = new SimpleInputDialogWithIgnore( frame, "Ingen kasse", "Ingen kassenummer. Legg inn nytt", "Ikke sp\u00c3\u00b8r meg igjen" );
		String input = dialog.getInput();
		System.out.println( input );
		System.out.println( dialog.ignore() );
	}
}
