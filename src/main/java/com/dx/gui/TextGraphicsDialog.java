/*
 * Modal dialog that collects a line of text plus font family, style, size, colour and horizontal
 * alignment, with a live preview. The constructor builds the widgets through the setup method,
 * fills the combo models and registers the dialog as the listener for its buttons and combos.
 * actionPerformed handles those events: it rebuilds textFont from the combos and repaints the
 * preview, which reads the shared textFont, color and alignment fields. display blocks until the
 * dialog is disposed, and callers then read getText, getFont, getColor and getAlignment.
 */
package com.dx.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;

public class TextGraphicsDialog extends JDialog implements ActionListener {
  private JComboBox cmbFontNames;
  private JPanel pnlMain;
  private JComboBox cmbFontStyle;
  private JComboBox cmbFontSize;
  protected JTextArea txtText;
  private JPanel pnlPreview;
  private JButton btnOK;
  private JButton btnCancel;
  private DXToolbar toolbar;
  private JButton btnMore;
  private JButton btnColor;

  /**
   * Rebuilt from the three combos only by updateFont, or replaced by setFont; getFont returns it.
   */
  private Font textFont;
  private TextPreview preview;
  private Rectangle stringBounds;
  private Color color;
  /**
   * display sets this to true before showing, and only the OK branch clears it.
   */
  private boolean cancelled;
  private EditMoreTextDialog editMoreTextDialog;
  /**
   * Read by TextPreview to place the string; getAlignment reads the radio buttons instead of this
   * field.
   */
  private int alignment;
  private JRadioButton rdLeft;
  private JRadioButton rdCenter;
  private JRadioButton rdRight;

  public TextGraphicsDialog() throws HeadlessException {
    // Owned by the main frame and modal, so setVisible in display blocks the caller.
    super(GuiUtil.getMainFrame(), "Legg til tekst", true);

    // Must run first: it creates pnlMain, the combos, buttons, toolbar and txtText that every
    // later line dereferences.
    $$$setupUI$$$();

    preview = new TextPreview();
    color = Color.black;
    cancelled = false;
    alignment = SwingConstants.LEFT;
    rdLeft = new JRadioButton("Venstre");
    rdCenter = new JRadioButton("Midt");
    rdRight = new JRadioButton("Høyre");

    Container content = getContentPane();
    content.setLayout(new BorderLayout());
    content.add(pnlMain, BorderLayout.CENTER);

    pnlMain.setBorder(new EmptyBorder(3, 3, 3, 3));

    // Index 0, selected below, is the first family name the local graphics environment reports.
    cmbFontNames.setModel(new DefaultComboBoxModel<>(
        GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()));
    // Style entries are the boxed int Font constants, so updateFont can cast the selection to
    // Integer; Renderer turns them into labels.
    cmbFontStyle.setModel(new DefaultComboBoxModel<>(new Object[] { Font.PLAIN, Font.BOLD, Font.ITALIC }));
    cmbFontStyle.setRenderer(new Renderer());

    cmbFontSize.setModel(
        new DefaultComboBoxModel<>(new Object[] { 6, 8, 10, 12, 14, 16, 18, 20, 22, 24, 26, 28, 30, 32 }));
    // These selections happen before any listener is added, so they do not reach actionPerformed;
    // updateFont is called explicitly further down.
    cmbFontNames.setSelectedIndex(0);
    cmbFontStyle.setSelectedIndex(0);
    // Index 3 of the size list is 12.
    cmbFontSize.setSelectedIndex(3);

    // The combos share this listener; their events fall through to the last branch of
    // actionPerformed, which rebuilds the font and repaints.
    cmbFontNames.addActionListener(this);
    cmbFontSize.addActionListener(this);
    cmbFontStyle.addActionListener(this);
    btnOK.addActionListener(this);
    btnCancel.addActionListener(this);

    // preview
    pnlPreview.setLayout(new BorderLayout());
    pnlPreview.add(preview, BorderLayout.CENTER);

    // Every edit of the text repaints the preview so it tracks what is typed.
    txtText.getDocument().addDocumentListener(new DocumentChangeAdapter() {
      public void documentChanged(DocumentEvent e) {
        preview.repaint();
      }
    });

    addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        txtText.requestFocusInWindow();
      }
    });

    // Without this call textFont stays null until the first combo event, and TextPreview would
    // paint with no font set.
    updateFont();

    // The group makes the three radio buttons mutually exclusive.
    ButtonGroup buttonGroup = new ButtonGroup();
    buttonGroup.add(rdLeft);
    buttonGroup.add(rdCenter);
    buttonGroup.add(rdRight);

    rdCenter.addActionListener(this);
    rdLeft.addActionListener(this);
    rdRight.addActionListener(this);

    // Matches the LEFT alignment given to the field above.
    rdLeft.setSelected(true);

    toolbar.add(new ColorAction());
    toolbar.add(rdLeft);
    toolbar.add(rdCenter);
    toolbar.add(rdRight);

    btnMore.addActionListener(this);

  }

  /**
   * Restores the default text, font selections and left alignment so one dialog instance can be
   * reused.
   */
  public void reset() {
    txtText.setText("");
    cmbFontNames.setSelectedIndex(0);
    cmbFontSize.setSelectedIndex(3);
    cmbFontStyle.setSelectedIndex(0);
    rdLeft.setSelected(true);

    // Deferred so the focus request runs after events already queued, such as the dialog being
    // shown.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        txtText.requestFocusInWindow();
      }
    });

  }

  /**
   * Derived from the radio buttons, falling back to LEFT when neither center nor right is
   * selected.
   */
  public int getAlignment() {
    if (rdCenter.isSelected()) {
      return SwingConstants.CENTER;
    } else if (rdRight.isSelected()) {
      return SwingConstants.RIGHT;
    }
    return SwingConstants.LEFT;
  }

  /**
   * A value other than the three constants is still stored in the field but selects no button.
   */
  public void setAlignment(int alignment) {
    this.alignment = alignment;
    switch (alignment) {
    case SwingConstants.CENTER:
      rdCenter.setSelected(true);
      break;
    case SwingConstants.LEFT:
      rdLeft.setSelected(true);
      break;
    case SwingConstants.RIGHT:
      rdRight.setSelected(true);
      break;
    }
  }

  /**
   * Returns the chosen text font rather than the dialog's own component font.
   */
  @Override
  public Font getFont() {
    return textFont;
  }

  public String getText() {
    return txtText.getText();
  }

  public Color getColor() {
    return color;
  }

  /**
   * Dispatches on the event source; anything that is not one of the three buttons is treated as a
   * font or alignment change.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == btnCancel) {
      cancelled = true;
      dispose();
    } else if (e.getSource() == btnOK) {
      cancelled = false;
      Properties props = new Properties();
      props.setProperty("font-name", (String) cmbFontNames.getSelectedItem());
      props.setProperty("font-size", String.valueOf(cmbFontSize.getSelectedItem()));
      props.setProperty("font-style", String.valueOf(cmbFontStyle.getSelectedItem()));
      props.setProperty("text", txtText.getText());
      // Rebuilds textFont so getFont reflects the final combo state once display returns.
      updateFont();
      dispose();
    } else if (e.getSource() == btnMore) {
      // Created lazily on first use and reused afterwards.
      if (editMoreTextDialog == null) {
        editMoreTextDialog = new EditMoreTextDialog();
      }
      // The edited text is copied back only when the secondary dialog reports OK.
      editMoreTextDialog.setText(txtText.getText());
      if (editMoreTextDialog.display()) {
        txtText.setText(editMoreTextDialog.getText());
      }
    } else {
      if (e.getSource() == rdCenter) {
        alignment = SwingConstants.CENTER;
      } else if (e.getSource() == rdLeft) {
        alignment = SwingConstants.LEFT;
      } else if (e.getSource() == rdRight) {
        alignment = SwingConstants.RIGHT;
      }

      // Reached by the radio buttons and by the three combos, so each style change refreshes the
      // font and preview.
      updateFont();
      preview.repaint();
    }
  }

  /**
   * Returns true only when OK disposed the dialog; the size and centring are reapplied on every
   * call.
   */
  public boolean display() {
    setSize(500, 225);
    GuiUtil.center(this);
    cancelled = true;
    setVisible(true);
    // setVisible blocks until dispose() because the dialog is modal. Closing via the window frame
    // leaves cancelled set, so it reports false.
    return !cancelled;
  }

  /**
   * Casts assume the combo models hold a String family name and Integer style and size, as set in
   * the constructor; the defaults give a plain 12-point font of the first family.
   */
  private void updateFont() {
    String fontName = (String) cmbFontNames.getSelectedItem();
    int fontStyle = (Integer) cmbFontStyle.getSelectedItem();
    int fontSize = (Integer) cmbFontSize.getSelectedItem();
    textFont = new Font(fontName, fontStyle, fontSize);
  }

  public void setText(String text) {
    txtText.setText(text);
  }

  public void setColor(Color color) {
    this.color = color;
  }

  /**
   * textFont is assigned first, but the combo selections below can fire actionPerformed, which
   * rebuilds textFont from whatever the combos then hold.
   */
  @Override
  public void setFont(Font font) {
    textFont = font;
    cmbFontNames.setSelectedItem(font.getName());
    cmbFontSize.setSelectedItem(font.getSize());
    cmbFontStyle.setSelectedItem(font.getStyle());
  }

  /**
   * Shows a label for each style constant; a value other than the three keeps the default text.
   */
  private class Renderer extends DefaultListCellRenderer {
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
        boolean cellHasFocus) {
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

      int intValue = (Integer) value;
      switch (intValue) {
      case Font.PLAIN:
        setText("Normal");
        break;
      case Font.BOLD:
        setText("Feit");
        break;
      case Font.ITALIC:
        setText("Kursiv");
        break;
      }
      return this;
    }
  }

  private class TextPreview extends JComponent {
    /**
     * Draws the current text on a single line using the shared font, colour and alignment.
     */
    @Override
    public void paint(Graphics g) {
      g.setFont(textFont);
      g.setColor(color);

      // The clip bounds serve as the drawing area, so a full repaint gives the whole preview size.
      Rectangle bounds = g.getClipBounds();
      String str = txtText.getText();
      // Measured on every paint and stored in the outer field.
      stringBounds = g.getFontMetrics().getStringBounds(str, g).getBounds();

      // A 5-pixel left margin; with width 400 and text width 100, CENTER gives 5 + 200 - 50 = 155
      // and RIGHT gives 5 + 400 - 100 = 305.
      int x = 5;
      switch (alignment) {
      case SwingConstants.CENTER:
        x += bounds.width / 2 - stringBounds.width / 2;
        break;
      case SwingConstants.RIGHT:
        x += bounds.width - stringBounds.width;
        break;
      }

      // The baseline is half the height minus half the text height, e.g. height 89 and text height
      // 15 give 44 - 7 = 37 with integer division.
      g.drawString(str, x, bounds.height / 2 - stringBounds.height / 2);
    }
  }

  /**
   * Larger modal editor, owned by this dialog, with word-wrapped lines for longer text.
   */
  private class EditMoreTextDialog extends JDialog implements ActionListener {
    private JTextArea textArea;
    /**
     * Separate from the outer dialog's flag; it is set to true before showing and cleared only by
     * a non-Cancel button.
     */
    private boolean cancelled;
    private JButton btnOK;
    private JButton btnCancel;

    public EditMoreTextDialog() throws HeadlessException {
      super(TextGraphicsDialog.this, "Editer tekst", true);
      cancelled = false;

      Container content = getContentPane();
      content.setLayout(new BorderLayout());

      textArea = new JTextArea();
      textArea.setLineWrap(true);
      textArea.setWrapStyleWord(true);
      content.add(new JScrollPane(textArea), BorderLayout.CENTER);

      // buttons
      JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
      btnOK = new JButton("OK");
      pnlButtons.add(btnOK);

      btnCancel = new JButton("Avbryt");
      pnlButtons.add(btnCancel);

      btnOK.addActionListener(this);
      btnCancel.addActionListener(this);
      content.add(pnlButtons, BorderLayout.SOUTH);
    }

    public boolean display() {
      setSize(400, 300);
      GuiUtil.center(this);
      cancelled = true;
      setVisible(true);
      return !cancelled;
    }

    public void setText(String text) {
      textArea.setText(text);
    }

    public String getText() {
      return textArea.getText();
    }

    /**
     * Any source other than Cancel counts as accept; only OK and Cancel are registered here.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
      cancelled = e.getSource() == btnCancel;
      dispose();

    }

  }

  /**
   * Manual test: a main frame must be registered first because the constructor uses it as the
   * owner, and the display result is printed.
   */
  public static void main(String[] args) {
    JFrame frame = GuiUtil.createFrame(new JPanel(), 400, 300);
    GuiUtil.setMainFrame(frame);
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        boolean b = new TextGraphicsDialog().display();
        System.out.println(b);
      }
    });
  }

  /**
   * Toolbar action that opens a colour chooser seeded with the current colour.
   */
  private class ColorAction extends GenericAction {

    public ColorAction() {
      super("Velg farge", "Velg farge", ImageLoader.loadImageIcon("icons", "palette.png"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // showDialog returns null if the chooser is cancelled, and then the colour is kept.
      Color chosen = JColorChooser.showDialog(GuiUtil.getMainFrame(), "Velg farge", color);
      if (chosen != null) {
        color = chosen;
      }
    }
  }

  /**
   * Method generated by IntelliJ IDEA GUI Designer >>> IMPORTANT!! <<< DO NOT
   * edit this method OR call it in your code!
   */
  private void $$$setupUI$$$() {
    pnlMain = new JPanel();
    // Columns 1, 3 and 5 hold the three combos and columns 7 to 10 the toolbar; rows 3, 5 and 7
    // hold the text, the growing preview and the OK and Cancel buttons.
    pnlMain.setLayout(
        new FormLayout("fill:80px:noGrow,left:4dlu:noGrow,fill:81px:noGrow,left:4dlu:noGrow,fill:80px:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow,left:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow",
            "center:d:noGrow,top:4dlu:noGrow,center:20px:noGrow,top:4dlu:noGrow,center:89px:grow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
    cmbFontNames = new JComboBox();
    pnlMain.add(cmbFontNames,
        new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT,
            new Insets(0, 0, 0, 0)));
    cmbFontStyle = new JComboBox();
    pnlMain.add(cmbFontStyle,
        new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT,
            new Insets(0, 0, 0, 0)));
    cmbFontSize = new JComboBox();
    pnlMain.add(cmbFontSize,
        new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT,
            new Insets(0, 0, 0, 0)));
    pnlPreview = new JPanel();
    pnlPreview.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
    pnlPreview.setBackground(new Color(-1));
    pnlMain.add(pnlPreview,
        new CellConstraints(1, 5, 10, 1, CellConstraints.DEFAULT, CellConstraints.FILL,
            new Insets(0, 0, 0, 0)));
    toolbar = new DXToolbar();
    pnlMain.add(toolbar,
        new CellConstraints(7, 1, 4, 1, CellConstraints.DEFAULT, CellConstraints.FILL,
            new Insets(0, 0, 0, 0)));
    btnMore = new JButton();
    btnMore.setText("...");
    pnlMain.add(btnMore,
        new CellConstraints(10, 3, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT,
            new Insets(0, 0, 0, 0)));
    JPanel pnlButtons;
    pnlButtons = new JPanel();
    pnlButtons.setLayout(
        new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:noGrow", "center:d:noGrow"));
    pnlMain.add(pnlButtons,
        new CellConstraints(7, 7, 4, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT,
            new Insets(0, 0, 0, 0)));
    btnCancel = new JButton();
    btnCancel.setText("Avbryt");
    pnlButtons.add(btnCancel,
        new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT,
            new Insets(0, 0, 0, 0)));
    btnOK = new JButton();
    btnOK.setText("OK");
    pnlButtons.add(btnOK,
        new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT,
            new Insets(0, 0, 0, 0)));
    txtText = new JTextArea();
    pnlMain.add(txtText,
        new CellConstraints(1, 3, 7, 1, CellConstraints.FILL, CellConstraints.FILL,
            new Insets(0, 0, 0, 0)));
  }

  /**
   * Exposes pnlMain as the root of the designed form.
   */
  public JComponent $$$getRootComponent$$$() {
    return pnlMain;
  }
}
