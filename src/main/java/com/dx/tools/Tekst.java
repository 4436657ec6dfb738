package com.dx.tools;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * One row of table tekst: a text in one language; shown by its id.
 */
public class Tekst extends DataObject {
	private String id;
	private String sprak;
	private long partnerID;
	private String text;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getString("tekst_id");
		sprak = result.getString("sprak");
		partnerID = result.getLong("partner_id");
		text = result.getString("tekst");
	}

	@Override
	public boolean isChanged(DataObject object) {
		Tekst that = (Tekst) object;
		// Only the text decides a change. Id, language and partner are ignored, and two null texts
		// count as unchanged.
		return text == null ? that.text != null : !text.equals(that.text);
	}

	@Override
	public void update(DataObject object) {
		text = ((Tekst) object).text;
	}

	public String getId() {
		return id;
	}

	public String getSprak() {
		return sprak;
	}

	public long getPartnerID() {
		return partnerID;
	}

	public String getText() {
		return text;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Tekst))
			return false;
		Tekst that = (Tekst) o;
		// String.valueOf lets a null id or language be compared without throwing.
		return partnerID == that.partnerID && String.valueOf(id).equals(String.valueOf(that.id)) && String.valueOf(sprak).equals(String.valueOf(that.sprak));
	}

	@Override
	public int hashCode() {
		// partnerID is left out of the hash. Equal objects still hash alike because equals also
		// requires id and sprak to match.
		return String.valueOf(id).hashCode() * 31 + String.valueOf(sprak).hashCode();
	}

	@Override
	public String toString() {
		return id;
	}
}
