package com.dx.ebillett.backend.actions;

import com.dx.common.ImageLoader;
import com.dx.common.Settings;
import com.dx.common.SimpleInputDialog;
import com.dx.ebillett.backend.OrdreTable;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.MainFrame;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

/**
 * Copies an HTML link that opens the purchase window for all shows of the selected order to the
 * clipboard; the shows are picked by ordre_id instead of frs_id.
 */
public class CopyOrdreLinkAction extends OrdreTableAction implements ClipboardOwner {

	public CopyOrdreLinkAction() {
		super("Kopier link", "Kopier link for kjøpevindu til clipboard", ImageLoader.loadImageIcon("dx", "copy.png"));
	}

	/**
	 * Sets the table that actionPerformed reads the selected order from.
	 */
	public void setOrdreTable(OrdreTable table) {
		setTable(table);
	}

	public void actionPerformed(ActionEvent e) {
		Ordre ordre = table.getSelectedOrdre();
		if (ordre == null) {
			return;
		}
		// Uses the same img-url setting as CopyLinkAction, so both actions offer the last text
		// entered in either.
		String imgUrl = Settings.getInstance().getValue("img-url", "");
		SimpleInputDialog dialog = new SimpleInputDialog(MainFrame.getMainFrame(), "Kjøpe tekst/bilde", "Oppgi kjøpe tekst eller <img> element med url til ikon", imgUrl);
		imgUrl = dialog.getInput();
		if (imgUrl != null) {
			// Same markup as CopyLinkAction.createLink, except that ordre_id replaces frs_id.
			String link = "<a href=\"#\" onclick=\"MyWindow=window.open('http://www.acme.example/ebillett/eb_velg_antall.php?ordre_id=" + ordre.getOrdreID() + "&frs_pris=&dato=&p_id=" + Connection.getInstance().getPartner().getPartnerID() + "&','MyWindow','toolbar=no,location=no,directories=no,status=yes,menubar=no,scrollbars=yes,resizable=yes,width=630,height=650,left=20,top=20'); return false;\">" + imgUrl + "</a>";
			Settings.getInstance().setValue("img-url", imgUrl);
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(link), this);
		}
	}

	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}
}
