/*
 * Shows a modal dialog where the operator picks a date, which starts at yesterday, and a user from
 * the current partner's user list. The caller calls display(), which returns once OK or Cancel
 * disposes the dialog, and then reads getUser() and getDate(). The list model registers itself
 * with the Connection singleton. It loads the partner's users when connect() is called and empties
 * the list on disconnect(), applying each change to the Swing model through invokeLater. Because
 * display() resets both values and only OK sets them, a Cancel leaves both getters returning null.
 */
package com.dx.ebillett.reports;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.User;
import com.dx.gui.DXCalendar;
import com.dx.gui.SplitLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class UserDateSelector extends JDialog implements ActionListener {

    private DXCalendar calendar;
    private JList list;
    private JButton btnOK;
    private JButton btnCancel;
    private User user;
    private Date date;

    /**
     * The components and listeners are built once here, so the same instance can be shown again
     * through display().
     */
    public UserDateSelector() throws HeadlessException {
        super(GuiUtil.getMainFrame(), "Velg dato og bruker", true);

        final Container content = getContentPane();
        content.setLayout(new BorderLayout());

        final JPanel main = new JPanel(new SplitLayout(false, 0));
        {
            calendar = new DXCalendar(true);
            // Subtracting one day from the current time makes yesterday the default; a dialog
            // opened on the 10th shows the 9th.
            final GregorianCalendar cal = new GregorianCalendar();
            cal.add(GregorianCalendar.DATE, -1);
            calendar.setDate(cal.getTime());
            main.add(calendar, "LEFT");

            // Creating the model registers it as a connection listener, so the list is filled by
            // its connect() callback rather than here.
            list = new JList(new Model());
            main.add(new JScrollPane(list), "RIGHT");
        }

        final JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        {
            btnOK = new JButton("OK");
            pnlButtons.add(btnOK);

            btnCancel = new JButton("Avbryt");
            pnlButtons.add(btnCancel);
        }

        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);
        list.setCellRenderer(new Renderer());

        content.add(main, BorderLayout.CENTER);
        content.add(pnlButtons, BorderLayout.SOUTH);
    }

    /**
     * Resetting both fields first means that closing the dialog without OK after an earlier OK
     * yields null instead of the old choice. setVisible(true) on this modal dialog returns only
     * after the dialog is hidden or disposed.
     */
    public void display() {
        user = null;
        date = null;

        this.setSize(400, 245);
        GuiUtil.center(this);
        this.setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {

        // Only OK copies the choices. getSelectedValue() returns null when no row is selected, so
        // getUser() can be null even after OK.
        if (e.getSource() == btnOK ) {
            date = calendar.getDate();
            user = (User) list.getSelectedValue();
        }

        // Both buttons end the modal display, which hands control back to the caller of display().
        dispose();
    }

    public User getUser() {
        return (user);
    }

    public Date getDate() {
        return date;
    }

    private class Renderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // The cast holds because the model only stores User objects; each row shows the
            // getBrukerNavn() text rather than toString().
            setText(((User)value).getBrukerNavn());
            return this;
        }
    }

    private class Model extends AbstractListModel implements ConnectionListener {

        /**
         * This list is changed only inside the invokeLater blocks below, so it is modified on the
         * event dispatch thread.
         */
        private ArrayList<User> data = new ArrayList<User>();

        public Model() {
            Connection.getInstance().addConnectionListener(this);
        }

        public int getSize() {
            return data.size();
        }

        public Object getElementAt(int index) {
            return data.get(index);
        }

        /**
         * The query runs on the calling thread, and any exception from load propagates to that
         * caller. Only the finished result is handed to the event thread.
         */
        public void connect() throws Exception {
            final ArrayList<User> list = new ArrayList<User>(
                    DataObject.load(User.class, "select * from ixusers where p_id = ?", Long.valueOf(Connection.getInstance().getPartner().getPartnerID())));

            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    data.addAll(list);
                    // The JList is told about the appended rows. Then the first user whose ID
                    // equals the access token's user ID is preselected, so the logged-in user is
                    // the default choice.
                    fireIntervalAdded(Model.this, 0, data.size() - 1);

                    for (int i = 0; i < list.size(); i++) {
                        final User user = list.get(i);

                        if (user.getBrukerID() == Connection.getInstance().getAccessToken().getUserID()) {
                            UserDateSelector.this.list.setSelectedIndex(i);
                            break;
                        }
                    }
                }
            });
        }

        public void disconnect() {

            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    // The size is taken before clear() so that the removal event covers the old
                    // rows; five users give the interval 0 to 4.
                    final int index = data.size();
                    data.clear();
                    fireIntervalRemoved(Model.this, 0, index - 1);
                }
            });
        }

        public String getDescription() {
            return null;
        }
    }
}
