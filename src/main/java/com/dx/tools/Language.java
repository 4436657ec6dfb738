package com.dx.tools;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A text id and language of table tekst; shown by its id, so the combo's text is the tekst_id.
 */
public class Language extends DataObject {
	private String tekstID;
	private String sprak;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		tekstID = result.getString("tekst_id");
		sprak = result.getString("sprak");
	}

	/**
	 * Always reports no change, and update does nothing, so an instance keeps the values it was
	 * loaded with.
	 */
	@Override
	public boolean isChanged(DataObject object) {
		return false;
	}

	@Override
	public void update(DataObject object) {
	}

	public String getTekstID() {
		return tekstID;
	}

	public String getSprak() {
		return sprak;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Language))
			return false;
		Language that = (Language) o;
		// Two instances are equal when tekst_id and sprak both match, nulls included. hashCode
		// uses the same two fields.
		return equals(tekstID, that.tekstID) && equals(sprak, that.sprak);
	}

	private static boolean equals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		return (tekstID == null ? 0 : tekstID.hashCode()) * 31 + (sprak == null ? 0 : sprak.hashCode());
	}

	@Override
	public String toString() {
		return tekstID;
	}
}
