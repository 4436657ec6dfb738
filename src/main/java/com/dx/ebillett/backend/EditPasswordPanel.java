package com.dx.ebillett.backend;

import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.User;
import com.dx.gui.ChangePasswordDialog;

/**
 * Asks for a new password for a user (typed twice) and stores it in ixusers; User.save() does not
 * write the password, so it is written here.
 */
public class EditPasswordPanel {
	private User user;

	public EditPasswordPanel(User user) {
		this.user = user;
	}

	/**
	 * Returns true when a new password was stored, false on cancel or error.
	 */
	public boolean display() {
		// A null from the dialog means it was cancelled.
		String password = new ChangePasswordDialog(user.getBrukerNavn()).display();
		if (password == null) {
			return false;
		}
		try {
			Database.execute("update ixusers set password = ? where user_id = ?", password, user.getBrukerID());
			// The User gets the new password only after the update went through. On a
			// DatabaseException it keeps the old one.
			user.setPassword(password);
			return true;
		} catch (DatabaseException e) {
			MainFrame.showError(e.getMessage(), "Feil under lagring av passord", e);
			return false;
		}
	}
}
