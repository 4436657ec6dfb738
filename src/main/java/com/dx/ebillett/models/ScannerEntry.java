/*
 * Holds one scan row, read by column position (ticket id, id, used flag), and prints it as a
 * single formatted line.
 */
package com.dx.ebillett.models;

import com.dx.common.TextUtil;
import com.dx.db.DataObject;

import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ScannerEntry extends DataObject {
	private long ticket_id, id;
	
	private boolean used;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		// Positional reads require the query to select these three columns in exactly this order.
		this.ticket_id = result.getLong(1);
		this.id = result.getLong(2);
		this.used = result.getBoolean(3);
	}
	
	@Override
	public boolean isChanged(DataObject object) {
		return false;
	}
	
	@Override
	public void update(DataObject object) {
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		
		ScannerEntry that = (ScannerEntry) o;
		
		// Only ticket_id is compared, so all entries whose ticket_id is 0 are equal whatever their
		// id.
		if (this.ticket_id != that.ticket_id)
			return false;
		
		return true;
	}
	
	public String getID() {
		// Falls back to id when ticket_id is 0, then formats it through TextUtil.format with '0'
		// and 9.
		return com.dx.common.TextUtil.format((this.ticket_id == 0) ? this.id : this.ticket_id, '0', 9);
	}
	
	@Override
	public int hashCode() {
		return (int) (this.ticket_id ^ (this.ticket_id >>> 32));
	}

	public void println(PrintStream output) {
		// The used flag becomes 1 or 0 before it is formatted after the id.
		output.println(TextUtil.format((this.ticket_id == 0) ? this.id : this.ticket_id, '0', 9) + TextUtil.format(this.used ? 1L : 0L, ' ', 12));
	}
}
