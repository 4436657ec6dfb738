/*
 * Refunds e-tickets. The two interface methods gather tickets and a total amount, either from a
 * receipt's open tickets or from a list whose tickets must all share one receipt. They pass these
 * to the five-argument refund. That method checks the receipt status, the tickets, the show date
 * and time, and the amount already refunded. It then calls the payment host over HTTP and parses
 * the XML reply. The remote refund is requested before any database change, so a failure reported
 * by the payment host leaves the database untouched. After an OK reply it writes the refund entry,
 * a negative transaction and payment, a returned ticket per original, annulled originals, a
 * reduced sold count and unlocked seats.
 */
package com.dx.ebillett.server;

import com.dx.common.IOUtil;
import com.dx.common.Settings;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.models.Ebreceipt;
import com.dx.ebillett.models.Payment;
import com.dx.ebillett.models.PurchaseItem;
import com.dx.ebillett.models.SaleTransaction;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.seats.db.SeatTransaction;
import com.dx.net.EBConnect;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class RemoteRefundImpl implements RemoteRefund {
    public void refund(Ebreceipt receipt, List<TicketVar> tickets, float amount, long userID, long cashRegister) throws Exception {
        // Any receipt status other than 23 is rejected before anything is loaded or written.
        if (receipt.getStatus() != 23)
            throw new Exception("Ikke et gyldig kjøp");
        if (tickets == null || tickets.size() == 0)
            throw new Exception("Ingen billetter");


        StringBuffer ticketIds = new StringBuffer();
        // -2 means no transaction id yet. The id is taken from the first ticket only, and later
        // tickets' ids are not compared.
        long transID = -2;
        for (int i = 0; i < tickets.size(); i++) {
            TicketVar ticketVar = tickets.get(i);
            // One used or previously annulled ticket aborts the whole refund before any change is
            // made.
            if (ticketVar.isUsed())
                throw new Exception(String.format("Billett-ID %d er brukt. Ingen annullering utført", ticketVar.getBillettID()));
            if (ticketVar.isAnnulled())
                throw new Exception(String.format("Billett-ID %d er tidligere annullert. Ingen annullering utført", ticketVar.getBillettID()));

            if (transID == -2) {
                transID = ticketVar.getTransactionID();
            }
            // Builds a comma-separated id list for the payment host; for example, ids 5 and 9 give
            // "5,9".
            ticketIds.append(ticketVar.getID());
            if (i < tickets.size() - 1)
                ticketIds.append(",");
        }
        // The list is non-empty here, so this fails only when the first ticket's own transaction
        // id is -2.
        if (transID == -2)
            throw new Exception("Finner ikke igjen transaksjon");

        Date now = Util.ensureDate(new Date());
        List<DefaultDataObject> showDates = DataObject.load(DefaultDataObject.class, "select dato from ixshow where frs_id = ?", receipt.getShowID());
        if (showDates.size() == 0)
            throw new Exception("Finner ikke arrangement for salg");
        Date fdato = Util.ensureDate((Date) showDates.get(0).getValue("dato"));
        // Refund is refused once today is past the show date. On the show date itself, the times
        // are compared below.
        if (now.compareTo(fdato) > 0) {
            throw new Exception("Kan ikke refundere etter at arrangement har funnet sted.");
        }
        if (fdato.compareTo(now) == 0) {

            Date time = Util.ensureTime(new Date(), true);
            // The cut-off time is the receipt's Ftidspunkt value, not a column loaded from ixshow.
            Date fkl = Util.ensureTime(receipt.getFtidspunkt(), true);
            if (time.compareTo(fkl) > 0) {
                throw new Exception("Kan ikke refundere etter at arrangement har funnet sted.");
            }
        }

        // Kontroller at ikke refunderer mer enn trukket

        List<Ebreceipt> refunds = DataObject.load(Ebreceipt.class, "select * from ebreceipt where ref_id = ?", receipt.getId());
        // Earlier refunds are receipts whose ref_id points at this one and are stored with
        // negative totals, so they are negated and summed. For example, a sale of 300 with one
        // refund of -100 allows up to 200 more; 250 is rejected, and exactly 200 passes.
        double saleAmount = receipt.getTotam();
        double refundAmount = 0;

        for (int i = 0; i < refunds.size(); i++) {
            Ebreceipt refund = refunds.get(i);
            refundAmount += refund.getTotam() * -1;
        }
        if (refundAmount + amount > saleAmount) {
            throw new Exception("Kan ikke refundere større beløp enn trukket");
        }
        // The host comes from settings, with a built-in default when payment_host is not set.
        String paymentHost = Settings.getInstance().getValue("payment_host", "https://pay.ticketshop.example");
        // Sends the partner id, the receipt id as utref, the amount as text (150.0f becomes
        // "150.0"), the ticket count and the ticket id list.
        String url = String.format(paymentHost + "/eb_refund.php?p_id=%d&utref=%d&amount=%s&antall=%d&ticket_ids=%s",
                receipt.getPartnerID(), receipt.getId(), String.valueOf(amount).replace(',', '.'), tickets.size(), ticketIds.toString());

        URLConnection connection = IOUtil.openConnection(new URL(url));
        InputStream inputStream = connection.getInputStream();

        Result result = new Result(inputStream);
        inputStream.close();
        // A non-OK reply throws the host's message, and nothing has been written to the database
        // at this point.
        if (!result.ok) {
            throw new Exception(result.message);
        }
        ArrayList<Long> seatIDs = new ArrayList<Long>();


        receipt.createRefundEntry(tickets.size(), amount, userID);

        List<SaleTransaction> list = DataObject.load(SaleTransaction.class, "select * from eb_transaksjoner where id = ?", transID);
        if (list == null || list.size() == 0)
            throw new Exception("Finner ikke igjen transaksjon");
        SaleTransaction old = list.get(0);
        // The new transaction and its INTERNET payment both carry the amount negated, and the
        // original transaction is passed to the new one.
        SaleTransaction newTransaction = DataObject.create(SaleTransaction.class, (double) -amount, old, receipt.getPartnerID());
        DataObject.create(Payment.class, newTransaction, Payment.PaymentMethod.INTERNET, (double) -amount);

        // Holds one credit purchase item per original purchase item id, shared by all tickets from
        // that item. Each ticket lowers its count by one, so two tickets from the same item leave
        // a count of -2.
        HashMap<Long, PurchaseItem> purchaseItemMap = new HashMap<Long, PurchaseItem>();
        for (int i = 0; i < tickets.size(); i++) {
            TicketVar ticket = tickets.get(i);
            if (ticket.isSeatTicket())
                seatIDs.add(ticket.getSeatID());
            // Builds a returned ticket from the original, the user and the new transaction, then
            // creates it for the original ticket's partner.
            TicketVar returnedTicket = new TicketVar(ticket, userID, newTransaction);

            returnedTicket.create(ticket.getPartnerID(), 0);

            PurchaseItem creditPurchaseItem = purchaseItemMap.get(ticket.getPurchaseItemID());
            if (creditPurchaseItem == null) {
                creditPurchaseItem = PurchaseItem.createCreditItem(ticket.getPurchaseItemID());
                creditPurchaseItem.setCount(0);
                purchaseItemMap.put(ticket.getPurchaseItemID(), creditPurchaseItem);
            }
            if (creditPurchaseItem != null) {
                creditPurchaseItem.setCount(creditPurchaseItem.getCount() - 1);
                creditPurchaseItem.save();
                returnedTicket.setPurchaseItemID(creditPurchaseItem.getID());
                returnedTicket.save();

            }
            // Links the original to its returned ticket and sets status "A". The receipt-based
            // refund only loads tickets with a null status, so this ticket is not refunded twice
            // that way.
            ticket.setRefID(returnedTicket.getID());
            ticket.setStatus("A");
            ticket.save();
            // The cash register is set last, so the returned ticket is saved again after its
            // purchase item is assigned.
            returnedTicket.setCashRegisterNumber(cashRegister);
            returnedTicket.save();
        }
        // Reduces the show's sold count by the number of refunded tickets.
        Database.execute("update ixshow_sale set solgt_antall = solgt_antall - ? where ixshow_id = ?", tickets.size(), receipt.getShowID());
        // Only seat tickets add seat ids, and loadSeats is reached only when at least one was
        // collected.
        if (seatIDs.size() > 0) {
            List<Seat> seats = loadSeats(seatIDs);
            SeatTransaction.unlockSeats(seats, receipt.getShowID(), null, false);
        }
    }

    /**
     * Builds a literal IN list from numeric ids; for example, [3, 8] gives "select * from Sete
     * where id in (3,8)". It is called only with a non-empty list.
     */
    private List<Seat> loadSeats(List<Long> seatIDs) throws DatabaseException {
        StringBuffer buf = new StringBuffer("select * from Sete where id in (");
        for (int i = 0; i < seatIDs.size(); i++) {
            Long id = seatIDs.get(i);
            buf.append(id);
            if (i < seatIDs.size() - 1) {
                buf.append(",");
            }
        }
        buf.append(")");
        return DataObject.load(Seat.class, buf.toString());
    }

    @Override
    public void refund(Ebreceipt receipt, long userID, long cashRegister) throws Exception {
        // Loads only the receipt's tickets with antall above 0 and a null status, which leaves out
        // tickets already annulled by an earlier refund.
        List<TicketVar> tickets = DataObject.load(TicketVar.class, "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id  and ebreceipt_id = ? and ixshow_tickets.antall > 0 and ixshow_tickets.status is null", receipt.getId());
        // The amount is the sum of ticket prices. With no tickets it stays 0, and the
        // five-argument refund throws "Ingen billetter".
        float amount = 0;
        for (int i = 0; i < tickets.size(); i++) {
            TicketVar ticketVar = tickets.get(i);
            amount += ticketVar.getPrice();
        }
        refund(receipt, tickets, amount, userID, cashRegister);
    }

    @Override
    public void refund(List<TicketVar> tickets, long userID, long cashRegister) throws Exception {
        // -2 means no receipt seen yet. Each later ticket must match the first ticket's receipt
        // id; for example, receipt ids 4, 4, 5 fail on the third ticket.
        long refID = -2;
        float price = 0;
        for (int i = 0; i < tickets.size(); i++) {
            TicketVar ticket = tickets.get(i);
            if (refID != -2 && refID != ticket.getEbreceiptID())
                throw new Exception("Billetter tilhører ikke samme transaksjon");
            refID = ticket.getEbreceiptID();
            price += ticket.getPrice();
        }
        // A receipt id of 0 is rejected. An empty list leaves refID at -2, so the lookup below
        // finds no receipt and throws.
        if (refID == 0)
            throw new Exception("Ikke ebilletter");
        List<Ebreceipt> receipts = DataObject.load(Ebreceipt.class, "select * from ebreceipt where id = ?", refID);
        if (receipts == null || receipts.size() == 0)
            throw new Exception("Finner ikke igjen transaksjon");
        Ebreceipt receipt = receipts.get(0);

        refund(receipt, tickets, price, userID, cashRegister);
    }

    /**
     * Reads the reply's root element: ok is true only when its status attribute is exactly "OK",
     * and message is passed on as the error text. A missing status attribute throws
     * NullPointerException.
     */
    private class Result {
        boolean ok;
        String message;

        public Result(InputStream inputStream) throws DocumentException, IOException, SAXException {
			SAXReader reader = new SAXReader();
            // Do not resolve external entities in the response
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document document = reader.read(inputStream);
            Element element = document.getRootElement();
            ok = element.attributeValue("status").equals("OK");
            message = element.attributeValue("message");
        }
    }

    /**
     * Initializes EBConnect, loads the receipt with the fixed id and refunds all its open tickets
     * with the fixed user and register ids. If no receipt is found it does nothing; either way it
     * exits the JVM.
     */
    public static void main(String[] args) throws Exception {
        long ebreceiptID = 4015590;
        long userID = 133;
        long cashRegisterID = 12;

        EBConnect.initialize();

        List<Ebreceipt> ebreceiptList = DataObject.load(Ebreceipt.class, "select * from ebreceipt where id = ?", ebreceiptID);
        if (ebreceiptList.size() > 0)
            new RemoteRefundImpl().refund(ebreceiptList.get(0), userID, cashRegisterID);

        System.exit(0);
    }
}
