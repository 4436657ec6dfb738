/*
 * Sets up a browser for accreditation groups by handing the group type, its editor and its table
 * model to the generic reference-data browser. It then adds a cell renderer and an action that
 * copies a registration link for the selected group to the system clipboard. The delete text is
 * overridden to warn that deleting a category that has been in use loses its history, and to
 * suggest deactivating it instead.
 */
package com.dx.efestival;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.gui.AcreditationGroupEditor;
import com.dx.efestival.gui.AcreditationGroupTableModel;
import com.dx.efestival.gui.ReferenceDataBrowser;
import com.dx.efestival.model.AcreditationGroup;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class AcreditGroupBrowser extends ReferenceDataBrowser<AcreditationGroup>
{
	public AcreditGroupBrowser() throws DatabaseException
	{
		super(AcreditationGroup.class, new AcreditationGroupEditor(), new AcreditationGroupTableModel());
		this.setRenderer(new Renderer());
		this.addAction(new CopyRegistrationAction());
	}
	
	@Override
	protected String getDeleteText()
	{
		return "OBS! Ved sletting av kategorier som har vært i bruk mister man historikk. Deaktiver i stedet kategorien. Vil du forsette?";
	}
	
	private class CopyRegistrationAction extends GenericAction implements ClipboardOwner
	{
		private CopyRegistrationAction()
		{
			super("Link til registrering", "Kopier link til registrering", GuiUtil.resize(ImageLoader.loadImageIcon("dx", "web.png"), 16, 16));
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Reads the current selection from the inherited table. The link embeds the partner's
			// host ID as the subdomain and the group's numeric ID as the cid parameter, so group
			// 42 gives cid=42.
			AcreditationGroup group = table.getSelectedObject();			
			String hostID = Connection.getInstance().getPartner().getHostID();			
			String url = String.format("http://%s.portal.example/?page=accredit_register&cid=%d", hostID, group.getId());			
			// Passing this action as owner lets the clipboard notify it through lostOwnership,
			// which does nothing here.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
				new StringSelection(url), this
			);
		}

		@Override
		public void lostOwnership(Clipboard clipboard, Transferable contents)
		{			
		}
	}
	
	private class Renderer extends DefaultTableCellRenderer
	{
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,int row, int column)
		{			
			// Called first so that selection colours, font and value text are applied before the
			// icon is adjusted; this same renderer component is then returned.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			// Column 0 holds a Boolean, and true shows the error icon. The cast runs only for
			// column 0 because && stops at the column check. Other cells get a null icon, so a
			// reused renderer does not carry a stale icon into them.
			this.setIcon(column == 0 && (Boolean)value ? ImageLoader.loadImageIcon("dx", "error.png") : null);			
			// Column 0 shows only the icon, so the text set by the superclass call is cleared.
			if (column == 0) this.setText("");
			
			return this;
		}
	}
}
