package com.dx.ebillett.models;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Denne klassen brukes for å lagre informasjon per forestilling per vegne
 * av et arrangement.
 */
public class ShowStatus extends DataObject {
	/**
	 * Sale counts for one show, taken either from a Show or from a database row.
	 */
	private long showID;
	private String title;
	private int sold;
	private int reserved;
	private int total;
	private int used;

	/**
	 * Konstruktør
	 * @param show Show
	 */
	public ShowStatus(Show show) {
		showID = show.getShowID();
		title = show.getTittel();
		sold = show.getSolgt();
		reserved = show.getReservert();
		total = show.getTotalt();
	}

	/**
	 * Default konstruktør
	 */
	public ShowStatus() {
	}

	/**
	 * Laster data fra database
	 * @param result ResultSet som inneholder de forskjellige verdiene
	 * @throws SQLException Ved problemer med å lese data i databasen
	 */
	protected void loadData(ResultSet result) throws SQLException {
		showID = result.getLong("frs_id");
		title = result.getString("tittel");

		// Rows without fsa_id give a derived total; for example 10 sold, 5 reserved and 35 free
		// give a total of 50.
		if (result.getObject("fsa_id") == null) {
			sold = result.getInt("ant_solgt");
			reserved = result.getInt("ant_reservert");

			int antallLedige = result.getInt("ledig");

			/* Setter totalverdi */
			total = sold + antallLedige + reserved;
		} else {
			// Rows with fsa_id read the total directly instead of deriving it.
			sold = result.getInt("solgt_antall"); //$NON-NLS-1$
			total = result.getInt("totalt_antall_for_salg"); //$NON-NLS-1$
			reserved = result.getInt("reservert_antall"); //$NON-NLS-1$
		}

		used = result.getInt("brukt"); //$NON-NLS-1$
	}

	public boolean isChanged(DataObject object) {
		ShowStatus that = (ShowStatus) object;
		// Title and show ID do not count as changes; only the four counts are compared.
		return isChanged(new Object[]{sold, used, reserved, total},
			new Object[]{that.sold, that.used, that.reserved, that.total});
	}

	public long getShowID() {
		return showID;
	}

	public String getTitle() {
		return title;
	}

	public int getSold() {
		return sold;
	}

	public int getReserved() {
		return reserved;
	}

	/**
	 * @return Totalt antall plasser
	 */
	public int getTotal() {
		return total;
	}

	/**
	 * @return Antall brukte billetter
	 */
	public int getUsed() {
		return used;
	}

	public void update(DataObject object) {
		ShowStatus that = (ShowStatus)object;
		sold = that.sold;
		used = that.used;
		reserved = that.reserved;
		total = that.total;
	}

	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ShowStatus that = (ShowStatus) o;

		// Equality and hash use only the show ID, so the counts may differ between equal objects.
		if (showID != that.showID) return false;
		return true;
	}

	public int hashCode() {
		return (int) (showID ^ (showID >>> 32));
	}
}
