/*
 * Provides an internal frame for designing accreditation cards. A list on the left shows the cards
 * held by the shared AccreditationCardModel. Choosing a card loads it into the CardEditorComponent
 * canvas and into the form above it. Save copies the form values back into the card and stores it.
 * Add and copy create the card in the database on a plain background thread, while remove and save
 * run inside a RunnableDialog. The canvas reports element selection, moves and resizes back
 * through AccreditationEditorListener, and each report refreshes the position label.
 */
package com.dx.efestival.accreditation;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.TextUtil;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.gui.DXToolbar;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.VerifyInputTextField;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

public class AccreditationDesigner extends DXInternalFrame implements ListSelectionListener, AccreditationEditorListener {
	private CardEditorComponent editor;
	private DXToolbar toolbar;
	/**
	 * The card shown in the editor and form, or null when nothing is selected. Remove and save act
	 * on this card.
	 */
	private Card currentCard;
	private ListModel model;
	/**
	 * Fixes the list's preferred viewport width at 250; under BorderLayout WEST the height is set
	 * by the frame.
	 */
	private Dimension listSize;
	private JList listCards;
	private JTextField txtName;
	private JTextField txtWidth;
	private JTextField txtHeight;
	private JCheckBox chkPrintBackground;
	private JFileChooser fileChooser;
	private JPanel formPanel;
	private JCheckBox chkPrintMargins;
	private JLabel lblLocation;
	private JCheckBox chkSetPaperSize;

	public AccreditationDesigner(List<CardElementEditor> editors) {
		super("Kortdesigner");
		
		// Must run before txtWidth, txtHeight and formPanel are used below, because it is the
		// method that creates them.
		$$$setupUI$$$();
		
		model = new ListModel();		
		listSize = new Dimension(250, -1);
		
		listCards = new JList(model) {
			@Override
			public Dimension getPreferredScrollableViewportSize() {
				return listSize;
			}
		};
		
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		
		editor = new CardEditorComponent(editors);
		// Registers this frame so that canvas element events reach elementSelected, elementMoved
		// and elementResized.
		editor.addEditorListener(this);
		editor.setEditable(true);
		editor.setBorder(new LineBorder(Color.black));
		
		JPanel main = new JPanel(new BorderLayout());
		main.add(editor, BorderLayout.CENTER);
		txtWidth.addFocusListener(new InputFocus(txtWidth));
		txtHeight.addFocusListener(new InputFocus(txtHeight));
		main.add(formPanel, BorderLayout.NORTH);
		content.add(main, BorderLayout.CENTER);
		
		toolbar = new DXToolbar();
		content.add(toolbar, BorderLayout.NORTH);
		
		content.add(new JScrollPane(listCards), BorderLayout.WEST);
		
		// RemoveAction adds its own listener to the same selection model to enable or disable
		// itself.
		listCards.getSelectionModel().addListSelectionListener(this);
		ButtonGroup buttonGroup = new ButtonGroup();
		
		toolbar.add(new AddAction());
		toolbar.add(new RemoveAction());
		toolbar.add(new CopyDesignAction());
		toolbar.add(new SaveAction());
		toolbar.addSeparator();
		toolbar.add(new AddBackgroundImageAction());
		// Adds one radio button per element editor, all in one ButtonGroup so that only one is
		// active. setSelected on the first button only marks it and does not fire its
		// ChangeInputAction.
		for (int i = 0; i < editors.size(); i++) {
			CardElementEditor cardElementEditor = editors.get(i);
			JRadioButton rdEditor = new JRadioButton(new ChangeInputAction(cardElementEditor));
			buttonGroup.add(rdEditor);
			if (i == 0)
				rdEditor.setSelected(true);
			
			toolbar.add(rdEditor);
		}
		toolbar.add(new ShowLinesAction());
		toolbar.add(new ClearElementsAction());
	}

	public void valueChanged(ListSelectionEvent e) {
		// Ignores events still in progress so that the editor and form reload only once per
		// finished selection.
		if (e.getValueIsAdjusting()) {
			// Waiting for selection to complete
		} else {
			currentCard = (Card) listCards.getSelectedValue();
			select();
		}
	}
	
	/**
	 * Pushes currentCard into the canvas and mirrors its fields in the form. For null it shows a
	 * width and height of 0, an empty name and all boxes cleared. The margins box is bound to the
	 * card's edge-less flag.
	 */
	private void select() {
		editor.setCard(currentCard);
		
		if (currentCard == null) {
			txtWidth.setText("0");
			txtHeight.setText("0");
			txtName.setText("");
			chkPrintBackground.setSelected(false);
			chkSetPaperSize.setSelected(false);
			chkPrintMargins.setSelected(false);
		} else {
			txtWidth.setText(String.valueOf(currentCard.getWidth()));
			txtHeight.setText(String.valueOf(currentCard.getHeight()));
			txtName.setText(currentCard.getName());
			chkPrintBackground.setSelected(currentCard.isPrintBackground());
			chkPrintMargins.setSelected(currentCard.isEdgeLess());
			chkSetPaperSize.setSelected(currentCard.tryPageSize());
		}
	}

	/**
	 * Called from $$$setupUI$$$ before the panel is built. Width and height both use the
	 * number-checking InputField.
	 */
	private void createUIComponents() {
		txtWidth = new InputField(0);
		txtHeight = new InputField(0);
	}

	public void elementSelected(CardElement element) {
		updateLocation(element);
	}

	/**
	 * Shows the element's position and size in millimetres. Each coordinate is shifted by 1/7.2
	 * before it is multiplied by 25.4. For example, x = 1.0 gives (1.0 - 0.1389) * 25.4 ≈ 21.87
	 * before TextUtil.format.
	 */
	private void updateLocation(CardElement element) {
		if (element == null) {
			lblLocation.setText("");
		}
		else {
			double offset = 1d/ 7.2;
			lblLocation.setText(String.format("%s - %s (%sx%s)", 
					TextUtil.format((element.getX() - offset) * 25.4), TextUtil.format((element.getY() - offset) * 25.4),
					TextUtil.format(element.getWidth() * 25.4), TextUtil.format(element.getHeight() * 25.4)));
		}
	}

	public void elementMoved(CardElement element) {
		updateLocation(element);
	}
	
	public void elementResized(CardElement element) {
		updateLocation(element);
	}

	// Builds the form panel with the card's name, size and print settings
	private void $$$setupUI$$$() {
		createUIComponents();
		formPanel = new JPanel();
		// There are nine columns: label, gap, a 150px name field, gap, label, gap, a 60px number
		// field, gap, and a growing column for the location label. There are five rows: three
		// content rows, separated by 4dlu gaps in rows 2 and 4.
		formPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:150px:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:60px:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow",
				"center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
		formPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		
		JLabel label = new JLabel();
		label.setText("Navn");
		formPanel.add(label, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		
		txtName = new JTextField();
		formPanel.add(txtName, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		formPanel.add(txtWidth, new CellConstraints(7, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		formPanel.add(txtHeight, new CellConstraints(7, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		
		chkPrintBackground = new JCheckBox();
		chkPrintBackground.setText("Skriv ut bakgrunnsbilde");
		formPanel.add(chkPrintBackground, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		
		JLabel lblWidth = new JLabel();
		lblWidth.setText("Bredde (mm)");
		formPanel.add(lblWidth, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		
		JLabel lblHeight = new JLabel();
		lblHeight.setText("H\u00f8yde (mm)");
		formPanel.add(lblHeight, new CellConstraints(5, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		
		chkPrintMargins = new JCheckBox();
		chkPrintMargins.setSelected(false);
		chkPrintMargins.setText("Kantl\u00f8s utskrift");
		formPanel.add(chkPrintMargins, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		
		lblLocation = new JLabel();
		lblLocation.setText("");
		formPanel.add(lblLocation, new CellConstraints(9, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		
		chkSetPaperSize = new JCheckBox();
		chkSetPaperSize.setText("Sett papirst\u00f8rrelse");
		// This is the only box that spans columns 5 through 7, beneath the height label and field.
		formPanel.add(chkSetPaperSize, new CellConstraints(5, 5, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
	}

	/**
	 * Returns the form panel built by $$$setupUI$$$, not the whole frame.
	 */
	public JComponent $$$getRootComponent$$$() {
		return formPanel;
	}
	
	/**
	 * Switches the canvas to the element editor that this radio button stands for.
	 */
	private class ChangeInputAction extends GenericAction {
		private CardElementEditor cardElementEditor;

		public ChangeInputAction(CardElementEditor editor) {
			super(editor.getElementName(), editor.getElementDescription());
			cardElementEditor = editor;
		}

		public void actionPerformed(ActionEvent e) {
			AccreditationDesigner.this.editor.setEditor(cardElementEditor);
		}
	}
	
	private class AddAction extends GenericAction {
		public AddAction() {
			super("Legg til", "Legg til nytt akkrediteringskort", ImageLoader.loadImageIcon("dx", "add.png"));
		}
		
		/**
		 * Appends the card and selects it at once, so the form shows it before the database insert
		 * runs off the event thread. An insert error is only reported and does not roll back the
		 * list.
		 */
		public void actionPerformed(ActionEvent e) {
			final Card newCard = new Card();
			newCard.setName("Nytt kort");
			model.add(newCard);
			listCards.setSelectedIndex(model.getSize() - 1);
			new Thread(new Runnable() {

				public void run() {
					try {
						newCard.create();
						AccreditationCardModel.getInstance().add(newCard);
						AccreditationCardModel.getInstance().reload();
					}
					catch (DatabaseException ex) {
						GuiUtil.showError(ex);
					}
				}
			}).start();
		}
	}
	
	/**
	 * Starts disabled and is enabled only while a list row is selected.
	 */
	private class RemoveAction extends GenericAction implements ListSelectionListener {
		public RemoveAction() {
			super("Fjern", "Fjern akkrediteringskort", ImageLoader.loadImageIcon("dx", "remove.png"));
			setEnabled(false);
			listCards.getSelectionModel().addListSelectionListener(this);
		}
		
		public void actionPerformed(ActionEvent e) {
			if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(),
					String.format("Vil du slette %s?", txtName.getText()), "Slette?",
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				new RunnableDialog(GuiUtil.getMainFrame(), "Sletter", String.format("Sletter %s",
						txtName.getText()), new RunnableTask() {

					public void run() {
						try {
							// Counts the accreditation groups that point at this card, so that the
							// user can be warned before those links are cut.
							int count = Database.count("select count(*) from akkrediterings_gruppe where akkrediterings_kort_id = ?", 
									currentCard.getId());
							if (count > 0) {
								if (JOptionPane.showConfirmDialog(getDialog(), String.format("%s brukes i %d %s. Er du sikker p\u00e5 at du vil slette?",
									txtName.getText(), count, TextUtil.multi("kategori", count)), "Bekreft sletting",
									JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
									return;
								// Clears the groups' references first, so that no group is left
								// pointing at the deleted card.
								Database.execute("update akkrediterings_gruppe set akkrediterings_kort_id = null where akkrediterings_kort_id = ?", currentCard.getId());
							}
							currentCard.delete();
							// Copies the card into a final local because the field is set to null
							// below, possibly before the queued list update runs.
							final Card card = currentCard;
							// The list model is changed on the event thread, after the selection
							// is cleared, so that no deleted row stays selected.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									listCards.setSelectedIndex(-1);
									listCards.setSelectedValue(null, false);
									model.remove(card);
								}
							});
							
							// Both caches are reloaded because the delete changed card rows and
							// group rows.
							DatabaseWatcher.getInstance().reload(Card.class);
							DatabaseWatcher.getInstance().reload(AcreditationGroup.class);
							currentCard = null;
							select();
						}
						catch (DatabaseException ex) {
							GuiUtil.showError(ex);
						}
					}
				}, true);
			}
		}
		
		public void valueChanged(ListSelectionEvent e) {
			if (!e.getValueIsAdjusting())
				setEnabled(listCards.getSelectedIndex() >= 0);
		}
	}
	
	private class SaveAction extends GenericAction {
		public SaveAction() {
			super("Lagre", "Lagre design", ImageLoader.loadImageIcon("dx", "save.png"));
		}
		
		public void actionPerformed(ActionEvent e) {
			// Does nothing when no card is selected.
			if (currentCard != null)
				new RunnableDialog(GuiUtil.getMainFrame(), "Lagrer", "Lagrer kort", new RunnableTask() {

					public void run() {
						try {
							currentCard.setName(txtName.getText());
							// Width and height are read as text from the form, so sizes typed but
							// not yet saved are stored here too.
							currentCard.setWidth(Double.valueOf(txtWidth.getText()));
							currentCard.setHeight(Double.valueOf(txtHeight.getText()));
							currentCard.setTryPageSize(chkSetPaperSize.isSelected());
							currentCard.setPrintBackground(chkPrintBackground.isSelected());
							currentCard.setEdgeLess(chkPrintMargins.isSelected());
							currentCard.save();
							
							// Updates the progress dialog text while the card cache reloads.
							setMessage("Oppfrisker kort");
							DatabaseWatcher.getInstance().reload(Card.class);
						}
						catch (DatabaseException ex) {
							GuiUtil.showError(ex);
						}
					}
				}, true);
		}
	}

	/**
	 * Adapts the shared AccreditationCardModel to JList. Reads go straight through, and the list
	 * learns of changes through the ListDataListener callbacks registered in the constructor,
	 * which re-fire them with this model as the source.
	 */
	private class ListModel extends AbstractListModel implements ListDataListener {
		private AccreditationCardModel model = AccreditationCardModel.getInstance();
		
		public ListModel() {
			model.addListener(this);
		}
		
		public int getSize() {
			return model.getSize();
		}

		public Object getElementAt(int index) {
			return model.getCardAt(index);
		}
		
		public void add(Card card) {
			model.add(card);
		}
		
		public void remove(Card card) {
			model.remove(card);
		}
		
		/**
		 * Repaints a single row, for example after a card's name changes.
		 */
		public void changed(int index) {
			fireContentsChanged(this, index, index);
		}

		public void intervalAdded(ListDataEvent e) {
			fireIntervalAdded(this, e.getIndex0(), e.getIndex1());
		}

		public void intervalRemoved(ListDataEvent e) {
			fireIntervalRemoved(this, e.getIndex0(), e.getIndex1());
		}

		public void contentsChanged(ListDataEvent e) {
			fireContentsChanged(this, e.getIndex0(), e.getIndex1());
		}
		
	}

	private class InputField extends VerifyInputTextField {
		public InputField(int columns) {
			super(columns);
		}
		
		/**
		 * Accepts any text that Float.valueOf parses. For example, "85.6" and "1e2" pass, while
		 * "8,5" and "abc" are rejected.
		 */
		protected boolean willAccept(String value) {
			try {
				Float.valueOf(value);
				return true;
			}
			catch (NumberFormatException e) {
				return false;
			}
		}
		
	}
	
	private class InputFocus implements FocusListener {
		private JTextField textField;

		public InputFocus(JTextField textField) {
			this.textField = textField;
		}
		
		/**
		 * Select-all is queued so that it runs after the focus event has been fully handled, and
		 * is not undone by caret placement from the click.
		 */
		public void focusGained(FocusEvent e) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					textField.selectAll();
				}
			});
		}

		public void focusLost(FocusEvent e) {
			// Reads both fields whichever one lost focus; both take only numbers.
			editor.setSize(Double.valueOf(txtWidth.getText()), Double.valueOf(txtHeight.getText()));
		}
	}
	
	private class ShowLinesAction extends GenericAction {
		public ShowLinesAction() {
			super("Vis omriss", "Vis omriss", ImageLoader.loadImageIcon("icons", "shape_ungroup.png"));
			setSelected(false);
		}
		
		public void actionPerformed(ActionEvent e) {
			// Toggles the action's own selected state and passes the new value to the canvas, so
			// each click switches the outlines on or off.
			flipSelected();
			editor.setShowLines(isSelected());
		}
	}
	
	private class AddBackgroundImageAction extends GenericAction {
		public AddBackgroundImageAction() {
			super("Bakgrunnsbilde", "Legg p\u00e5 bakgrunnsbilde", ImageLoader.loadImageIcon("icons", "image_add.png"));
		}
		
		public void actionPerformed(ActionEvent e) {
			// One chooser is created lazily and reused, so later dialogs open in the last
			// directory used.
			if (fileChooser == null) {
				fileChooser = new JFileChooser();
				fileChooser.setFileFilter(new FileFilter() {

					public boolean accept(File f) {
						String fileName = f.getName();
						// Directories are listed for navigation. The extension match is
						// case-sensitive, so "logo.PNG" is not offered.
						return f.isDirectory() || fileName.endsWith(".jpg") || fileName.endsWith(".gif") || fileName.endsWith(".png");
					}

					public String getDescription() {
						return "Bildefiler (.jpg, .gif, .png)";
					}

				});
			}
			
			if (fileChooser.showOpenDialog(GuiUtil.getMainFrame(AccreditationDesigner.this)) == JFileChooser.APPROVE_OPTION) {
				try {
					editor.setBackgroundImage(ImageIO.read(fileChooser.getSelectedFile()));
				}
				catch (IOException ex) {
					GuiUtil.showError(ex);
				}
			}
		}
	}
	
	private class ClearElementsAction extends GenericAction {
		private ClearElementsAction() {
			super("Fjern elementer", "Fjern alle elementene p\u00e5 kortet", ImageLoader.loadImageIcon("icons", "bullet_white.png"));
		}
		
		/**
		 * Empties the canvas only after the warning dialog is confirmed with Yes.
		 */
		public void actionPerformed(ActionEvent e) {
			if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "<html><body>Alle elementer p\u00e5 dette kortet vil bli fjernet.<br>" +
					"<b>Er du sikker p\u00e5 at du vil fortsette?</b></body></html>",
					"Fjern alle?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
				editor.clearElements();
			}
		}
	}

	private class CopyDesignAction extends GenericAction {
		public CopyDesignAction() {
			super("Kopier", "Kopier design", ImageLoader.loadImageIcon("dx", "copy.png"));
		}
		
		public void actionPerformed(ActionEvent e) {
			// Copies the selected card, gives the copy a numbered name, appends and selects it,
			// then inserts it and reloads the shared model on a background thread.
			final Card selected = (Card) listCards.getSelectedValue();
			if (selected != null) {
				final Card newCard = selected.copy();
				newCard.setName(findName(selected));
				model.add(newCard);
				listCards.setSelectedIndex(model.getSize() - 1);
				new Thread(new Runnable() {
					public void run() {
						try {
							newCard.create();
							AccreditationCardModel.getInstance().reload();
						}
						catch (DatabaseException ex) {
							GuiUtil.showError(ex);
						}
					}
				}).start();
			}
		}

		/**
		 * Counts the cards whose name equals the original's, including the original itself. With
		 * two cards named "VIP", the copy becomes "VIP (2)"; with one, it becomes "VIP (1)". A
		 * card already named "VIP (1)" does not match "VIP" and is not counted.
		 */
		private String findName(Card selected) {
			int antall = 0;
			for (int i = 0; i < model.getSize(); i++) {
				if (((Card)model.getElementAt(i)).getName().equals(selected.getName())) {
					antall++;
				}
			}
			return String.format("%s (%d)", selected.getName(), antall);
		}
	}
}
