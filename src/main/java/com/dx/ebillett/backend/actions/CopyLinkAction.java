package com.dx.ebillett.backend.actions;

import com.dx.common.ImageLoader;
import com.dx.common.Settings;
import com.dx.common.SimpleInputDialog;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Show;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

/**
 * Copies an HTML link that opens the purchase window for the selected show to the clipboard, as
 * gui.admin.CopyLinkAction does for the old show list.
 */
public class CopyLinkAction extends ShowAction implements ClipboardOwner {

	public CopyLinkAction() {
		super("Kopier link", "Kopier link for kjøpevindu til clipboard", ImageLoader.loadImageIcon("dx", "copy.png"));
	}

	public void actionPerformed(ActionEvent e) {
		Show show = getSelectedShow();
		if (show == null) {
			return;
		}
		// The last text used is kept in the settings under img-url and offered as the default.
		String imgUrl = Settings.getInstance().getValue("img-url", "");
		SimpleInputDialog dialog = new SimpleInputDialog(MainFrame.getMainFrame(), "Kjøpe tekst/bilde", "Oppgi kjøpe tekst eller <img> element med url til ikon", imgUrl);
		imgUrl = dialog.getInput();
		// A null input skips both the copy and the storing of the text.
		if (imgUrl != null) {
			String link = createLink(show.getShowID(), Connection.getInstance().getPartner().getPartnerID(), imgUrl);
			Settings.getInstance().setValue("img-url", imgUrl);
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(link), this);
		}
	}

	/**
	 * Content is inserted unescaped, so it can be plain text or an img element. The returned false
	 * keeps the page from following the "#" href, and the window opens at a fixed size of 630 by
	 * 650.
	 */
	public static String createLink(long showID, long partnerID, String content) {
		return "<a href=\"#\" onclick=\"MyWindow=window.open('http://www.acme.example/ebillett/eb_velg_antall.php?frs_id=" + showID + "&frs_pris=&dato=&p_id=" + partnerID + "&','MyWindow','toolbar=no,location=no,directories=no,status=yes,menubar=no,scrollbars=yes,resizable=yes,width=630,height=650,left=20,top=20'); return false;\">" + content + "</a>";
	}

	/**
	 * Nothing needs to happen when another owner takes the clipboard.
	 */
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}
}
