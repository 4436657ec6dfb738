package com.dx.ebillett.seattool;

import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Section;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Graphics tools of the seat editor (text, foreground and background colour). Its foreground and
 * background are the colours new graphics are drawn with; added graphics go to the open section.
 */
public class GraphicsPanel extends JPanel {
	private SectionEditor editor;

	public GraphicsPanel(SectionEditor editor) {
		super(new FlowLayout(FlowLayout.LEFT, 3, 0));
		this.editor = editor;
		// The defaults are black on white. These two panel colours are the ones new graphics are
		// drawn with.
		setForeground(Color.black);
		setBackground(Color.white);
		add(new JButton(new AddTextAction(this)));
		add(new JButton(new SelectForegroundAction(this)));
		add(new JButton(new SelectBackgroundAction(this)));
	}

	/**
	 * Stores the graphics in the open section (at its top left corner) and shows it.
	 */
	public void add(final ImageEntry entry) {
		// The section is read on the event thread at call time, so the graphics goes to the
		// section that was open then.
		final Section section = editor.getModel().getCurrentSection();
		if (section == null) {
			MainFrame.showError("Velg en seksjon først", "Ingen seksjon");
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					LoadingPage.getInstance().showLoading("Lagrer grafikk");
					// The section id is set before create, so the stored entry belongs to that
					// section.
					entry.setSectionID(section.getId());
					entry.create();
					SectionInternalModel.getInstance().reloadImages(section);
				} catch (DatabaseException e) {
					MainFrame.showError(e.getMessage(), "Feil under lagring", e);
				} finally {
					LoadingPage.getInstance().dispose();
					// Repainted in finally, so the editor is redrawn after success or failure.
					editor.repaint();
				}
			}
		}).start();
	}
}
