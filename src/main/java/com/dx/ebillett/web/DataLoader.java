/*
 * Static lookups that each run one parameterised query through DataObject.load and map the rows to
 * model classes. Single-row lookups return the first row, or null when nothing matches. List
 * lookups pass the loader's result straight through. Several methods key on a show's getSalID,
 * which is compared with salversjon ids, so a show leads to its hall version and to that version's
 * sections.
 */
package com.dx.ebillett.web;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.models.Show;

import java.sql.SQLException;
import java.util.List;

public class DataLoader {

    /**
     * Returns null when no Seksjon row has this id.
     */
    public static Section loadSection(long sectionID) throws DatabaseException {
        List<Section> sections = DataObject.load(Section.class, "select * from Seksjon where id = ?", sectionID);
        if (sections == null || sections.size() == 0) return null;

        return sections.get(0);
    }

    public static List<Seat> loadSeats(Section section) throws DatabaseException {
        return DataObject.load(Seat.class, "select * from Sete where seksjon_id = ?", section.getId());
    }

    public static Show loadShow(long showID) throws DatabaseException {
        // The left join keeps a show that has no ixshow_sale row. The show is matched on frs_id,
        // not on an id column.
        List<Show> shows = DataObject.load(Show.class, "select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id where ixshow.frs_id = ?", showID);
        if (shows == null || shows.size() == 0) return null;

        return shows.get(0);
    }

    public static List<SeatGroup> loadGroups(Section section) throws DatabaseException {
        // Returns only groups used by at least one seat in the section, ordered by move_priority.
        return DataObject.load(SeatGroup.class, "select * from Seatgroup where id in (select distinct group_id from Sete where seksjon_id = ?) order by move_priority", section.getId());
    }

    public static List<Seat> loadSeats(Show show, SeatGroup group) throws DatabaseException {
        // The join with sete_salg limits the result to seats of the group that have a sale row for
        // this show. They are ordered by number and then by status.
        return DataObject.load(Seat.class, "select Sete.* from Sete, sete_salg where group_id = ? and show_id = ? " +
                "and Sete.id = sete_salg.sete_id order by number, status", group.getId(), show.getShowID());
    }	

    public static Sal loadSal(Show show) throws DatabaseException {
        // getSalID holds a salversjon id, so the hall is reached through salversjon.sal_id.
        List<Sal> saler = DataObject.load(Sal.class, "select Sal.* from Sal, salversjon where salversjon.id = ? and salversjon.sal_id = Sal.id", show.getSalID());
        if (saler == null || saler.size() == 0) return null;

        return saler.get(0);
    }

    public static SalVersjon loadSalVersjon(Show show) throws DatabaseException {
        // Uses the same salversjon id as loadSal, but returns the version row itself.
        List<SalVersjon> saler = DataObject.load(SalVersjon.class, "select * from salversjon where id = " + show.getSalID());
        if (saler == null || saler.size() == 0) return null;

        return saler.get(0);
    }

    public static boolean hasMultipleSections(SalVersjon sal) throws DatabaseException, SQLException {
        // True only for two or more sections. Zero or one section gives false.
        return Database.count("select count(*) from Seksjon where sal_versjon_id = ?", sal.getId()) > 1;
    }

    /**
     * Looks up the group of the first seat only. A null or empty list gives null.
     */
    public static SeatGroup loadGroup(List<Seat> lockedSeats) throws DatabaseException {
        if (lockedSeats == null || lockedSeats.size() == 0 ) return null;

        return loadGroup(lockedSeats.get(0));
    }

    public static SeatGroup loadGroup(Seat start) throws DatabaseException {
        List<SeatGroup> groups = DataObject.load(SeatGroup.class, "select * from Seatgroup where id = ?", start.getGroupID());
        if (groups == null || groups.size() == 0) return null;

        return groups.get(0);		
    }


    public static List<Section> loadSections(Show show) throws DatabaseException {
        return DataObject.load(Section.class, "select * from Seksjon  where sal_versjon_id = ?", show.getSalID());
    }

    /**
     * The subquery turns the show's frs_id into its salversjon_id, so this needs only the id and
     * not a loaded Show.
     */
    public static List<Section> loadSections(Long showID) throws DatabaseException{
        return DataObject.load(Section.class, "select * from Seksjon where sal_versjon_id = " +
                "(select salversjon_id from ixshow where frs_id = ?)", showID);
    }

    public static List<Seat> loadSeats(String prevlock) throws DatabaseException {
        // prevlock is a comma separated list of seat ids; bind each one as a parameter
        String[] ids = String.valueOf(prevlock).split(",");
        StringBuilder placeholders = new StringBuilder();
        Object[] params = new Object[ids.length];
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) placeholders.append(',');
            placeholders.append('?');
            params[i] = ids[i].trim();
        }
        return DataObject.load(Seat.class, String.format("select * from Sete where id in (%s)", placeholders), params);
    }
}
