/*
 * Shows the tickets of one e-receipt in a ten-column Swing table. Calling select clears the rows
 * at once, then runs a database query on a new thread and hands the result to the event dispatch
 * thread, which fills the model. Results are dropped if a different receipt was selected in the
 * meantime, because the model's current field is checked when they arrive. updateTimesPrinted
 * finds rows by ticket ID on the event dispatch thread and redraws the ones it changes.
 */
package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Ebreceipt;
import com.dx.ebillett.models.Ticket;
import com.dx.ebillett.models.TicketVar;
import com.dx.gui.DXTable;

import java.awt.Component;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class EbreceiptTicketsTable extends DXTable {

	private Model model;
	
	public EbreceiptTicketsTable() {
		model = new Model();
		setModel(model);
		
		// Column indexes here must match the switch in Model.getValueAt and the right-aligned
		// columns 2 and 6 in Renderer.
		configureColumn(0, "BillettID", 120);
		configureColumn(1, "Kategori", 120);
		configureColumn(2, "Pris", 50);
		configureColumn(3, "Seksjon", 120);
		configureColumn(4, "Rad", 80);
		configureColumn(5, "Sete", 80);
		configureColumn(6, "Reprint", 40);
		configureColumn(7, "Annullert", 80);
		configureColumn(8, "Av", 80);
		configureColumn(9, "Brukt", 80);
		
		setRenderer(new Renderer());
	}
	
	public void select(Ebreceipt ebreceipt) {
		model.select(ebreceipt);
	}
	
	public void updateTimesPrinted(TicketVar printable) {
		model.updateTimesPrinted(printable);
	}
	
	private class Renderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// Price and reprint count are right-aligned. The renderer component is reused for
			// every cell, so alignment must be set on each call or the last value would carry
			// over.
			setHorizontalAlignment((column == 2 || column == 6) ? RIGHT : LEFT);
			return this;
		}
	}
	
	private class Model extends AbstractTableModel {
		
		/**
		 * Rows in query order, newest ticket ID first; the whole list is replaced by select.
		 */
		private ArrayList<Ticket> data = new ArrayList<Ticket>();
		/**
		 * The receipt whose load is wanted, compared by reference to throw away results that
		 * arrive late.
		 */
		private Ebreceipt current;
		private DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(
				SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);

		@Override
		public int getRowCount() {
			return data.size();
		}
		
		@Override
		public int getColumnCount() {
			return 10;
		}
		
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Ticket ticket = data.get(rowIndex);
			switch (columnIndex) {
			case 0:
				// The ticket ID is passed to TextUtil.format with fill '0' and width 9.
				return TextUtil.format(ticket.getBID(), '0', 9);
			case 1:
				return ticket.getKategori();
			case 2:
				return ticket.getPrice();
			case 3:
				// The section column is always blank.
				return "";
			case 4:
				return ticket.getRad();
			case 5:
				return ticket.getSete();
			case 6: {
				int printed = ticket.getTimesPrinted();
				// A count of 0 shows as an empty cell; 2 shows as 2.
				return printed > 0 ? printed : "";
			}
			case 7: {
				Date d = ticket.getAnnuledDateTime();
				return d != null ? dateFormat.format(d) : "";
			}
			case 8:
				return ticket.getAnnulledBy();
			// Index 9 and anything higher fall through to the used date and time.
			default: {
				Date d = ticket.getUsedDateTime();
				return d != null ? dateFormat.format(d) : "";
			}
			}
		}
		
		public void select(final Ebreceipt ebreceipt) {
			current = ebreceipt;
			// Rows are cleared before the query so the table is empty while loading. The size > 0
			// guard is needed because the inclusive range 0..size-1 would be 0..-1 for an empty
			// list.
			final int size = data.size();
			if (size > 0) {
				data.clear();
				fireTableRowsDeleted(0, size-1);
			}
			if (ebreceipt != null) {
				// The query runs off the event dispatch thread so the GUI is not blocked while it
				// waits.
				new Thread(new Runnable() {
					public void run() {
						try {
							final List<Ticket> list = DataObject.load(Ticket.class, "select ixshow.sal as sal, ixshow.tittel as tittel, " +
									"ixshow.heading as partner, Sete.number as sete, Sete.id as seat_id, Sete.description as sdesc, " +
									"i1.status, ixshow.salversjon_id, Seatgroup.name as gruppe, if(dxweb_user_1.id is null, ixusers.username, concat(dxweb_user_1.firstname, ' ', dxweb_user_1.lastname)) as user, " +
									"if(dxweb_user_2.id is null, ixusers2.username, concat(dxweb_user_2.firstname, ' ', dxweb_user_2.lastname)) as annulled_by, " +
									"i1.date_time_sold as solgt, ixshow.dato as dato, reservasjon.res_nr, " +
									"ixshow.kl as kl, ebreceipt.id as ebreceiptid, i1.antall as antall, ixshow_prices.text as kategori, " +
									"i1.times_printed as times_printed, i1.price, i1.id, i1.ticket_id as bid, i1.c_no as cc, " +
									"ebreceipt.mailadr as epost, i1.used as used, i1.used_date_time as used_date_time, " +
									"i2.date_time_sold as annulled_date_time, i1.used_by as used_by, i1.person_id from (((((((ixshow_tickets i1 " +
									"left join ebreceipt on i1.ebreceipt_id = ebreceipt.id) " +
									"left join ixusers on i1.user_id = ixusers.user_id) " +
									"left join Sete on i1.sete_id = Sete.id) " +
									"left join Seatgroup on Sete.group_id = Seatgroup.id) " +
									"left join ixshow_tickets i2 on i1.ref_id = i2.id) " +
									"left join ixusers as ixusers2 on i2.user_id = ixusers2.user_id) " +
									"left join reservasjon_detaljer on i1.reservasjon_detail_id = reservasjon_detaljer.id) " +
									"left join reservasjon on reservasjon_detaljer.reservasjon_id = reservasjon.id " +
									"left join dxweb.user dxweb_user_1 on i1.user_id = dxweb_user_1.id " +
									"left join dxweb.user dxweb_user_2 on i2.user_id = dxweb_user_2.id, " +
									"ixshow, ixshow_prices where " +
									"i1.show_id = ixshow.frs_id and " +
									"i1.price_id = ixshow_prices.price_id and " +
									"i1.antall > 0 and " +
									"i1.ebreceipt_id = ? order by i1.id desc", ebreceipt.getId());
							// An empty result posts nothing, so the table stays empty from the
							// earlier clear.
							if (list.size() > 0) {
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										// If select was called again with another receipt before
										// this ran, these rows are stale and are skipped.
										if (current != ebreceipt) {
											return;
										}
										// Clearing again stops duplicate rows when two loads for
										// the same receipt object both pass the check above.
										int size = data.size();
										if (size > 0) {
											data.clear();
											fireTableRowsDeleted(0, size-1);
										}
										data.addAll(list);
										fireTableRowsInserted(0, data.size()-1);
									}
								});
							}
						} catch (DatabaseException e) {
							// Database failures are only reported; the table stays empty.
							GuiUtil.showError(e);
						}
					}
				}).start();
			}
		}
		
		public void updateTimesPrinted(final TicketVar printable) {
			// The scan runs on the event dispatch thread, the same thread that fills data in
			// select's loader.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i=0; i < data.size(); i++) {
						Ticket ticket = data.get(i);
						// Every row with the same ID is updated and redrawn on its own, not only
						// the first match.
						if (ticket.getID() == printable.getID()) {
							ticket.updateTimesPrinted();
							fireTableRowsUpdated(i, i);
						}
					}
				}
			});
		}
		
	}

}
