/*
 * Attaches a school to the active tickets of the person selected in a PersonSaleTable for the
 * current show. setTable subscribes to the table's selection, and valueChanged records the person
 * and enables the action. Invoking it shows a searchable combo of the partner's
 * participant-category suppliers in an input dialog. A RunnableDialog task then writes the chosen
 * school, or an alias found or created from typed text, onto the tickets. On disconnect the combo
 * model is released and emptied.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.SimpleInputDialog;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.Show;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.Supplier;
import com.dx.efestival.model.SupplierAlias;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SearchableCombo;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AddSchoolAction extends GenericAction implements ConnectionListener,
    ListSelectionListener {

  private SearchableCombo combo = new SearchableCombo();

  private DXDataObjectComboModel model;

  private PersonSaleTable personSaleTable;

  private Person person;

  public AddSchoolAction() {
    super("Velg skole", "Velg skole", null, "control B");
    model = new DXDataObjectComboModel(Supplier.class,
        "select * from leverandor where partner_id = ? and kategori_id = ?",
        Connection.getInstance().getPartner().getPartnerID(),
        TopTourConstants.DELTAKER_KATEGORI_ID);
    Connection.getInstance().addConnectionListener(this);
    combo.setModel(model);
    combo.setProcessEnter(false);
    // The action stays disabled until valueChanged sees a selected person.
    setEnabled(false);
  }

  public void actionPerformed(ActionEvent evt) {
    // All three resets are needed so neither the last pick nor leftover typed text carries into
    // this dialog.
    combo.setSelectedItem(null);
    combo.setSelectedIndex(-1);
    combo.clearEditor();
    SimpleInputDialog inputDialog = new SimpleInputDialog(GuiUtil.getMainFrame(), 
        combo, 
        "Velg skole", 
        "Velg skole for å legge til (eller skriv nytt dersom skole ikke finnes",
        "OK",
        "Avbryt",
        true);
    // A non-null input is taken as confirmation; otherwise nothing is written.
    if (inputDialog.getInput() != null) {
      // This is read before the task starts and made final so the anonymous task can use it. Null
      // means nothing was picked from the list.
      final Supplier supplier = (Supplier)combo.getSelectedItem();
      new RunnableDialog(GuiUtil.getMainFrame(), 
          "Legger til skole",
          "Legger til skole",
          new RunnableTask() {
        public void run() {
          try {
            Show show = TopTourShowManager.getInstance().getShow();
            // Only tickets with no status and a positive antall count. If the person has none on
            // the current show, an error is shown and nothing is written.
            if (Database.count(
                  "select count(*) from ixshow_tickets where show_id = ? and person_id = ? and status is null and antall > 0", 
                  show.getShowID(), 
                  person.getId()) > 0) {
              // If a school was picked, its id is written as leverandor_id. Otherwise the trimmed
              // editor text is used, and a blank entry does nothing.
              if (supplier == null) {
                String aliasName = ((JTextField)combo.getEditor().getEditorComponent()).getText().trim();
                if (aliasName.length() > 0) {
                  List<SupplierAlias> suppliers =  
                      DataObject.load(SupplierAlias.class, 
                          "select * from leverandor_alias where partner_id = ? and alias like ?",
                          Connection.getInstance().getPartner().getPartnerID(), aliasName);
                  // The first alias of the typed name is used.
                  if (suppliers.size() > 0) {
                    SupplierAlias alias = suppliers.get(0);
                    // An alias linked to a supplier writes the supplier id; otherwise (supplier id
                    // 0) the alias id itself is stored on the tickets.
                    if (alias.getSupplierID() != null && alias.getSupplierID() != 0)
                      Database.execute("update ixshow_tickets set leverandor_id = ? where show_id = ? and person_id = ? and status is null and antall > 0",
                          alias.getSupplierID(),
                          show.getShowID(),
                          person.getId());
                    else 
                      Database.execute("update ixshow_tickets set alias_id = ? where show_id = ? and person_id = ? and status is null and antall > 0",
                          alias.getId(),
                          show.getShowID(),
                          person.getId());
                  } else {
                    // When no alias matches, a new alias is created from the typed name. Only its
                    // id is handed to the shopping basket, and the tickets are not updated in this
                    // branch.
                    SupplierAlias alias = DataObject.create(SupplierAlias.class,
                        new Object [] {aliasName});
                    
                    TopTourShoppingBasket.getInstance().setAliasID(alias.getId());
                  }
                }
              } else
                Database.execute("update ixshow_tickets set leverandor_id = ? where show_id = ? and person_id = ? and status is null and antall > 0",
                    supplier.getId(),
                    show.getShowID(),
                    person.getId());
            } else
              GuiUtil.showError("Det er ikke registrert tur på denne personen",
                    "Fant ikke tur");
          } catch (DatabaseException e) {
            // A failure in the count or in an update is reported to the user, and the task ends.
            GuiUtil.showError(e);
          } 
        }
      }, true);
    }
  }

  /**
   * Events from the person table store the selected person and enable the action only when there
   * is one. On other sources, only settled (non-adjusting) events enable it, when the school list
   * has entries and the basket has rows.
   */
  public void valueChanged(ListSelectionEvent evt) {
    if (evt.getSource() == personSaleTable.getSelectionModel()) {
      person = personSaleTable.getSelectedPerson();
      setEnabled(person != null);
    } else if (!evt.getValueIsAdjusting())
      setEnabled(model.getSize() > 0 && TopTourShoppingBasket.getInstance().getRowCount() > 0);
  }

  public void connect() throws Exception {
  }

  public void disconnect() {
    // The model is released and emptied, so the combo shows no schools after disconnecting.
    model.release();
    model.clear();
  }

  public String getDescription() {
    return "Skoler";
  }

  /**
   * This must be called before any selection event reaches valueChanged, which reads
   * personSaleTable.
   */
  public void setTable(PersonSaleTable personSaleTable) {
    this.personSaleTable = personSaleTable;
    personSaleTable.getSelectionModel().addListSelectionListener(this);
  }
}
