/*
 * A small rich-text panel that edits HTML through a JEditorPane, with an optional toolbar for
 * bold, italic, underline, font size and a Normal/Heading text type. Each toolbar control listens
 * to the editor's caret and mirrors the editor kit's input attributes, so its state follows the
 * text at the caret. The controls act by changing those shared input attributes, which apply to
 * text typed afterwards. Pressing Enter inserts an HTML line break and, when the toolbar has been
 * built, switches the text type back to Normal.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.gui.DXToolbar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class SimpleFormattedTextEditor extends JPanel {
	/**
	 * Set by the TextTypeSelecter constructor, so it stays null until the toolbar is first shown;
	 * replaceSelection checks it before converting a newline.
	 */
	private TextTypeSelecter textTypeSelecter = null;

	/**
	 * Shared by every toolbar control: they all read and write its input attributes, the styling
	 * applied to newly typed text.
	 */
	private HTMLEditorKit editorKit;

	private JEditorPane editor = new JEditorPane() {
		// Line breaks are inserted as <br> tags instead of plain newlines
		public void replaceSelection(String content) {
			// Only a lone newline, as produced by Enter, counts; pasted text containing newlines
			// goes through unchanged.
			boolean lineBreak = content.equals("\n");
			// Resetting to Normal first makes the line after the break start unstyled. When no
			// toolbar has ever been shown, neither branch runs and a lone newline is not inserted
			// at all.
			if (lineBreak && textTypeSelecter != null) {
				textTypeSelecter.updateToNormalIfApplicable();
				try {
					int caretPosition = editor.getCaretPosition();
					// Pop and push depths of 0 insert the break inline at the caret without
					// closing or opening any enclosing elements.
					editorKit.insertHTML((HTMLDocument)editor.getDocument(), caretPosition, "<br>", 0, 0, HTML.Tag.BR);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (!lineBreak) {
				super.replaceSelection(content);
			}
		}
	};

	private DXToolbar toolbar;

	public SimpleFormattedTextEditor() {
		this(false);
	}

	public SimpleFormattedTextEditor(boolean showToolbar) {
		editorKit = new HTMLEditorKit();
		// The kit must be installed before any text is set, so the content is parsed as HTML.
		editor.setEditorKit(editorKit);
		setLayout(new BorderLayout());
		if (showToolbar) {
			showToolbar();
		}
		add(editor, "Center");
	}

	public JTextComponent getTextComponent() {
		return editor;
	}

	public void setShowToolbar(boolean showToolbar) {
		if (showToolbar) {
			showToolbar();
		} else {
			removeToolbar();
		}
	}

	private void removeToolbar() {
		// A result of -1 means the toolbar was never created or is not currently added, in which
		// case nothing is removed.
		int index = getToolbarIndex();
		if (index >= 0) {
			remove(index);
		}
	}

	/**
	 * Searches by identity among this panel's direct children, because BorderLayout gives no index
	 * for the North component.
	 */
	private int getToolbarIndex() {
		if (toolbar != null) {
			for (int i = 0; i < getComponentCount(); i++) {
				Component component = getComponent(i);
				if (component == toolbar) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * The toolbar and its controls are built once and reused, so hiding and showing again keeps
	 * their caret listeners and state; the index check stops it being added twice.
	 */
	private void showToolbar() {
		if (getToolbarIndex() < 0) {
			if (toolbar == null) {
				toolbar = new DXToolbar();
				toolbar.add(new BoldAction());
				toolbar.add(new ItalicAction());
				toolbar.add(new UnderlineAction());
				toolbar.addSeparator();

				toolbar.add(new FontSizeSelecter());
				toolbar.add(new TextTypeSelecter());
			}
			add(toolbar, "North");
		}
	}

	public String getText() {
		return editor.getText();
	}

	public void setText(String text) {
		editor.setText(text);
	}

	/**
	 * Stand-alone demo: the HTML content is printed when the JVM shuts down, e.g. after the frame
	 * is closed.
	 */
	public static void main(String[] args) throws Exception {
		final SimpleFormattedTextEditor editor = new SimpleFormattedTextEditor(true);
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			public void run() {
				System.out.println(editor.getText());
			}
		}));
		GuiUtil.createFrame(editor, 640, 480);
	}

	/**
	 * Wraps a StyledEditorKit action and adds a selected state that is kept in step with the
	 * caret. Each instance registers itself as a caret listener in its constructor.
	 */
	private abstract class EditorAction extends GenericAction implements CaretListener {
		private Action action;

		public EditorAction(String name, String description, Icon icon, Action action) {
			super(name, description, icon);
			this.action = action;
			editor.addCaretListener(this);
		}

		public void actionPerformed(ActionEvent e) {
			// The selected state is flipped before delegating, so the button shows the new style
			// at once, before the next caret event.
			if (isSelectable()) {
				flipSelected();
			}
			action.actionPerformed(e);
			// Gives focus back to the editor so typing continues in the text after a toolbar
			// click.
			editor.requestFocusInWindow();
		}

		public void caretUpdate(CaretEvent e) {
			if (isSelectable()) {
				// Recomputes the selected state from the input attributes, which the kit refreshes
				// from the text at the caret.
				setSelected(shouldEnable(editorKit.getInputAttributes()));
			}
		}

		protected abstract boolean shouldEnable(MutableAttributeSet inputAttributes);
	}

	private class ItalicAction extends EditorAction {
		public ItalicAction() {
			super("Kursiv", "Kursiv tekst", ImageLoader.loadImageIcon("dx", "sortAsc.png"), new StyledEditorKit.ItalicAction());
		}

		@Override
		public boolean isSelectable() {
			return true;
		}

		@Override
		protected boolean shouldEnable(MutableAttributeSet inputAttributes) {
			return StyleConstants.isItalic(inputAttributes);
		}
	}

	private class UnderlineAction extends EditorAction {
		public UnderlineAction() {
			super("Understrek", "Understreket tekst", ImageLoader.loadImageIcon("dx", "sortDesc.png"), new StyledEditorKit.UnderlineAction());
		}

		@Override
		public boolean isSelectable() {
			return true;
		}

		@Override
		protected boolean shouldEnable(MutableAttributeSet inputAttributes) {
			return StyleConstants.isUnderline(inputAttributes);
		}
	}

	private class BoldAction extends EditorAction {
		public BoldAction() {
			super("Fet", "Fet tekst", ImageLoader.loadImageIcon("dx", "copy.png"), new StyledEditorKit.BoldAction());
		}
		
		@Override
		public boolean isSelectable() {
			return true;
		}

		@Override
		protected boolean shouldEnable(MutableAttributeSet inputAttributes) {
			return StyleConstants.isBold(inputAttributes);
		}
	}

	/**
	 * Offers 11 font sizes from 6 to 36; picking one sets the size for newly typed text. The
	 * initial selection is read from the input attributes, where StyleConstants reports 12 when no
	 * size is set.
	 */
	private class FontSizeSelecter extends JComboBox implements CaretListener {
		public FontSizeSelecter() {
			super(new Object[] { 6, 8, 10, 12, 14, 16, 18, 20, 24, 30, 36 });
			setSelectedItem(StyleConstants.getFontSize(editorKit.getInputAttributes()));
			// Keeps the default height but fixes the width at 60 pixels, so the toolbar does not
			// stretch the combo box.
			setPreferredSize(new Dimension(60, getPreferredSize().height));
			SimpleFormattedTextEditor.this.editor.addCaretListener(this);
			
			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					StyleConstants.setFontSize(editorKit.getInputAttributes(), (Integer)getSelectedItem());
				}
			});
		}

		public void caretUpdate(CaretEvent e) {
			// Each caret move shows the size at the caret and hands focus back to the editor.
			setSelectedItem(StyleConstants.getFontSize(editorKit.getInputAttributes()));
			SimpleFormattedTextEditor.this.editor.requestFocusInWindow();
		}
	}

	private class TextTypeSelecter extends JComboBox {
		public static final String NORMAL = "Normal";
		public static final String HEADING_1 = "Heading 1";
		public static final String HEADING_2 = "Heading 2";

		public TextTypeSelecter() {
			super(new Object[] { NORMAL, HEADING_1, HEADING_2 });
			// Publishes this instance to the outer field, so the editor's line-break handling can
			// reset the type.
			textTypeSelecter = this;
			setSelectedItem(NORMAL);
			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String item = (String)getSelectedItem();
					// Each branch first clears bold, italic and underline, then applies its own
					// style: Normal is 14 plain, Heading 1 is 20 bold and underlined, Heading 2 is
					// 18 bold.
					if (item.equals(NORMAL)) {
						reset();
						StyleConstants.setFontSize(editorKit.getInputAttributes(), 14);
					} else if (item.equals(HEADING_1)) {
						reset();
						StyleConstants.setFontSize(editorKit.getInputAttributes(), 20);
						StyleConstants.setBold(editorKit.getInputAttributes(), true);
						StyleConstants.setUnderline(editorKit.getInputAttributes(), true);
					} else {
						reset();
						StyleConstants.setFontSize(editorKit.getInputAttributes(), 18);
						StyleConstants.setBold(editorKit.getInputAttributes(), true);
					}
				}
			});
		}
		
		public void select(String type) {
			setSelectedItem(type);
		}

		public void updateToNormalIfApplicable() {
			// setSelectedItem fires the action listener, so selecting Normal also applies its
			// plain 14-point style.
			if (!getSelectedItem().equals(NORMAL)) {
				select(NORMAL);
			}
		}

		private void reset() {
			StyleConstants.setBold(editorKit.getInputAttributes(), false);
			StyleConstants.setItalic(editorKit.getInputAttributes(), false);
			StyleConstants.setUnderline(editorKit.getInputAttributes(), false);
		}
	}
}
