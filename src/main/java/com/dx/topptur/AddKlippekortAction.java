/*
 * Opens a dialog for creating a klippekort for the chosen person. The action starts disabled, and
 * setPerson enables it only when a person is given and the connection authorizes level 1, the
 * value getAuthorizationLevel returns.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.SecureObject;
import com.dx.efestival.model.Person;

import java.awt.event.ActionEvent;

public class AddKlippekortAction extends GenericAction
    implements SecureObject {

  private Person person;

  public AddKlippekortAction() {
    super("Legg til klippekort",
        "Legg til klippekort",
        ImageLoader.loadImageIcon("icons", "script_add.png"));
    setEnabled(false);
  }

  public void setPerson(Person person) {
    this.person = person;
    // The authorization check is repeated on every call, so clearing the person with null always
    // disables the action.
    setEnabled(Connection.isAuthorized(this) && person != null);
  }

  public void actionPerformed(ActionEvent evt) {
    new CreateKlippekortDialog(person).display();
  }

  @Override
  public int getAuthorizationLevel() {
    return 1;
  }

  @Override
  public String getDescription() {
    return null;
  }
}
