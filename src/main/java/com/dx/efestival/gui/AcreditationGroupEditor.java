/*
 * Swing editor form for one accreditation group: it loads the group's fields into text fields,
 * checkboxes and two combo boxes in doSelect, writes them back in doSave, and clears them in
 * resetForm. The constructor builds the layout first, then registers a change tracker on each
 * input and installs the combo models, so those fields exist before anything refers to them. The
 * card combo reads its list from the shared AccreditationCardModel through the inner CardModel,
 * and the category combo uses the fixed list from AcreditationGroup. After a save, saved reloads
 * all accreditation groups through DatabaseWatcher.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.accreditation.AccreditationCardModel;
import com.dx.efestival.accreditation.Card;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.gui.AbstractComboBoxModel;
import com.dx.gui.CheckboxChange;
import com.dx.gui.ComboBoxChange;
import com.dx.gui.DXComboBox;
import com.dx.gui.DXDefaultComboModel;
import com.dx.gui.TxtChange;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;

import javax.swing.ComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class AcreditationGroupEditor extends ReferenceDataEditor<AcreditationGroup> {
  private JPanel mainPanel;
  private JTextField txtGroupname;
  private JTextArea txtDescription;
  private JComboBox cmbAccreditationCard;
  private JCheckBox chkReceivePassword;
  private JTextArea txtWelcomeMessage;
  private JCheckBox chkInaktiv;
  private JTabbedPane tabTexts;
  private DXComboBox cmbStandardCategory;

  public AcreditationGroupEditor() {
    // The UI builder must run first because it creates every field used below.
    $$$setupUI$$$();
    setLayout(new BorderLayout());
    add(mainPanel, BorderLayout.CENTER);

    // Each tracker watches one input and is given this editor, so edits to any of the seven inputs
    // reach the editor.
    addChange(new TxtChange(txtGroupname, this));
    addChange(new TxtChange(txtDescription, this));
    addChange(new ComboBoxChange(cmbAccreditationCard, this));
    addChange(new TxtChange(txtWelcomeMessage, this));
    addChange(new CheckboxChange(chkReceivePassword, this));
    addChange(new CheckboxChange(chkInaktiv, this));
    addChange(new ComboBoxChange(cmbStandardCategory, this));

    mainPanel.setBorder(new EmptyBorder(3, 3, 3, 3));

    txtDescription.setLineWrap(true);
    txtDescription.setWrapStyleWord(true);
    txtWelcomeMessage.setLineWrap(true);
    txtWelcomeMessage.setWrapStyleWord(true);

    // The card list is not copied here; CardModel reads the shared card model each time the combo
    // asks for a size or an element.
    cmbAccreditationCard.setModel(new CardModel());
    cmbStandardCategory.setModel(new DXDefaultComboModel(AcreditationGroup.getStandardCategories()));
  }

  /**
   * Viser valgt akkredieringsgruppe.
   */
  protected void doSelect(AcreditationGroup object) {
    txtGroupname.setText(object.getName());
    txtDescription.setText(object.getDescription());
    // The group stores only the card's id, so the matching Card has to be found in the combo's
    // list.
    Long accreditationCardID = object.getAccreditationCardID();
    // Clearing the selection first means that a group with no card, or whose card id is not in the
    // list, shows an empty combo and not the card of the group shown before.
    cmbAccreditationCard.setSelectedItem(null);
    cmbAccreditationCard.setSelectedIndex(-1);
    if (accreditationCardID != null) {
      ComboBoxModel model = cmbAccreditationCard.getModel();
      // Linear search by id: if the group holds id 7 and the Card at index 2 has id 7, index 2 is
      // selected and the loop stops.
      for (int i = 0; i < model.getSize(); i++) {
        Object element = model.getElementAt(i);
        if (element instanceof Card && ((Card) element).getId() == accreditationCardID.longValue()) {
          cmbAccreditationCard.setSelectedIndex(i);
          break;
        }
      }
    }
    txtWelcomeMessage.setText(object.getWelcomeMessage());
    chkReceivePassword.setSelected(object.isReceivePassword());
    chkInaktiv.setSelected(object.isInactiv());
    // The stored category value is turned into the entry the combo displays before it is selected.
    cmbStandardCategory.setSelectedItem(AcreditationGroup.getStandardCategory(object.getStandardCategory()));
  }

  /**
   * Skal rydde docen skjermbilder.
   */
  protected void resetForm() {
    // Every input goes back to empty, unchecked or unselected, just as doSelect first clears the
    // card combo.
    txtGroupname.setText("");
    txtDescription.setText("");
    cmbAccreditationCard.setSelectedItem(null);
    cmbAccreditationCard.setSelectedIndex(-1);
    txtWelcomeMessage.setText("");
    chkReceivePassword.setSelected(false);
    chkInaktiv.setSelected(false);
    cmbStandardCategory.setSelectedItem(null);
    cmbStandardCategory.setSelectedIndex(-1);
  }

  /**
   * Lagre redigert akkreditringsgruppe.
   */
  public void doSave() throws DatabaseException {
    object.setName(txtGroupname.getText());
    object.setDescription(txtDescription.getText());
    Object item = cmbAccreditationCard.getSelectedItem();
    // The card id is written only when a Card is selected; with no selection the group keeps the
    // card id it already had.
    if (item != null && item instanceof Card) {
      object.setAccreditationCardID(((Card) item).getId());
    }
    object.setWelcomeMessage(txtWelcomeMessage.getText());
    object.setReceivePassword(chkReceivePassword.isSelected());
    object.setInactiv(chkInaktiv.isSelected());
    // The displayed category string is turned back into the stored value, the reverse of the
    // lookup in doSelect.
    object.setStandardCategory(AcreditationGroup.getStandardCategory((String) cmbStandardCategory.getSelectedItem()));
  }

  /**
   * Last inn dataen fra databasen.
   */
  public void saved() {
    try {
      // A failed reload is shown to the user in an error dialog and is not thrown to the caller.
      DatabaseWatcher.getInstance().reload(AcreditationGroup.class);
    } catch (DatabaseException e) {
      GuiUtil.showError(e);
    }
  }

  public String getDescription() {
    return "Kategorier";
  }

  /**
   * Modell som viser listen over akkreditringskort.
   *
   */
  private class CardModel extends AbstractComboBoxModel implements ListDataListener {
    private AccreditationCardModel model = AccreditationCardModel.getInstance();

    /**
     * The three listener methods pass on list change events with this model as the source, so
     * listeners of the combo are notified about this model.
     */
    public void intervalAdded(ListDataEvent e) {
      fireIntervalAdded(this, e.getIndex0(), e.getIndex1());
    }

    public void intervalRemoved(ListDataEvent e) {
      fireIntervalRemoved(this, e.getIndex0(), e.getIndex1());
    }

    public void contentsChanged(ListDataEvent e) {
      fireContentsChanged(this, e.getIndex0(), e.getIndex1());
    }

    public int getSize() {
      return model.getSize();
    }

    public Object getElementAt(int index) {
      return model.getCardAt(index);
    }
  }

  /**
   * Bygger skjemaets komponenter.
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    mainPanel = new JPanel();
    // Four columns: labels, a 4dlu gap, then two field columns that the inputs span together. Nine
    // rows: odd rows hold content and even rows are 4dlu gaps, and the last row grows and is at
    // least 200px high so the text tabs take the spare height.
    mainPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:137px:noGrow,left:68dlu:noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;200px):grow"));
    final JLabel lblCategory = new JLabel();
    lblCategory.setText("kategori");
    mainPanel.add(lblCategory, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    txtGroupname = new JTextField();
    mainPanel.add(txtGroupname, new CellConstraints(3, 1, 2, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JLabel lblAccreditationCard = new JLabel();
    lblAccreditationCard.setText("Akkrediteringskort");
    mainPanel.add(lblAccreditationCard, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    cmbAccreditationCard = new JComboBox();
    mainPanel.add(cmbAccreditationCard, new CellConstraints(3, 3, 2, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JLabel lblInaktiv = new JLabel();
    lblInaktiv.setText("Deaktivert");
    mainPanel.add(lblInaktiv, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    chkInaktiv = new JCheckBox();
    chkInaktiv.setText("");
    // Unlike the other inputs, the checkbox fills only column 3 and does not span column 4.
    mainPanel.add(chkInaktiv, new CellConstraints(3, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    tabTexts = new JTabbedPane();
    // The tab pane spans all four columns of the last row and fills its height.
    mainPanel.add(tabTexts, new CellConstraints(1, 9, 4, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    final JScrollPane spDescription = new JScrollPane();
    tabTexts.addTab("Beskrivelse", null, spDescription, null);
    txtDescription = new JTextArea();
    spDescription.setViewportView(txtDescription);
    final Container pnlWelcomeMessage = new JPanel();
    // One growing column; the password checkbox sits in the first row, and the welcome text takes
    // the growing third row.
    pnlWelcomeMessage.setLayout(new FormLayout("fill:d:grow", "center:d:noGrow,top:4dlu:noGrow,center:d:grow"));
    tabTexts.addTab("Velkomsthilsen", null, pnlWelcomeMessage, null);
    chkReceivePassword = new JCheckBox();
    chkReceivePassword.setText("Motta passord i velkomsthilsen");
    pnlWelcomeMessage.add(chkReceivePassword, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JScrollPane spWelcomeMessage = new JScrollPane();
    pnlWelcomeMessage.add(spWelcomeMessage, new CellConstraints(1, 3, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    txtWelcomeMessage = new JTextArea();
    spWelcomeMessage.setViewportView(txtWelcomeMessage);
    final JLabel lblStandardCategory = new JLabel();
    lblStandardCategory.setText("Standard kategori");
    mainPanel.add(lblStandardCategory, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    // The standard category row is added last in code, but it still appears in row 5 because the
    // cell constraints set its position.
    cmbStandardCategory = new DXComboBox();
    mainPanel.add(cmbStandardCategory, new CellConstraints(3, 5, 2, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return mainPanel;
  }
}
