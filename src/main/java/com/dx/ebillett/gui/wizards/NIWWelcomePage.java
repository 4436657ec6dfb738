/*
 * First wizard page: a read-only HTML pane with a banner image, a short introduction and one
 * highlighted entry for each setup step the wizard will go through, painted with antialiased text
 * and shapes.
 */
package com.dx.ebillett.gui.wizards;

import com.dx.ebillett.gui.wizard.WizardPage;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JTextPane;
import javax.swing.text.html.HTMLEditorKit;

public class NIWWelcomePage extends WizardPage
{
	public static final String PROGRAM__NAME = "ebillett";
	private JTextPane textPane = new JTextPane() {
		// The hint is turned on only for this pane's painting and set back to off afterwards, so
		// later drawing with the same Graphics is not antialiased.
		public void paint(Graphics g) {
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			super.paint(g);
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		};
	};

	/**
	 * The rooms and categories flags say that step is needed, hasLogo says a logo already exists;
	 * a list entry is shown only for the steps the wizard
	 * will actually ask about, matching the pages added in NewInstallationWizard.connect().
	 */
	public NIWWelcomePage(final boolean rooms, final boolean categories, 
			final boolean hasLogo, final boolean couldUseMoreUsers)
	{
		super("Introduksjon", " ");
		textPane.setEditable(false);
		textPane.setEditorKit(new HTMLEditorKit());
		final StringBuffer html = new StringBuffer("<html><body><div align=\"center\">" +
			"<img src=\"http://www.vendor.example/images/eb_logo.jpg\"></div>" +
			"<p>Før du kan starte er det noen få steg du må gjennom. Disse " +
			"opplysningene kan senere endres og redigeres fra valget " +
			"Grunnopplysninger i menyen Oppsett. <br>");
		
		// Entries follow the same order as the pages: logo, rooms, categories, users.
		if (!hasLogo) {
			html.append(addListElement("Logo", "Legg til en logo som blir benyttet på hjemmeprintede billetter"));
		}
		
		if (rooms) {
			html.append(addListElement("Rom/saler", "Legg til rom/saler hvor arrangementer vil finne sted"));
		}
		
		if (categories) {
			html.append(addListElement("Billettkategorier", "Legg til billettkategorier som vil bli solgt"));
		}
		
		if (couldUseMoreUsers) {
			html.append(addListElement("Brukere", "Legge til egne billettsalgsbrukere"));
		}
		
		html.append("</body></html>");
		textPane.setText(html.toString());
		
		setLayout(new BorderLayout());
		add(textPane, BorderLayout.CENTER);
	}
	
	/**
	 * Returns an HTML fragment rather than a list item: a line break, the name in bold teal,
	 * another line break and then the description.
	 */
	private String addListElement(String name, String description)
	{
		return "<br><b><font color=\"008080\">" + name + "</font></b><br>" + description;
	}
	
	/**
	 * The welcome page asks for nothing, so the user can always go on.
	 */
	@Override
	public boolean canContinue() {
		return true;
	}
}
