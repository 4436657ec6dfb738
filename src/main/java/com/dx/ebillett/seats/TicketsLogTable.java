/*
 * Shows every ticket record for one show in an 18-column searchable, sortable table, including who
 * sold and who annulled it, card, reservation, e-mail and use data. The inner model starts its own
 * load on a background thread when created, picking one of two queries by show.isDxCustomer(), and
 * appends the rows on the Swing event thread. The same model object is the container argument of
 * that load, the object refresh passes to DatabaseWatcher.reload and release passes to
 * DatabaseWatcher.release, and the receiver of objectsChanged updates. Selections map back to
 * model rows, and getSelectedTicketVars loads fuller records for them by id.
 */
package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.Ticket;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.gui.SearchAndSortTable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

@SuppressWarnings("serial")
public class TicketsLogTable extends SearchAndSortTable {
  private Model model;
  /**
   * Short default-locale formats used only by getValueAt: the date and time formats split the sale
   * and annulment timestamps over two columns each, and the combined format fills the single
   * "Brukt" column.
   */
  private DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
  private DateFormat timeFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
  private DateFormat dateTimeFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
  private Show show;
  
  public TicketsLogTable(Show show) {
    this.show = show;
    this.model = new Model();
    setModel(model);
    
    // Indexes must match the switch in Model.getValueAt and the count of 18 in getColumnCount;
    // columns 5 to 7 describe the sale and columns 8 to 10, with the same headers, the annulment.
    configureColumn(0, "Rad", 40);
    configureColumn(1, "Sete", 40);
    configureColumn(2, "Seksjon", 60);
    configureColumn(3, "Kat", 70);
    configureColumn(4, "Pris", 40);
    configureColumn(5, "Av", 50);
    configureColumn(6, "Dato", 50);
    configureColumn(7, "Kl", 35);
    configureColumn(8, "Av", 50);
    configureColumn(9, "Dato", 50);
    configureColumn(10, "Kl", 35);
    configureColumn(11, "Billett ID", 65);
    configureColumn(12, "", 10);
    configureColumn(13, "Kort", 100);
    configureColumn(14, "Res", 40);
    configureColumn(15, "", 10);
    configureColumn(16, "epost", 100);
    configureColumn(17, "Brukt", 85);
    
  }
  
  /**
   * View rows are translated with getOrigRow because searching or sorting reorders the view, for
   * example view row 0 may be model row 5 after a sort; the list follows the order of
   * getSelectedRows.
   */
  public List<Ticket> getSelectedTickets() {
    ArrayList<Ticket> selected = new ArrayList<Ticket>();
    
    int[] rows = getSelectedRows();
    for (int i = 0; i < rows.length; i++) {
      int row = rows[i];
      selected.add(model.data.get(getOrigRow(row)));
    }
    return selected;
  }
  
  /**
   * The reload runs on a fresh thread so the database call does not block the event thread; a
   * DatabaseException is reported through GuiUtil.showError and the table keeps its rows.
   */
  public void refresh() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          DatabaseWatcher.getInstance().reload(model);
        } catch (DatabaseException e) {
          GuiUtil.showError(e);
        }
      }
    }).start();
  }
  
   public void release() {
     DatabaseWatcher.getInstance().release(model);
   }

  /**
   * Returns an empty list without querying when nothing is selected.
   */
  public List<TicketVar> getSelectedTicketVars() throws DatabaseException {
    ArrayList<TicketVar> ticketVars = new ArrayList<TicketVar>();
    

    List<Ticket> tickets = getSelectedTickets();

    if (tickets.size() > 0){
      // Comma-separated list of the selected ticket ids for the "in" clause
      StringBuffer buf = new StringBuffer("(");
      // For selected ids 12, 15 and 20 the buffer becomes "(12,15,20)"; the check below puts a
      // comma only between ids, never after the last.
      for (int i = 0; i < tickets.size(); i++){
        Ticket ticket = tickets.get(i);
        buf.append(ticket.getID());
        if (i < tickets.size()-1){
          buf.append(",");
        }
      }
      buf.append(")");
      
      // Joins each selected ticket to its show, sale info, price and partner, and left-joins seat,
      // seat group, section and receipt so tickets without a seat or receipt still come back.
      ticketVars.addAll(DataObject.load(TicketVar.class, "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id  and ixshow_tickets.id in " + buf.toString()));
    }
    
    return ticketVars;
  }
  
  /**
   * Row data for the table; getValueAt turns one Ticket into the 18 column values.
   */
  private class Model extends AbstractTableModel implements DataObjectContainer {
    /**
     * Filled in the constructor's event-thread callback; rows are indexed by model position, which
     * getOrigRow in the outer class depends on.
     */
    private ArrayList<Ticket> data = new ArrayList<Ticket>();
    
    /**
     * Loading starts as soon as the model exists, so the table first shows no rows and fills in
     * when the query finishes.
     */
    public Model() {
      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            final List<Ticket> tickets = new ArrayList<Ticket>();
            // The first query builds rows from receipts: seat id is fixed at -1, so getSection
            // returns an empty string, the group is "Rad " plus the receipt row, and status, user,
            // annulled-by, reservation number and annulled time are null.
            if (show.isDxCustomer()){
              tickets.addAll(DataObject.load(Ticket.class, Model.this, "select ixshow.sal, ixshow.tittel, ixshow.heading as partner, ixshow_tickets.seat as sete , -1 as seat_id,'Sete' as sdesc, null as status, 0 as salversjon_id, concat('Rad ', ebreceipt.rad) as gruppe, null as user, null as annulled_by, ixshow_tickets.date_time_sold as solgt, ixshow.dato as dato, null as res_nr, ixshow.kl as kl,  ebreceipt.id as ebreceiptid, ixshow_tickets.antall as antall,ixshow_prices.text as kategori,\nixshow_tickets.times_printed as times_printed, ixshow_tickets.price, ixshow_tickets.id, ixshow_tickets.ticket_id as bid, ixshow_tickets.c_no as cc, ebreceipt.mailadr as epost, ixshow_tickets.used as used, ixshow_tickets.used_by as used_by, ixshow_tickets.used_date_time as used_date_time, null as annulled_date_time \nfrom ixshow, ixshow_tickets, ixshow_prices, ebreceipt\nwhere ixshow.arr_nr = ebreceipt.arr_nr and ixshow.p_id = ebreceipt.partner_id and ebreceipt.id = ixshow_tickets.ebreceipt_id and ixshow_tickets.p_id = ixshow_prices.partner_id and ixshow_prices.arr_nr_dx = ixshow.arr_nr and ixshow_tickets.stdprice_id = ixshow_prices.stdprice_id and ixshow.frs_id = ? order by ixshow_tickets.date_time_sold desc", show.getShowID()));
            } else {
              // The second query joins i2, the ticket that i1.ref_id points to, and takes its sale
              // time as the annulled time. Each user name is the first and last name from
              // dxweb.user when a match exists, otherwise the ixusers username. Rows have antall
              // above zero and are ordered by seat id, then newest sale first.
              tickets.addAll(DataObject.load(Ticket.class, Model.this, "select ixshow.sal as sal, ixshow.tittel as tittel, ixshow.heading as partner, Sete.number as sete, Sete.id as seat_id, Sete.description as sdesc, i1.status, ixshow.salversjon_id, Seatgroup.name as gruppe, if(dxweb_user_1.id is null, ixusers.username, concat(dxweb_user_1.firstname, ' ', dxweb_user_1.lastname)) as user, if(dxweb_user_2.id is null, ixusers2.username, concat(dxweb_user_2.firstname, ' ', dxweb_user_2.lastname)) as annulled_by, i1.date_time_sold as solgt, ixshow.dato as dato, reservasjon.res_nr, ixshow.kl as kl, ebreceipt.id as ebreceiptid, i1.antall as antall, ixshow_prices.text as kategori, i1.times_printed as times_printed, i1.price, i1.id, i1.ticket_id as bid, i1.c_no as cc, ebreceipt.mailadr as epost, i1.used as used, i1.used_date_time as used_date_time, i2.date_time_sold as annulled_date_time, i1.used_by as used_by, i1.person_id from (((((((ixshow_tickets i1 left join ebreceipt on i1.ebreceipt_id = ebreceipt.id) left join ixusers on i1.user_id = ixusers.user_id) left join Sete on i1.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join ixshow_tickets i2 on i1.ref_id = i2.id) left join ixusers as ixusers2 on i2.user_id = ixusers2.user_id) left join reservasjon_detaljer on i1.reservasjon_detail_id = reservasjon_detaljer.id) left join reservasjon on reservasjon_detaljer.reservasjon_id = reservasjon.id left join dxweb.user dxweb_user_1 on i1.user_id = dxweb_user_1.id left join dxweb.user dxweb_user_2 on i2.user_id = dxweb_user_2.id, ixshow, ixshow_prices where i1.show_id = ixshow.frs_id and i1.price_id = ixshow_prices.price_id and i1.antall > 0 and ixshow.frs_id = ? order by Sete.id, i1.date_time_sold desc", show.getShowID()));
              
            }
            
            // Rows are added and announced on the event thread, since Swing models must change
            // only there.
            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                data.addAll(tickets);
                fireTableRowsInserted(0, data.size() -1);
              }
            });
          } catch (DatabaseException e) {
            GuiUtil.showError(e);
          }
        } 
      }).start();
    }
    
    @Override
    public int getRowCount() {
      return data.size();
    }

    @Override
    public int getColumnCount() {
      return 18;
    }
    
    // The section is only shown when the hall version has more than one section
    public String getSection(Ticket ticket){
      long seatID = ticket.getSeatID();
      
      // A negative seat id, such as the -1 from the first query, skips the lookup and gives an
      // empty cell.
      if (seatID >= 0){
        SectionInternalModel model = SectionInternalModel.getInstance();
        Seat seat = model.getSeat(seatID);
        Section section = model.getSection(seat.getSectionID());
        SalVersjon versjon = model.getSalVersjon(section.getSalVersionID());
        if (model.getSections(versjon).size() > 1){
          return section.getDescription();
        }
      }
      return "";
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      Ticket ticket = data.get(rowIndex);
      String cc = ticket.getCc();
      
      switch (columnIndex) {
      case 0:
        return ticket.getRad();
      case 1:
        return ticket.getSete();
      case 2:
        return getSection(ticket);
      case 3:
        return ticket.getKategori();
      case 4:
        return ticket.getPrice();
      case 5:
        return ticket.getUser();
      case 6:
        return dateFormat.format(ticket.getSolgt());
      case 7:
        return timeFormat.format(ticket.getSolgt());
      case 8:
        String by = ticket.getAnnulledBy();
        // A null or empty annulled-by name both show as a blank cell.
        return by == null || by.length() == 0 ? "" : by;
      case 9:
        Date dateTime = ticket.getAnnuledDateTime();
        return dateTime == null ? "" : dateFormat.format(dateTime);
      case 10:
        Date annulledTime = ticket.getAnnuledDateTime();
        return annulledTime == null ? "" : timeFormat.format(annulledTime);
      case 11:
        return String.valueOf(ticket.getBID());
      case 12:
        // Column 12 shows "E" as a marker whenever a card number is present, and column 13 shows
        // the number itself.
        return cc == null || cc.length() == 0 ? "" : "E";
      case 13:
        return cc == null || cc.length() == 0 ? "" : cc; 
      case 14:
        return ticket.getResNr();
      case 15:
        int timesPrinted = ticket.getTimesPrinted();
        // A print count of zero or less shows blank rather than 0.
        return timesPrinted > 0 ? timesPrinted : "";
      case 16:
        return ticket.getEpost();
      default:
        // The default branch serves column 17, the time the ticket was used, blank when unused.
        Date used = ticket.getUsedDateTime();
        return used == null ? "" : dateTimeFormat.format(used);
      }
    }

    @Override
    public void objectsAdded(List<DataObject> objects) {

    }

    /**
     * Each changed ticket is matched to its existing row through indexOf and copied into that
     * object with update, so the row keeps its position; only that row is repainted.
     */
    @Override
    public void objectsChanged(List<DataObject> objects) {
      for (int i = 0; i < objects.size(); i++) {
        Ticket ticket = (Ticket) objects.get(i);
        int index = data.indexOf(ticket);
        data.get(index).update(ticket);
        fireTableRowsUpdated(index, index);
      }
    }

    @Override
    public void objectsRemoved(List<DataObject> objects) {

    }
  }
}
