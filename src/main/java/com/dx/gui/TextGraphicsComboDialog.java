/*
 * A modal dialog that collects text, font family, style, size, colour and alignment, with a live
 * preview. The text is chosen from a combo box filled by setElementIDs. The constructor builds the
 * layout, fills the font combos and registers the dialog as listener for the combos, buttons and
 * radio buttons. Each change rebuilds textFont or alignment and repaints the preview. A caller
 * sets the starting values, calls display(), which blocks and returns true only after OK, and then
 * reads the results through the getters.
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
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class TextGraphicsComboDialog extends JDialog implements ActionListener {
	/**
	 * Set once by setElementIDs; later calls leave it unchanged because it is then non-null.
	 */
	private DefaultComboBoxModel itemsModel;
	private JComboBox cmbFontNames;
	private JPanel pnlMain;
	private JComboBox cmbFontStyle;
	private JComboBox cmbFontSize;
	private JPanel pnlPreview;
	private JButton btnOK;
	private JButton btnCancel;
	private DXToolbar toolbar;
	private JComboBox cmbItems;
	private Font textFont;
	private TextPreview preview;
	/**
	 * Rewritten by the preview on every paint.
	 */
	private Rectangle stringBounds;
	private Color color;
	/**
	 * display() sets this to true before showing the dialog, and only the OK button clears it.
	 */
	private boolean cancelled;
	/**
	 * Read by the preview when it paints. Programmatic setSelected on a radio button fires no
	 * ActionEvent, so setAlignment and the constructor write this field directly.
	 */
	private int alignment;
	private JRadioButton rdLeft;
	private JRadioButton rdCenter;
	private JRadioButton rdRight;
	
	public TextGraphicsComboDialog() throws HeadlessException {
		super( GuiUtil.getMainFrame(), "Legg til tekst", true);
		// Must run first, because it creates every component that the following lines configure.
		$$$setupUI$$$();
		preview = new TextPreview();
		color = Color.black;
		cancelled = false;
		alignment = SwingConstants.LEFT;
		rdLeft = new JRadioButton("Venstre");
		rdCenter = new JRadioButton("Midt");
		rdRight = new JRadioButton("Høyre");
		Container content = getContentPane();
		content.setLayout( new BorderLayout());
		content.add( pnlMain, BorderLayout.CENTER);
		pnlMain.setBorder( new EmptyBorder(3, 3, 3, 3));
		cmbFontNames.setModel( new DefaultComboBoxModel(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()));
		// Items are Integer style constants; Renderer turns them into labels and updateFont casts
		// them back.
		cmbFontStyle.setModel( new DefaultComboBoxModel(new Object[] { Font.PLAIN, Font.BOLD, Font.ITALIC }));
		cmbFontStyle.setRenderer( new Renderer());
		cmbFontSize.setModel( new DefaultComboBoxModel( new Object[] { 6, 8, 10, 12, 14, 16, 18, 20, 22, 24, 26, 28, 30, 32}));
		cmbFontNames.setSelectedIndex( 0);
		cmbFontStyle.setSelectedIndex( 0);
		// Defaults are the first font family, PLAIN and index 3 of the sizes, which is 12.
		cmbFontSize.setSelectedIndex(3);
		
		// Listeners are added after the default selections so those selections do not trigger
		// actionPerformed; textFont is built explicitly by the updateFont call below.
		cmbFontNames.addActionListener( this);
		cmbFontSize.addActionListener(this);
		cmbFontStyle.addActionListener(this);

		btnOK.addActionListener( this);
		btnCancel.addActionListener( this);
		pnlPreview.setLayout( new BorderLayout());
		pnlPreview.add( preview, BorderLayout.CENTER);
		// Changing the text only needs a repaint, since the font and alignment stay the same.
		cmbItems.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				preview.repaint();
			}
		});
		addWindowListener( new WindowAdapter(){
			public void windowOpened(WindowEvent e) {
				cmbItems.requestFocusInWindow();
			}
		});
		updateFont();

		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add( rdLeft);
		buttonGroup.add( rdCenter);
		buttonGroup.add( rdRight);
		rdCenter.addActionListener( this);
		rdLeft.addActionListener( this);
		rdRight.addActionListener( this);
		// Matches the alignment field set above; this call fires no ActionEvent.
		rdLeft.setSelected( true);
		toolbar.add( new ColorAction());
		toolbar.add( rdLeft);
		toolbar.add( rdCenter);
		toolbar.add( rdRight);
	}
	
	/**
	 * Clears the selected text and restores the default font and alignment selections.
	 */
	public void reset() {
		cmbItems.setSelectedItem(null);
		cmbItems.setSelectedIndex( -1);
		cmbFontNames.setSelectedIndex( 0);
		cmbFontSize.setSelectedIndex(3);
		cmbFontStyle.setSelectedIndex( 0);
		rdLeft.setSelected( true);

		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				cmbItems.requestFocusInWindow();
			}
		});
	}
	
	public int getAlignment() {
		// Derived from the radio buttons rather than the alignment field; LEFT is the fallback.
		if (rdCenter.isSelected()) {
			return SwingConstants.CENTER;
		} else if (rdRight.isSelected()) {
			return SwingConstants.RIGHT;
		}
		return SwingConstants.LEFT;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
		// Unknown values are still stored in the field but leave the radio buttons unchanged.
		switch (alignment) {
		case SwingConstants.CENTER:
			rdCenter.setSelected( true);
			break;
		case SwingConstants.LEFT:
			rdLeft.setSelected( true);
			break;
		case SwingConstants.RIGHT:
			rdRight.setSelected( true);
			break;
		default:
			break;
		}
	}

	public Font getFont() {
		return textFont;
	}
	
	public String getText() {
		Object item = cmbItems.getSelectedItem();
		// Returns an empty string rather than null when nothing is selected, so the preview can
		// always measure it.
		return item != null ? item.toString() : ""; 
	}
	
	public Color getColor() {
		return color;
	}

	/**
	 * OK and Cancel set the result flag and close the dialog; OK rebuilds the font first so
	 * getFont matches the combos. Any other source is a font combo or a radio button: alignment is
	 * updated for radio buttons, and the font and preview are refreshed.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnCancel) {
			cancelled = true;
			dispose();
		} else if (e.getSource() == btnOK) {
			cancelled = false;
			
			Properties props = new Properties();
			props.setProperty("font-name", (String) cmbFontNames.getSelectedItem());
			props.setProperty("font-size", String.valueOf( cmbFontSize.getSelectedItem()));
			props.setProperty("font-style", String.valueOf( cmbFontStyle.getSelectedItem()));
			props.setProperty("text", getText());
			updateFont();
			dispose();
		} else {
			if (e.getSource() == rdCenter) {
				alignment = SwingConstants.CENTER;
			} else if (e.getSource() == rdLeft) {
				alignment = SwingConstants.LEFT;
			} else if (e.getSource() == rdRight) {
				alignment = SwingConstants.RIGHT;
			}
			updateFont();
			preview.repaint();
			
		}
	}

	/**
	 * Blocks until the modal dialog closes; closing via the window frame counts as Cancel.
	 */
	public boolean display() {
        setSize( 500, 225);

		GuiUtil.center( this);
		cancelled = true;
		setVisible(true);
		return !cancelled;
	}

	private void updateFont() {
        String fontName = (String) cmbFontNames.getSelectedItem();
        // The casts rely on the Integer items placed in the style and size models.
        int fontStyle = (Integer) cmbFontStyle.getSelectedItem();
        int fontSize = (Integer) cmbFontSize.getSelectedItem();
        textFont = new Font( fontName, fontStyle, fontSize);
	}
	
	public void setText(String text) {
		// The combo is not editable, so JComboBox ignores text that is not in its model and keeps
		// the current selection.
		cmbItems.setSelectedItem( text);
	}
	
	public void setColor( Color color) {
		this.color = color;
	}
	
	public void setFont(Font font) {
        // Each combo selection below can fire actionPerformed, which rebuilds textFont from the
        // combo values.
        textFont = font;
		cmbFontNames.setSelectedItem( font.getName());
		cmbFontSize.setSelectedItem( font.getSize());
		cmbFontStyle.setSelectedItem( font.getStyle());
	}
	
	/**
	 * Shows labels for the three style constants; any other value keeps the default text.
	 */
	private class Renderer extends DefaultListCellRenderer {
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			int intValue = (Integer) value;
			switch (intValue) {
			case Font.PLAIN:
				setText( "Normal");
				break;
			case Font.BOLD:
				setText( "Feit");
				break;
			case Font.ITALIC:
				setText( "Kursiv");
				break;
			default:
				break;
			}
			return this;
		}
	}
	
	private class TextPreview extends JComponent {
		public void paint( Graphics g) {
			g.setFont( textFont);
			g.setColor( color);
			// The clip rectangle is used as the drawing area. With width 400 and text width 100,
			// CENTER gives x = 5 + 200 - 50 = 155 and RIGHT gives x = 5 + 400 - 100 = 305.
			Rectangle bounds = g.getClipBounds();
			String text = getText();
			stringBounds = g.getFontMetrics().getStringBounds(text, g).getBounds();
			int x = 5;
			switch (alignment) {
			case SwingConstants.CENTER:
				x += bounds.width/2 - stringBounds.width/2;
				break;
			case SwingConstants.RIGHT:
				x += bounds.width - stringBounds.width;
				break;
			default:
				break;
			}
			// y is half the area height minus half the text height, e.g. 89 / 2 - 14 / 2 = 37.
			g.drawString( text, x, bounds.height/2 - stringBounds.height/2);
		}
	}	

	public void setRenderer( ListCellRenderer renderer) {
		cmbItems.setRenderer( renderer);
	}
	
	public static void main(String[] args) {
		// Registers a frame as the main frame so the dialog has an owner, then opens a dialog on
		// the event thread and prints its result.
		JFrame frame = GuiUtil.createFrame( new JPanel(), 400, 300);
		GuiUtil.setMainFrame( frame);
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				boolean result = new TextGraphicsDialog().display();
				System.out.println( result);
			}
		});
	}

	public void setElementIDs( String[] names) {
		if (itemsModel == null) {
			itemsModel = new DefaultComboBoxModel(names);
			cmbItems.setModel( itemsModel);
		}
	}

	/**
	 * Toolbar action that opens a colour chooser starting from the current colour.
	 */
	private class ColorAction extends GenericAction {
		public ColorAction() {
			super( "Velg farge", "Velg farge", ImageLoader.loadImageIcon("icons", "palette.png"));
		}
		public void actionPerformed( ActionEvent e) {
			Color chosen = JColorChooser.showDialog( GuiUtil.getMainFrame(), "Velg farge", color);
			// The chooser returns null when cancelled; keep the current colour then
			if (chosen != null) {
				color = chosen;
			}
		}
	}
	
	/**
	 * Builds the form layout with the font selectors, text field, preview and buttons.
	 */
	private void $$$setupUI$$$() {
		pnlMain = new JPanel();
		// Columns 1, 3 and 5 hold the font combos and column 7 the toolbar. Row 3 holds the text
		// combo, row 5 the 89px preview spanning all eight columns, and row 7 the buttons.
		pnlMain.setLayout(new FormLayout("fill:80px:noGrow,left:4dlu:noGrow,fill:81px:noGrow,left:4dlu:noGrow,fill:80px:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:d:noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:89px:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
		cmbFontNames = new JComboBox();
		pnlMain.add(cmbFontNames, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		cmbFontStyle = new JComboBox();
		pnlMain.add(cmbFontStyle, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		cmbFontSize = new JComboBox();
		pnlMain.add(cmbFontSize, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		pnlPreview = new JPanel();
		pnlPreview.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
		// Gives the preview a white background.
		pnlPreview.setBackground(new Color(-1));
		pnlMain.add(pnlPreview, new CellConstraints(1, 5, 8, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		btnOK = new JButton();
		btnOK.setText("OK");
		pnlMain.add(btnOK, new CellConstraints(3, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		btnCancel = new JButton();
		btnCancel.setText("Avbryt");
		pnlMain.add(btnCancel, new CellConstraints(5, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		toolbar = new DXToolbar();
		pnlMain.add(toolbar, new CellConstraints(7, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		cmbItems = new JComboBox();
		pnlMain.add(cmbItems, new CellConstraints(1, 3, 5, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
	}

	/**
	 * Exposes the root panel so it can be placed in another container.
	 */
	public JComponent $$$getRootComponent$$$() {
		return pnlMain;
	}
}
