package com.dx.tools;

import com.dx.db.DataObject;
import com.dx.db.DefaultDataObject;
import com.dx.net.EBConnect;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Compares current ticket data for one fixed partner, event and status against a snapshot
 * deserialized from gitarkameratene.dat. Query rows, ordered by receipt id and seat, are grouped
 * per receipt id into EbreceiptCheckResult objects. The first row of a receipt constructs one, and
 * later rows call add with the ticket id and seat. For each receipt also present in the snapshot
 * whose compare returns false, it prints the id, both list outputs and the mail address, then
 * finally the number of receipts found.
 */
public class CheckGitarKamerateneMysql {
    public static void main(String[] args) throws Exception {
        String url = "jdbc:mysql://db.example/ebillett?dontTrackOpenResources=false";
        EBConnect.initialize();


        HashMap<Long, EbreceiptCheckResult> dim = new HashMap<Long, EbreceiptCheckResult>();
        DateFormat df = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
        List<DefaultDataObject> ix_tixs = DataObject.load(DefaultDataObject.class, "select ebreceipt.mailadr, ebreceipt.id, ebreceipt.dato, ixshow_tickets.row, ixshow_tickets.ticket_id, ixshow_tickets.seat from ebreceipt, ixshow_tickets where ebreceipt.partner_id = 144 and ebreceipt.arr_nr = 526 and ebreceipt.t_status = 23 and ebreceipt.id = ixshow_tickets.ebreceipt_id order by id, seat");
        for (int i = 0; i < ix_tixs.size(); i++) {
            DefaultDataObject o = ix_tixs.get(i);
            EbreceiptCheckResult ecr = dim.get(o.getValue("id"));
            if (ecr == null) {
                // The casts require the driver to return id and ticket_id as Long, and row, seat
                // and mailadr as String. Seat text is parsed with Integer.valueOf, which throws
                // NumberFormatException if it is not numeric.
                dim.put((Long)o.getValue("id"), new EbreceiptCheckResult((java.util.Date)o.getValue("dato"), (String)o.getValue("row"), (Long)o.getValue("id"), (Long)o.getValue("ticket_id"), Integer.valueOf((String)o.getValue("seat")), (String)o.getValue("mailadr")));
            } else {
                ecr.add((Long)o.getValue("ticket_id"), Integer.valueOf((String)o.getValue("seat")));
            }
        }


        ObjectInputStream ois = new ObjectInputStream(new FileInputStream("gitarkameratene.dat"));
        // The file is read from the working directory and its content is cast unchecked, so a type
        // mismatch only surfaces when entries are used.
        HashMap<Long, EbreceiptCheckResult> dx = (HashMap<Long, EbreceiptCheckResult>)ois.readObject();


        int maxColumn = 0;
        Collection<EbreceiptCheckResult> rekvs = dim.values();
        Iterator<EbreceiptCheckResult> rekvsIt = rekvs.iterator();
        while (rekvsIt.hasNext()) {
            EbreceiptCheckResult entry = rekvsIt.next();
            if (entry.getColumns() > maxColumn)
                maxColumn = entry.getColumns();
        }

        Set<Long> ecrs = dim.keySet();
        Iterator<Long> longIterator = ecrs.iterator();
        while (longIterator.hasNext()) {
            Long ecr = longIterator.next();
            EbreceiptCheckResult e1 = dx.get(ecr);
            // Receipts missing from the snapshot are skipped, and snapshot entries with no current
            // receipt are never visited.
            if (e1 != null && !e1.compare(dim.get(ecr))) {
                System.out.printf("%d:%s:%s:%s\n", ecr, e1.list(), dim.get(ecr).list(), dim.get(ecr).getMailadr());
            }
        }


        // Prints the count of distinct receipt ids in the current data.
        System.out.println(dim.size());

        System.exit(0);

    }

}
