/*
 * Self-registration form where the user picks a price category and optionally a school, then
 * applies. On connect it loads the show's categories, filtered by the user's authorization level,
 * and the partner's schools; disconnect releases both models. validateButton enables the apply
 * button only when a category is chosen and the search panel reports isGoodToGo. Picking the
 * second school entry shows a free-text school field. The constructor calls $$$setupUI$$$ first,
 * because it creates every control the rest of the class uses.
 */
package com.dx.topptur;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.Show;
import com.dx.efestival.model.Supplier;
import com.dx.gui.DXDataObjectComboModel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class ApplyPanel extends JPanel implements ActionListener, ConnectionListener {
  JPanel panel;
  JComboBox cmbCategory;
  JComboBox cmbSchool;
  /**
   * Free-text school name, visible only while the combo's index 1 entry is selected.
   */
  JTextField txtSchool;
  JButton btnApply;
  private JLabel lblSchool;
  JButton btnCancel;

  DXDataObjectComboModel categoryModel;

  DXDataObjectComboModel schoolModel;

  /**
   * Supplies isGoodToGo, one of the two conditions for enabling the apply button.
   */
  private SelfRegisterSearchPanel searchPanel;

  public ApplyPanel(SelfRegisterSearchPanel searchPanel) {
    super(new BorderLayout());
    // This must run before any control is touched; until then panel and the controls are null.
    $$$setupUI$$$();

    categoryModel = new DXDataObjectComboModel();
    schoolModel = new DXDataObjectComboModel();
    
    this.searchPanel = searchPanel;
    Connection.getInstance().addConnectionListener(this);

    txtSchool.setVisible(false);
    
    panel.setOpaque(false);
    this.setOpaque(false);
    panel.setBorder(new EmptyBorder(5, 5, 5, 5));
    add(panel, BorderLayout.CENTER);

    cmbCategory.setModel(categoryModel);
    cmbCategory.addActionListener(this);
    
    cmbSchool.setModel(schoolModel);
    cmbSchool.addActionListener(this);

    // The button stays disabled until validateButton enables it.
    btnApply.setEnabled(false);
  }

  public void reset() {
    btnApply.setEnabled(false);
    // Clears the free-text school field as well as both combo selections.
    txtSchool.setText("");
    cmbCategory.setSelectedItem(null);
    cmbSchool.setSelectedItem(null);
    cmbSchool.setSelectedIndex(-1);
  }

  /**
   * A category change rechecks the apply button. A school change shows txtSchool only at index 1,
   * the "Annen skole" entry that connect inserts, then revalidates so the layout makes room for
   * it.
   */
  public void actionPerformed(ActionEvent evt) {
    if (evt.getSource() == cmbCategory)
      validateButton();
    else if (evt.getSource() == cmbSchool) {
      txtSchool.setVisible(cmbSchool.getSelectedIndex() == 1);
      revalidate();      
    }
  }

  public void validateButton() {
    btnApply.setEnabled(searchPanel.isGoodToGo() && cmbCategory.getSelectedIndex() >= 0);
  }

  public void connect() throws Exception {
    Show show = TopTourShowManager.getInstance().getShow();
    // Categories whose auth_level is zero, or at least the user's level, are shown, with null
    // treated as 9. For a user at level 2, rows with null, 0 or 2 to 9 are listed and level 1 is
    // hidden. Deleted rows are left out and the rest are ordered by rank.
    categoryModel.load(Category.class,
                       "select * from ixshow_prices where show_id = ? and (ifnull(auth_level, 9) >= ? or auth_level = 0) " 
                       + "and (deleted is null or deleted = false) " +
                       "order by rank",
                       show.getShowID(),
                       Connection.getInstance().getAccessToken().getAuthorizationLevel());
    
    
    // n is the number of schools loaded for the partner in the participant category, ordered by
    // name.
    int n = schoolModel.loadSynched(Supplier.class, 
        "select * from leverandor where partner_id = ? and ikke_leverandor and kategori_id = ? order by navn", 
        Connection.getInstance().getPartner().getPartnerID(),
        TopTourConstants.DELTAKER_KATEGORI_ID);
    // Runs on the event thread after loading. Putting "Ingen skole" at 0 and "Annen skole" at 1
    // moves the first loaded school to index 2.
    if (n > 0)
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          schoolModel.insert(0, "Ingen skole");
          schoolModel.insert(1, "Annen skole");          
        }
      });
    else {
      // With no schools, the school label and combo are hidden, so the form offers only a
      // category.
      cmbSchool.setVisible(false);
      lblSchool.setVisible(false);
      
    }
  }

  public void disconnect() {
    categoryModel.release();
    schoolModel.release();
  }

  public String getDescription() {
    return "Kategorier";
  }

  private void $$$setupUI$$$() {
    this.panel = new JPanel();
    // Seven columns (label, gap, 280px input, gap, apply, gap, cancel) by five rows. The free-text
    // school field sits alone in row 5 under the school combo.
    panel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:280px:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;28px):noGrow"));
    final JLabel categoryLabel;
    categoryLabel = new JLabel();
    Font categoryLabelFont = this.$$$getFont$$$(null, -1, 16, categoryLabel.getFont());
    if (categoryLabelFont != null) categoryLabel.setFont(categoryLabelFont);
    // Color(-1) sets every RGB bit, giving white text.
    categoryLabel.setForeground(new Color(-1));
    categoryLabel.setText("Priskategori");
    panel.add(categoryLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    this.cmbCategory = new JComboBox();
    Font cmbCategoryFont = this.$$$getFont$$$(null, -1, 16, cmbCategory.getFont());
    if (cmbCategoryFont != null) cmbCategory.setFont(cmbCategoryFont);
    panel.add(cmbCategory, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    this.lblSchool = new JLabel();
    Font lblSchoolFont = this.$$$getFont$$$(null, -1, 16, lblSchool.getFont());
    if (lblSchoolFont != null) lblSchool.setFont(lblSchoolFont);
    lblSchool.setForeground(new Color(-1));
    lblSchool.setText("Elev ved skole");
    panel.add(lblSchool, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    this.cmbSchool = new JComboBox();
    Font cmbSchoolFont = this.$$$getFont$$$(null, -1, 16, cmbSchool.getFont());
    if (cmbSchoolFont != null) cmbSchool.setFont(cmbSchoolFont);
    panel.add(cmbSchool, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    this.txtSchool = new JTextField();
    Font txtSchoolFont = this.$$$getFont$$$(null, -1, 16, txtSchool.getFont());
    if (txtSchoolFont != null) txtSchool.setFont(txtSchoolFont);
    panel.add(txtSchool, new CellConstraints(3, 5, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    this.btnApply = new JButton();
    Font btnApplyFont = this.$$$getFont$$$(null, -1, 16, btnApply.getFont());
    if (btnApplyFont != null) btnApply.setFont(btnApplyFont);
    btnApply.setText("Meld på");
    panel.add(btnApply, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    this.btnCancel = new JButton();
    btnCancel.setEnabled(true);
    Font btnCancelFont = this.$$$getFont$$$(null, -1, 16, btnCancel.getFont());
    if (btnCancelFont != null) btnCancel.setFont(btnCancelFont);
    btnCancel.setText("Avbryt");
    panel.add(btnCancel, new CellConstraints(7, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
  }

  /** @noinspection ALL */
  public JComponent $$$getRootComponent$$$() { return panel; }

  /** @noinspection ALL */
  private Font $$$getFont$$$(String fontName, int style, int size, Font currentFont) {
    // Without a current font there is nothing to derive from, so the caller keeps its default.
    if (currentFont == null) return null;
    String resultName;
    if (fontName == null) {
      resultName = currentFont.getName();
    }
    else {
      Font testFont = new Font(fontName, Font.PLAIN, 10);
      // A named font is accepted only if it can draw both 'a' and '1'; otherwise the current
      // family is kept.
      if (testFont.canDisplay('a') && testFont.canDisplay('1')) {
        resultName = fontName;
      }
      else {
      resultName = currentFont.getName();
    }
    }
    // A negative style or size keeps the current value. Every call here passes null, -1 and 16,
    // giving the current family and style at 16 points.
    return new Font(resultName, style >= 0 ? style : currentFont.getStyle(), size >= 0 ? size : currentFont.getSize());
  }

}
