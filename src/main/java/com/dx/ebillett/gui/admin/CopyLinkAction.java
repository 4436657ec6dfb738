/*
 * Copies to the system clipboard an HTML anchor that opens the ticket purchase page for the
 * selected show in a popup window. The action follows a list's selection and is enabled only while
 * a show is selected. When used, it asks for the link content (text or an img element) and
 * remembers that input as the default for next time.
 */
package com.dx.ebillett.gui.admin;

import com.dx.common.GenericAction;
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

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CopyLinkAction extends GenericAction implements ClipboardOwner, ListSelectionListener {
	private Show selectedShow;

	public CopyLinkAction() {
		super("Kopier link", "Kopier link for kjøpevindu til clipboard", ImageLoader.loadImageIcon("dx", "copy.png"), "Control-L", true);
		setEnabled(false);
	}

	public void actionPerformed(ActionEvent e) {
		long showID = selectedShow.getShowID();
		String imgUrl = Settings.getInstance().getValue("img-url", "");
		SimpleInputDialog dialog = new SimpleInputDialog(MainFrame.getMainFrame(), "Kjøpe tekst/bilde", "Oppgi kjøpe tekst eller <img> element med url til ikon", imgUrl);
		imgUrl = dialog.getInput();
		// A null input copies nothing and leaves the stored default unchanged.
		if(imgUrl != null) {
			// The query carries the show id and the partner id of the current connection. The
			// user's input is inserted as is as the anchor content, so markup such as an img tag
			// renders.
			String string = "<a href=\"#\" onclick=\"MyWindow=window.open('http://www.acme.example/ebillett/eb_velg_antall.php?frs_id=" + showID + "&frs_pris=&dato=&p_id=" + Connection.getInstance().getPartner().getPartnerID() + "&','MyWindow','toolbar=no,location=no,directories=no,status=yes,menubar=no,scrollbars=yes,resizable=yes,width=630,height=650,left=20,top=20'); return false;\">" + imgUrl + "</a>";
			Settings.getInstance().setValue("img-url", imgUrl);
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(string), this);
		}
	}

	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}

	public void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) {
			JList list = (JList) e.getSource();
			// Adjusting events keep the previous selection, but the enabled state is refreshed on
			// every event.
			selectedShow = (Show) list.getSelectedValue();
		}
		setEnabled(selectedShow != null);
	}
}
