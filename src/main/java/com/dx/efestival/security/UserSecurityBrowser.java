/*
 * Shows the partner's users in a reference-data browser backed by UserSecurityTableModel and
 * edited with UserEditor. It has ten columns: three name columns followed by seven role flags
 * shown as check marks. A toolbar action opens a password editor for the selected user and is
 * enabled only while a row is selected, tracked through the table's selection listener. canDelete
 * refuses deletion when the selected user has the access token's user ID.
 */
package com.dx.efestival.security;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.EditPasswordPanel;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.User;
import com.dx.efestival.gui.ReferenceDataBrowser;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

public class UserSecurityBrowser extends ReferenceDataBrowser<User>
{
    private PasswordAction passwordAction;

    public UserSecurityBrowser() throws DatabaseException
    {
        super( User.class,
                new UserEditor(),
                new UserSecurityTableModel() );

        // These indices must match the switch in UserSecurityTableModel.getValueAt, where columns
        // 3 to 9 return booleans.
        table.configureColumn( 0, "Brukernavn", 120 );
        table.configureColumn( 1, "Fornavn", 120 );
        table.configureColumn( 2, "Etternavn", 120 );
        table.configureColumn( 3, "AD", 30 );
        table.configureColumn( 4, "EB", 30 );
        table.configureColumn( 5, "BO", 30 );
        table.configureColumn( 6, "AA", 30 );
        table.configureColumn( 7, "AV", 30 );
        table.configureColumn( 8, "TR", 30 );
        table.configureColumn( 9, "TL", 30 );

        table.setRenderer( new Renderer() );

        passwordAction = new PasswordAction();
        toolbar.add( passwordAction );
        // Registering the action as a selection listener makes its enabled state follow the
        // selection; it starts out disabled.
        table.getSelectionModel().addListSelectionListener( passwordAction );
    }

    @Override
    public boolean canDelete( int row )
    {
        // The ID compared is the selected object's, not the one at row, and a negative row
        // short-circuits before the selection is looked up.
        return row >= 0 && table.getSelectedObject().getBrukerID() !=
                Connection.getInstance().getAccessToken().getUserID();
    }

    private class Renderer extends DefaultTableCellRenderer
    {
        @Override
        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column
        )
        {
            super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );

            // The cast below assumes a non-null Boolean in every column from 3 up, so the name
            // columns must stay at 0 to 2.
            if ( column > 2 )
            {

                // Alignment is set on both branches because the one renderer component is reused
                // for every cell.
                setHorizontalAlignment( SwingConstants.CENTER );

                setText( (boolean) value ? "V" : "" );
            }
            else
            {
                setHorizontalAlignment( SwingConstants.LEFT );
            }
            return this;
        }
    }

    private class PasswordAction extends GenericAction implements ListSelectionListener
    {
        private PasswordAction()
        {
            super( "Endre passord", "Endre passord", ImageLoader.loadImageIcon( "dx", "password.png" ) );
            setEnabled( false );
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            final User user = table.getSelectedObject();
            new EditPasswordPanel( user ).display();
        }

        @Override
        public void valueChanged(ListSelectionEvent e)
        {
            // Skips events fired while the selection is still changing and updates only on the
            // final one.
            if ( !e.getValueIsAdjusting() )
            {
                setEnabled( table.getSelectedRow() >= 0 );
            }
        }
    }
}
