/*
 * A Swing form that collects a participant's name, address, birth date, phones, email, price
 * category and school, and either creates a new registration or updates an existing
 * SelfRegisterEntry. The constructor builds the grid with $$$setupUI$$$ and attaches one shared
 * Validator to every input, so the submit button is enabled only while every check passes. Typing
 * a four-digit postal code starts a background lookup that fills in the place name. connect fills
 * the category and school combo models from the database, and setup(entry) resets the form and
 * switches it between new and update mode. Submitting runs on a worker thread, which checks for
 * similar existing persons, saves the person and passes the entry to TopTourSelfRegister.register.
 */
package com.dx.topptur;

import com.dx.common.GuiUtil;
import com.dx.common.IOUtil;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.Show;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.Supplier;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.DateField;
import com.dx.gui.DocumentChangeAdapter;
import com.dx.gui.HtmlPanel;
import com.dx.model.PostalCode;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;

public class SelfRegisterNewPanel extends JPanel implements ConnectionListener, ActionListener
{
  /**
   * Background for fields whose value blocks submission; WARNING_COLOR is used only when both the
   * mobile and the telephone field are empty.
   */
  public static final Color                 ERROR_COLOR = new Color(255,130,130);
  public static final Color                 WARNING_COLOR = new Color(230,230,70);
  private DateFormat                        dateFormat;
  private JPanel mainPanel;
  private JTextField txtFirstName;
  private JTextField txtLastName;
  private JTextField txtAdr1;
  private JTextField txtAdr2;
  private JTextField txtPostalCode;
  private JTextField txtPost;
  private JTextField txtTelephone;
  private JTextField txtEmail;
  private JTextField txtMobile;
  /**
   * After connect, index 0 is "Ingen skole" and index 1 is "Annen skole" (shows txtSchool for free
   * text); any index above 1 is a Supplier row.
   */
  private JComboBox cmbCategory;
  private JComboBox cmbSchool;
  private JTextField txtSchool;
  private JLabel lblCategory;
  private JLabel lblSchool;
  private DateField dfBirth;
  private JButton btnGetLastAddress = new JButton("Bruk forrige adresse");
  private JButton btnGetLastPhoneEmail = new JButton("Bruk forrige tlf/epost");
  private DXDataObjectComboModel        categoryModel = new DXDataObjectComboModel();
  private DXDataObjectComboModel        schoolModel = new DXDataObjectComboModel();
  /**
   * Null means a new registration; non-null means the form edits this entry, which also lifts the
   * category requirement in Validator.
   */
  private SelfRegisterEntry             entry;
  private HtmlPanel                     pnlInfo = new HtmlPanel();
  private JButton                       btnDoIt = new JButton("");
  private JButton                       btnCancel = new JButton("Avbryt");
  /**
   * Reused by findSimilarPersons, which runs on the submit worker thread, to build the January-1st
   * retry date.
   */
  private GregorianCalendar             cal = new GregorianCalendar();
  
  public SelfRegisterNewPanel()
  {
    super(new BorderLayout());
    // Must run first: it creates every field that the rest of the constructor dereferences.
    $$$setupUI$$$();
    this.dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    Connection.getInstance().addConnectionListener(this);
    // Runs on the event dispatch thread after construction and walks only the direct children of
    // mainPanel, so the button row and pnlInfo are styled separately below.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        for (int i=0;i<mainPanel.getComponentCount();i++) {
          Component comp = mainPanel.getComponent(i);
          if (comp instanceof JComponent)
            GuiUtil.configureLargeComponent((JComponent)comp);
          if (comp instanceof JLabel)
            ((JLabel)comp).setForeground(Color.white);
        }
      }
    });
    setBorder(new EmptyBorder(10,10,10,10));
    // If the resource cannot be read, the exception is swallowed and the info panel keeps whatever
    // text it already had.
    try {
      pnlInfo.setText(new String(IOUtil.readFile(SelfRegisterNewPanel.class, "description_new.html")));
    } catch (IOException ioe){}
    pnlInfo.setOpaque(false);
    pnlInfo.setSmooth(true);
    // The height is fixed at 100 pixels; in the NORTH slot of BorderLayout the container sets the
    // width, so the width of 1 has no effect.
    pnlInfo.setPreferredSize(new Dimension(1, 100));
  
    // A single Validator serves all fields, so any edit reruns the complete set of checks rather
    // than only the changed field.
    final Validator validator = new Validator();
    txtFirstName.getDocument().addDocumentListener(validator);
    txtLastName.getDocument().addDocumentListener(validator);
    txtAdr1.getDocument().addDocumentListener(validator);
    txtAdr2.getDocument().addDocumentListener(validator);
    txtPostalCode.getDocument().addDocumentListener(validator);
    txtPost.getDocument().addDocumentListener(validator);

    // The date starts empty, and the listener sits on the inner text field because typing happens
    // there.
    this.dfBirth.setAllowNull(true);
    this.dfBirth.setDate(null);
    this.dfBirth.getTextField().getDocument().addDocumentListener(validator);
    
    txtTelephone.getDocument().addDocumentListener(validator);
    txtEmail.getDocument().addDocumentListener(validator);
    txtMobile.getDocument().addDocumentListener(validator);
    btnGetLastAddress.addActionListener(this);
    btnGetLastPhoneEmail.addActionListener(this);

    txtPostalCode.getDocument().addDocumentListener(new DocumentChangeAdapter() {
      public void documentChanged(DocumentEvent e) {
        String txtPostalCode = SelfRegisterNewPanel.this.txtPostalCode.getText();
        // The lookup fires only at exactly four characters. For example, "0150" becomes Integer
        // 150 and is looked up, while "01a5" fails Integer.valueOf and is silently ignored. Five
        // or more digits pass validation but trigger no lookup.
        if (txtPostalCode.length() == 4) {
          try {
            final Integer	postalCode = Integer.valueOf(txtPostalCode);
            (new Thread(new Runnable() {
              public void run() {
                try {
                  final PostalCode pc = PostalCode.get(postalCode);
                  if (pc != null) {
                    SwingUtilities.invokeLater(new Runnable() {
                      public void run() {
                        txtPost.setText(pc.getPost());
                      }
                    });
                  }
                } catch (DatabaseException dbe) {}
              }
            })).start();
          } catch (NumberFormatException nfe){}
        }
      }
    });

    cmbCategory.setModel(this.categoryModel);
    cmbSchool.setModel(this.schoolModel);
    // School selection goes to the panel's actionPerformed, which shows or hides txtSchool, while
    // category selection reruns validation.
    cmbSchool.addActionListener(this);
    cmbCategory.	  addActionListener(validator);
    
    // The event argument is ignored. Running the checks once here disables the submit button for
    // the empty form, because the first name is blank.
    validator.documentChanged(null);
    
    setOpaque(false);
    mainPanel.setOpaque(false);
    add(pnlInfo, BorderLayout.NORTH);
    add(mainPanel, BorderLayout.CENTER);
    JPanel pnlButton = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    pnlButton.add(btnGetLastPhoneEmail);
    pnlButton.add(btnGetLastAddress);
    pnlButton.add(btnDoIt);
    pnlButton.add(btnCancel);
    GuiUtil.configureLargeComponent(btnGetLastAddress);
    GuiUtil.configureLargeComponent(btnGetLastPhoneEmail);
    GuiUtil.configureLargeComponent(btnDoIt);
    GuiUtil.configureLargeComponent(btnCancel);
    add(pnlButton, BorderLayout.SOUTH);
    pnlButton.setOpaque(false);
    btnDoIt.addActionListener(this);
    btnCancel.addActionListener(this);
    // Hidden until "Annen skole" (index 1) is chosen in cmbSchool.
    txtSchool.setVisible(false);
  }

  /**
   * Clears the visible form and forgets the current entry. Each setText fires the Validator, and
   * because entry is null by then, the category check applies.
   */
  public void reset() {
    btnGetLastAddress.setVisible(false);
    btnGetLastPhoneEmail.setVisible(false);
    entry = null;
    // Only direct children of mainPanel are visited; the combos are cleared twice, once by index
    // and once by item.
    for (int i=0;i<mainPanel.getComponentCount();i++) {
      Component comp = mainPanel.getComponent(i);
      if (comp instanceof JTextField) {
        ((JTextField)comp).setText("");
      } else if (comp instanceof JComboBox) {
        ((JComboBox)comp).setSelectedIndex(-1);
        ((JComboBox)comp).setSelectedItem(null);
      } else if (comp instanceof DateField) {
        ((DateField)comp).setDate(null);
      }
    }

    // The birth date is cleared explicitly, in addition to whatever the loop did.
    dfBirth.setDate(null);
  }
  
  /**
   * Call before showing the form. For an existing entry, only the first name, last name and birth
   * date are prefilled; address, phone and email stay blank after reset().
   */
  public void setup(SelfRegisterEntry entry) {
    reset();
    this.entry = entry;
    // Category and school pickers appear only for new registrations, since an existing entry
    // already carries them.
    boolean visible = entry == null;
    lblCategory.setVisible(visible);
    lblSchool.setVisible(visible);
    cmbCategory.setVisible(visible);
    cmbSchool.setVisible(visible);
    Person somePerson = SelfRegisterShoppingBasket.getInstance().get();
    // Both copy buttons appear only when the shopping basket holds a person other than the one
    // being edited.
    btnGetLastAddress.setVisible(somePerson != null && (entry == null || !somePerson.equals(entry.person)));
    btnGetLastPhoneEmail.setVisible(somePerson != null && (entry == null || !somePerson.equals(entry.person)));
    if (entry != null) {
      txtFirstName.setText(entry.person.getFirstName());
      txtLastName.setText(entry.person.getLastName());
      // A birth date stored on the entry takes precedence over the person's stored birth date.
      if (entry.birth != null) {
        dfBirth.setDate(entry.birth);
      } else {
        dfBirth.setDate(entry.person.getBirth());
      }
      btnDoIt.setText("Oppdater");
      try {
        pnlInfo.setText(new String(IOUtil.readFile(SelfRegisterNewPanel.class, "description_update.html")));
      } catch (IOException ioe){}
    } else {
      try {
        pnlInfo.setText(new String(IOUtil.readFile(SelfRegisterNewPanel.class, "description_new.html")));
      } catch (IOException ioe){}
      btnDoIt.setText("Meld på");
    }
  }
  
  public void connect() throws Exception
  {
    Show show = TopTourShowManager.getInstance().getShow();
    // Keeps prices for the current show whose auth_level is at least the caller's level, or equal
    // to 0, with a null level counted as 9; deleted rows are dropped. With caller level 5, for
    // example, levels 5 to 9, 0 and null are kept, and level 3 is dropped.
    categoryModel.loadSynched(
      Category.class, 
      "select * from ixshow_prices where show_id = ? " +
      "and (ifnull(auth_level, 9) >= ? or auth_level = 0) "+
      "and (deleted is null or deleted = false) order by rank", 
      show.getShowID(), Connection.getInstance().getAccessToken().getAuthorizationLevel());
    // Loads the partner's suppliers flagged ikke_leverandor in the participant category, sorted by
    // name.
    int loaded = schoolModel.loadSynched(
      Supplier.class,
      "select * from leverandor where partner_id = ? "+
      "and ikke_leverandor and kategori_id = ? order by navn", 
      Connection.getInstance().getPartner().getPartnerID(),
      TopTourConstants.DELTAKER_KATEGORI_ID);
    // The two pseudo-entries are added only when at least one school loaded. They fix the index
    // meanings that actionPerformed relies on: 1 means free text and above 1 means a Supplier.
    if (loaded > 0) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          schoolModel.insert(0, "Ingen skole");
          schoolModel.insert(1, "Annen skole");
        }
      });
    }
  }
  
  public void disconnect()
  {
    categoryModel.release();
    schoolModel.release();
  }

  public String getDescription()
  {
    return "Kategorier";
  }
  
  /**
   * Dispatches on the event source: submit, school choice, cancel, and the two
   * copy-from-previous-person buttons.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == btnDoIt) {
      (new Thread(new Runnable() {
        public void run() {
          LoadingPage.getInstance().showLoading("Lagrer");
          try {
            SelfRegisterEntry entry = null;
            // In update mode the existing entry and its person are reused directly, and no
            // duplicate search is made.
            if (SelfRegisterNewPanel.this.entry != null) {
              entry = SelfRegisterNewPanel.this.entry;
            } else {
              Person person = null;
              List<Person> similar = findSimilarPersons();
              // With exactly one similar person, a YES answer reuses that existing
              // person instead of creating a new one.
              if ( similar.size() == 1 && JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Det er registrert en deltaker fra før med lignende personalia. Har du deltatt tidligere eller vært påmeldt tidligere?", "Advarsel", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION ) {
                person = similar.get(0);
              } else {
                // More than one match hands the typed values to autoSearch and returns without
                // saving; the finally block still closes the loading page. No match, or one match
                // answered NO, creates a new Person.
                if (similar.size() > 1) {
                  JOptionPane.showMessageDialog(GuiUtil.getMainFrame(),
                                                "Det er registrert flere deltakere fra før med lignende personalia, du vil nå få se disse og velge.", "Advarsel", JOptionPane.WARNING_MESSAGE);
                  TopTourSelfRegister.getInstance().autoSearch(
                          txtFirstName.getText(),
                          txtLastName.getText(),
                          dfBirth.getDate(),
                          (Category)cmbCategory.getSelectedItem(),
                          cmbSchool.getSelectedIndex(),
                          txtSchool.getText());
                  return;
                } else {
                  person = DataObject.create(Person.class);
                }
              }
              // Applies to both a reused and a newly created person. The category comes from the
              // combo, which the Validator requires to be non-null in this mode.
              person.setCategoryID(TopTourConstants.DELTAKER_KATEGORI_ID);
              person.setBirth(dfBirth.getDate());
              entry = new SelfRegisterEntry(person);
              entry.category = (Category)cmbCategory.getSelectedItem();
            }
            // Runs in both modes. Names, addresses and place name pass through TextUtil.ucw, while
            // postal code, phones and email are stored exactly as typed.
            entry.person.setFirstName(TextUtil.ucw(txtFirstName.getText()));
            entry.person.setLastName(TextUtil.ucw(txtLastName.getText()));
            entry.person.setAddr1(TextUtil.ucw(txtAdr1.getText()));
            entry.person.setAddr2(TextUtil.ucw(txtAdr2.getText()));
            entry.person.setPost(TextUtil.ucw(txtPost.getText()));
            entry.person.setPostalCode(txtPostalCode.getText());
            entry.person.setTelephone(txtTelephone.getText());
            entry.person.setMobilePhone(txtMobile.getText());
            entry.person.setEmail(txtEmail.getText());
            entry.person.setBirth(dfBirth.getDate());
            entry.person.setImported(false);
            // School mapping: index 1 stores the free text, index above 1 stores the Supplier, and
            // index 0 ("Ingen skole") or -1 (nothing selected, as after reset in update mode)
            // leaves both untouched.
            if (cmbSchool.getSelectedIndex() == 1) {
              entry.txtSupplier = txtSchool.getText();
            } else if (cmbSchool.getSelectedIndex() > 1) {
              entry.supplier = (Supplier)cmbSchool.getSelectedItem();
            }
            // The person is saved before register is called. A DatabaseException from either shows
            // an error dialog, and a ParseException ends the save without any message.
            entry.person.save();
            TopTourSelfRegister.getInstance().register(entry);
          } catch (DatabaseException dbe) {
            GuiUtil.showError(dbe);
          } catch (ParseException pe){
          } finally {
            LoadingPage.getInstance().dispose();
          }
        }
      })).start();
    } else if (e.getSource() == cmbSchool){
      int index = this.cmbSchool.getSelectedIndex();
      // Only "Annen skole" needs a typed school name.
      this.txtSchool.setVisible(index == 1);
    } else if (e.getSource() == btnCancel){
      TopTourSelfRegister.getInstance().cancel();
    } else if (e.getSource() == btnGetLastAddress) {
      Person somePerson = SelfRegisterShoppingBasket.getInstance().get();
      // Rechecks the same condition that made the button visible, since the basket may have
      // changed since setup.
      if (somePerson != null && (entry == null || !somePerson.equals(entry.person))) {
        txtAdr1.setText(somePerson.getAddr1());
        txtAdr2.setText(somePerson.getAddr2());
        txtPost.setText(somePerson.getPost());
        // Setting the postal code last can start the postal lookup, which may then overwrite the
        // place name just copied.
        txtPostalCode.setText(somePerson.getPostalCode());
      }
    } else if (e.getSource() == btnGetLastPhoneEmail) {
      Person somePerson = SelfRegisterShoppingBasket.getInstance().get();
      if (somePerson != null && (entry == null || !somePerson.equals(entry.person))) {
        txtEmail.setText(somePerson.getEmail());
        txtTelephone.setText(somePerson.getTelephone());
        txtMobile.setText(somePerson.getMobilePhone());
      }
    }
  }
  
  /**
   * Names match as substrings, so "Ann" matches "Anne" and "Hanna", while the birth date must
   * match exactly. The Validator only enables submit with a non-null date, which this method
   * relies on.
   */
  private List<Person> findSimilarPersons() throws DatabaseException,ParseException {
    Date date = this.dfBirth.getDate();
    String sql = "select * from person where partner_id = ? and fornavn like ? "+
                 "and etternavn like ? and fodselsdato = ?";
    String firstName = "%" + txtFirstName.getText() + "%";
    String lastName = "%" + txtLastName.getText() + "%";
    List<Person> persons = DataObject.load(Person.class, 
                                 sql,
                                 Connection.getInstance().getPartner().getPartnerID(),
                                 firstName,
                                 lastName,
                                 date);
    if (persons.size() == 0) {
      // Retry with the birth date moved to January 1st of the same year
      cal.setTime(date);
      cal.set(Calendar.DATE,	1);
      cal.set(Calendar.MONTH, Calendar.JANUARY);
      persons = DataObject.load(Person.class,       
                                sql,
                                Connection.getInstance().getPartner().getPartnerID(),
                                firstName,
                                lastName,
                                cal.getTime());
    }
    return persons;
  }
  
  /**
   * Each run first enables submit, and every failing check then disables it, so the button ends
   * enabled only if all checks pass; the background colours mark which fields failed.
   */
  private class Validator extends DocumentChangeAdapter implements ActionListener
  {
    public void documentChanged(DocumentEvent e)
    {
      validate();
    }
  
    private void validate() {
      btnDoIt.setEnabled(true);
      validate(txtFirstName, 1);
      validate(txtLastName, 1);
      validate(txtAdr1, 1);
      validate(txtEmail, "[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");
      // Four or more digits: "0150" and "01500" pass, "150" fails.
      validate(txtPostalCode, "\\d\\d\\d\\d\\d*");
      validate(txtPost, 1);
      String mobile = txtMobile.getText().trim();
      String phone = txtTelephone.getText().trim();
      // One phone number is enough; the per-field checks below can still recolour a filled field.
      if (mobile.length() == 0 && phone.length() == 0) {
        txtMobile.setBackground(WARNING_COLOR);
        txtTelephone.setBackground(WARNING_COLOR);
        btnDoIt.setEnabled(false);
      } else {
        txtMobile.setBackground(Color.white);
        txtTelephone.setBackground(Color.white);
      }
      if (mobile.length() > 0) {
        // Numbers beginning with "+" are accepted without further checks. Otherwise spaces are
        // removed and the text must be eight characters, one from the class [9|4] followed by
        // seven digits: "912 34 567" passes and "22334455" fails.
        if (mobile.startsWith("+")) {
          txtMobile.setBackground(Color.white);
        } else {
          mobile = TextUtil.removeSpaces(mobile);
          if (mobile.matches("[9|4]\\d{7}"))
            txtMobile.setBackground(Color.white);
          else {
            txtMobile.setBackground(ERROR_COLOR);
            btnDoIt.setEnabled(false);
          }
        }
      }
      // No date in the field blocks submission.
      if (dfBirth.getDate() == null) {
        dfBirth.getTextField().setBackground(ERROR_COLOR);
        btnDoIt.setEnabled(false);
      } else
        dfBirth.getTextField().setBackground(Color.white);
      // A telephone without "+" must be exactly eight digits once spaces are removed, so "22 33 44
      // 55" passes.
      if (phone.length() > 0) {
        if (phone.startsWith("+")) {
          txtTelephone.setBackground(Color.white);
        } else {
          phone = TextUtil.removeSpaces(phone);
          if (phone.matches("\\d{8}"))
            txtTelephone.setBackground(Color.white);
          else {
            txtTelephone.setBackground(ERROR_COLOR);
            btnDoIt.setEnabled(false);
          }
        }
      }
      
      // The category is required only for new registrations, because the combo is hidden in update
      // mode.
      if (entry == null && cmbCategory.getSelectedItem() == null) {
        cmbCategory.setBackground(ERROR_COLOR);
        btnDoIt.setEnabled(false);
      } else
        cmbCategory.setBackground(Color.white);
    }
    
    /**
     * The text is trimmed first, so with length 1 any non-blank text passes.
     */
    private void validate(JTextField textField, int length)
    {
      if (textField.getText().trim().length() < length) {
        btnDoIt.setEnabled(false);
        textField.setBackground(ERROR_COLOR);
      } else
        textField.setBackground(Color.white);
    }
    
    private void validate(JTextField textField, String pattern)
    {
      validate(textField, pattern, 0);
    }
    
    /**
     * The length check uses the trimmed text, but the pattern is tested against the untrimmed
     * text, so leading or trailing spaces fail the pattern.
     */
    private void validate(JTextField textField, String pattern, int length)
    {
      if (textField.getText().trim().length() < length) {
        btnDoIt.setEnabled(false);
        textField.setBackground(ERROR_COLOR);
      } else if (!textField.getText().matches(pattern)) {
        btnDoIt.setEnabled(false);
        textField.setBackground(ERROR_COLOR);
      } else
        textField.setBackground(Color.white);
    }

    /**
     * Rerun on category combo changes.
     */
    public void actionPerformed(ActionEvent e)
    {
      validate();
    }
  }

  /**
   * Builds the form components and their layout.
   */
  private void $$$setupUI$$$() {
    mainPanel = new JPanel();
    // Seven columns (label, gap, 300px field, gap, label, gap, 300px field) and fifteen rows,
    // where even rows are gaps. Row 7 is 31px high for the two-line birth label, and rows 8 and 12
    // are wider 20dlu gaps between field groups.
    mainPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:300px:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:300px:noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:31px:noGrow,top:20dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:20dlu:noGrow,center:max(d;21px):noGrow,top:4dlu:noGrow,center:max(d;21px):noGrow"));
    final JLabel lblFirstName = new JLabel();
    lblFirstName.setText("Fornavn");
    CellConstraints cc = new CellConstraints();
    // Placement comes only from the cell constraints, not from the order of add calls; the add
    // order matters only for the loops in the constructor and reset.
    mainPanel.add(lblFirstName, cc.xy(1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
    final JLabel lblAdr = new JLabel();
    lblAdr.setText("Adresse");
    mainPanel.add(lblAdr, cc.xy(1, 3, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
    txtFirstName = new JTextField();
    mainPanel.add(txtFirstName, cc.xy(3, 1, CellConstraints.FILL, CellConstraints.DEFAULT));
    txtAdr1 = new JTextField();
    mainPanel.add(txtAdr1, cc.xy(3, 3, CellConstraints.FILL, CellConstraints.DEFAULT));
    txtAdr2 = new JTextField();
    // The second address line has no label of its own and sits under "Adresse" in row 5.
    mainPanel.add(txtAdr2, cc.xy(3, 5, CellConstraints.FILL, CellConstraints.DEFAULT));
    final JLabel lblPostalCode = new JLabel();
    lblPostalCode.setText("Postnummer");
    mainPanel.add(lblPostalCode, cc.xy(5, 3, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
    final JLabel lblPost = new JLabel();
    lblPost.setText("Sted");
    mainPanel.add(lblPost, cc.xy(5, 5, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
    txtPostalCode = new JTextField();
    txtPostalCode.setColumns(5);
    // Left-aligned rather than filled, so the field keeps its five-column width inside the 300px
    // cell.
    mainPanel.add(txtPostalCode, cc.xy(7, 3, CellConstraints.LEFT, CellConstraints.DEFAULT));
    txtPost = new JTextField();
    mainPanel.add(txtPost, cc.xy(7, 5, CellConstraints.FILL, CellConstraints.DEFAULT));
    final JLabel lblBirth = new JLabel();
    lblBirth.setText("<html><body>Fødselsdato<br>(dd.mm.åå)</body></html>");
    mainPanel.add(lblBirth, cc.xy(1, 7, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
    final JLabel lblTelephone = new JLabel();
    lblTelephone.setText("Telefon");
    mainPanel.add(lblTelephone, cc.xy(1, 9, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
    txtTelephone = new JTextField();
    mainPanel.add(txtTelephone, cc.xy(3, 9, CellConstraints.FILL, CellConstraints.DEFAULT));
    final JLabel lblMobile = new JLabel();
    lblMobile.setText("Mobil");
    mainPanel.add(lblMobile, cc.xy(5, 9, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
    final JLabel lblEmail = new JLabel();
    lblEmail.setText("Epost");
    mainPanel.add(lblEmail, cc.xy(1, 11, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
    txtEmail = new JTextField();
    mainPanel.add(txtEmail, cc.xy(3, 11, CellConstraints.FILL, CellConstraints.DEFAULT));
    txtMobile = new JTextField();
    mainPanel.add(txtMobile, cc.xy(7, 9, CellConstraints.FILL, CellConstraints.DEFAULT));
    lblCategory = new JLabel();
    lblCategory.setText("Priskategori");
    mainPanel.add(lblCategory, cc.xy(1, 13, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
    cmbCategory = new JComboBox();
    mainPanel.add(cmbCategory, cc.xy(3, 13, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
    lblSchool = new JLabel();
    lblSchool.setText("Elev ved skole");
    mainPanel.add(lblSchool, cc.xy(5, 13, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
    cmbSchool = new JComboBox();
    mainPanel.add(cmbSchool, cc.xy(7, 13, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
    txtSchool = new JTextField();
    // Placed directly under cmbSchool, in row 15.
    mainPanel.add(txtSchool, cc.xy(7, 15, CellConstraints.FILL, CellConstraints.DEFAULT));
    final JLabel lblLastName = new JLabel();
    lblLastName.setText("Etternavn");
    mainPanel.add(lblLastName, cc.xy(5, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
    txtLastName = new JTextField();
    mainPanel.add(txtLastName, cc.xy(7, 1, CellConstraints.FILL, CellConstraints.DEFAULT));
    dfBirth = new DateField();
    mainPanel.add(dfBirth, cc.xy(3, 7, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
  }

  /**
   * Returns only the field grid, without the info panel and the button row that the constructor
   * adds around it.
   */
  public JComponent $$$getRootComponent$$$() { return mainPanel; }

  
}
