/*
 * Shows the self-registration basket as a headerless table that uses the basket itself as its
 * model, with an HTML info block above and a running total and submit button below. The panel
 * listens to the basket's model events, so every change in the basket rewrites the total.
 * Submitting copies the rows and, on a background thread, writes one Registration for the basket
 * and one RegistrationEntry per row. Each entry's supplier is resolved from the chosen supplier, a
 * supplier name match, an alias match or a new alias. On success the reference number is shown,
 * the basket is cleared on the event thread and completion is reported.
 */
package com.dx.topptur;

import com.dx.common.GuiUtil;
import com.dx.common.IOUtil;
import com.dx.common.SmoothLabel;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.model.Supplier;
import com.dx.efestival.model.SupplierAlias;
import com.dx.gui.AbstractTableCellEditor;
import com.dx.gui.DXTable;
import com.dx.gui.HtmlPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;

public class SelfRegisterShoppingBasketPanel extends JPanel implements 
	ActionListener,
	TableModelListener
{
	private DXTable table = new DXTable();
	
	private JButton btnDoIt = new JButton("Registrer påmelding");

	private SelfRegisterShoppingBasket shoppingBasket;

	private SmoothLabel lblTotal;

	
	public SelfRegisterShoppingBasketPanel(SelfRegisterShoppingBasket shoppingBasket) {
		super(new BorderLayout());
		
		this.shoppingBasket = shoppingBasket;
		
		table.setShowHeader(false);
		// The basket is the table model, so rows, totals and cell edits all go through the same
		// object that actionPerformed later reads.
		table.setModel(shoppingBasket);
		// Only columns 0 to 4 get widths here; the renderer also treats column index 5 as the
		// remove button for data rows.
		table.configureColumn(0, "", 65);
		table.configureColumn(1, "", 150);
		table.configureColumn(2, "", 150);
		table.configureColumn(3, "", 120);
		table.configureColumn(4, "", 120);
		table.setFont(table.getFont().deriveFont(18f));
		table.setRenderer(new Renderer());
		table.setOpaque(false);
		table.setForeground(Color.white);
		table.setRowHeight(22);
		table.setEditor(new Editor());
		
		// The panel, scroll pane and viewport are all made non-opaque together with the table, so
		// whatever is painted behind shows through. If any one of them were left opaque, it would
		// paint its own background over that.
		setOpaque(false);
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		add(scrollPane, "Center");
		
		btnDoIt.addActionListener(this);
		GuiUtil.configureLargeComponent(btnDoIt);
		
		HtmlPanel pnlTop = new HtmlPanel();
		pnlTop.setSmooth(true);
		pnlTop.setOpaque(false);
		try {
			// The HTML is loaded as a resource next to TopTourSelfRegister, and the bytes are
			// decoded with the platform default charset. On an IOException the error is shown and
			// the panel is still added, just without text.
			String html = new String(IOUtil.readFile(TopTourSelfRegister.class, "shoppingbasketinfo.html"));
			pnlTop.setText(html);
		} catch (IOException e) {
			GuiUtil.showError(e);
		}
		// BorderLayout stretches a North component to the full width and keeps only its preferred
		// height, so the width of 1 is ignored and the 80 fixes the height.
		pnlTop.setPreferredSize(new Dimension(1, 80));
		add(pnlTop, "North");

		JPanel pnlButton = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		lblTotal = new SmoothLabel();
		lblTotal.setForeground(Color.white);
		lblTotal.setFont(lblTotal.getFont().deriveFont(22f));
		lblTotal.setPreferredSize(new Dimension(200, 30));
		lblTotal.setHorizontalAlignment(JLabel.RIGHT);
		pnlButton.add(lblTotal);
		pnlButton.add(btnDoIt);
		pnlButton.setOpaque(false);
		add(pnlButton, "South");
		
		// The listener is registered last, after lblTotal exists. The total label stays blank
		// until the basket fires its first model event.
		shoppingBasket.addTableModelListener(this);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Copying the rows into a new list lets the worker thread iterate a fixed snapshot. The
		// count and amount passed below are still read from the live basket on the worker thread.
		final ArrayList<SelfRegisterEntry> entries = new ArrayList<SelfRegisterEntry>(shoppingBasket.getData());
		// All database writes run off the event thread so the window stays responsive while the
		// entries are saved.
		new Thread(new Runnable() {
			public void run() {
				try {
					Registration registration = DataObject.create(Registration.class, new Object[] {
						shoppingBasket.getAntall(),
						shoppingBasket.getAmount(),
						TopTourShowManager.getInstance().getShow().getShowID()
					});
					for (int i = 0; i < entries.size(); i++) {
						SelfRegisterEntry entry = entries.get(i);
						RegistrationEntry regEntry = DataObject.create(RegistrationEntry.class, new Object[] {
							registration, entry.person, entry.category
						});
						// Supplier resolution goes in order: an explicit supplier object, then a
						// supplier row matched by name for this partner, then an alias matched on
						// the trimmed text, and finally a newly created alias.
						if (entry.supplier != null) {
							regEntry.setSupplierID(entry.supplier.getId());
							regEntry.save();
						}
						else if (entry.txtSupplier != null && entry.txtSupplier.trim().length() > 0) {
							// check out levarandor and alias first
							List<Supplier> suppliers = DataObject.load(Supplier.class, "select * from leverandor where ikke_leverandor is true and partner_id = ? and navn like ?", Connection.getInstance().getPartner().getPartnerID(), entry.txtSupplier);
							// When several supplier rows match the pattern, the first one returned
							// is used.
							if (suppliers != null && suppliers.size() > 0) {
								regEntry.setSupplierID(suppliers.get(0).getId());
								regEntry.save();
							} else {
								List<SupplierAlias> aliases = DataObject.load(SupplierAlias.class, "select * from leverandor_alias where partner_id = ? and alias like ?", Connection.getInstance().getPartner().getPartnerID(), entry.txtSupplier.trim());
								if (aliases != null && aliases.size() > 0) {
									SupplierAlias alias = aliases.get(0);
									// An alias with a null or zero supplier ID is not tied to a
									// supplier, so the entry points at the alias itself. Otherwise
									// the entry goes straight to the alias's supplier.
									if (alias.getSupplierID() == null || alias.getSupplierID() == 0)
										regEntry.setAliasID(alias.getId());
									else
										regEntry.setSupplierID(alias.getSupplierID());
									regEntry.save();
								} else {
									// Unknown text is stored as a new alias and linked to the
									// entry. The next time the same text is entered, it is found
									// by the alias lookup above.
									SupplierAlias alias = DataObject.create(SupplierAlias.class, new Object[] { entry.txtSupplier });
									regEntry.setAliasID(alias.getId());
									regEntry.save();
								}
							}
						}
					}
					// The reference number is formatted with %d, so getReferenceNumber must return
					// an integral type.
					GuiUtil.showInfo("Påmelding registrert", String.format("<html><body><h2>Din påmelding er registrert. Oppgi referansenummer <b>%d</b> ved uthenting av billett/klippekort</h2></body></html>", registration.getReferenceNumber()));
					// Clearing is posted to the event thread because the basket is a Swing table
					// model and fires events that repaint the table and the total.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							shoppingBasket.clear();
						}
					});
					TopTourSelfRegister.getInstance().registrationCompleted();
				} catch (DatabaseException e) {
					GuiUtil.showError(e);
				}
			}
		}).start();
	}

	/**
	 * Any model event, whether an insert, delete or update, recomputes the label from
	 * getTotalAmount with two decimals.
	 */
	public void tableChanged(TableModelEvent e) {
		lblTotal.setText(String.format("Totalt: %s", TextUtil.format(shoppingBasket.getTotalAmount(), 2)));
	}
	
	/**
	 * Makes every cell clickable as a remove button. Clicking stops editing at once, and JTable
	 * then passes getCellEditorValue (null) to the basket model's setValueAt for that cell.
	 */
	private class Editor extends AbstractTableCellEditor implements ActionListener {

		private JButton btn = new JButton("Fjern");
		
		private Editor() {
			btn.addActionListener(this);
			GuiUtil.configureLargeComponent(btn);
		}
		
		public Object getCellEditorValue() {
			return null;
		}

		public boolean isCellEditable(EventObject anEvent) {
			return true;
		}

		/**
		 * Returning false keeps a click on the button from changing the row selection.
		 */
		public boolean shouldSelectCell(EventObject anEvent) {
			return false;
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
				int row, int column) {
			return btn;
		}

		public void actionPerformed(ActionEvent e) {
			stopCellEditing();
		}
		
	}
	
	/**
	 * Draws row 0 in bold as a heading, right-aligns column 4 and shows the remove button in
	 * column 5 of data rows. The same label instance is reused for every cell, so font and
	 * alignment must be set on each call.
	 */
	private class Renderer extends DefaultTableCellRenderer {
		
		private JButton btn = new JButton("Fjern");
		
		private Renderer() {
			setOpaque(false);
			GuiUtil.configureLargeComponent(btn);
		}
		
		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// Row 0 never gets a button, so the heading row cannot be removed through the
			// renderer.
			if (row > 0 && column == 5)
				return btn;
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// The super call resets the font to the table's 18-point font, so deriving bold or
			// plain from it does not build up across calls.
			if (row == 0)
				setFont(getFont().deriveFont(Font.BOLD));
			else
				setFont(getFont().deriveFont(Font.PLAIN));
			setHorizontalAlignment(column == 4 ? JLabel.RIGHT : JLabel.LEFT);
			return this;
		}
		
	}

}
