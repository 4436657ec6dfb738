/*
 * Represents one sale row in eb_transaksjoner, created with an amount and optionally linked to an
 * earlier transaction through ref_id. Loading turns a null ref_id into -1 and tolerates result
 * sets that lack the annullert column. The object never reports itself as changed, update is a
 * no-op, and identity rests on the ID alone.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.CashRegisterManager;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class SaleTransaction extends DataObject {
	private long ID, refID;
	
	private Date timestamp;
	private String user;
	private double amount, annulled;
	
	private Purchase purchase;
	
	@Override
	protected void loadData(ResultSet result) throws SQLException {
		this.ID = result.getLong("id");
		this.timestamp = result.getTimestamp("tidspunkt");
		this.user = result.getString("bruker");
		this.amount = result.getDouble("totalt");
		// getLong would return 0 for SQL NULL, so this null check is what lets -1 mean "no
		// reference".
		this.refID = result.getObject("ref_id") != null ? result.getLong("ref_id") : -1;
		try {
			// When the column is missing, the field keeps its prior value, which is 0.0 for a
			// fresh object.
			this.annulled = result.getDouble("annullert");
		} catch (SQLException sqlException) {
			// Ignore error: The current resultset doesn't have an 'annullert' column
		}
	}

	@Override
	public boolean isChanged(DataObject object) {
		return false;
	}

	@Override
	public void update(DataObject object) {}
	
	@Override
	public void create(Object ... args) throws DatabaseException {
		this.amount = (Double) args[0];
		if (args.length > 2) { // Relating the transaction to another transaction
			Long refID = ((SaleTransaction) args[1]).getID();
			this.ID = Database.execute("insert into eb_transaksjoner (tidspunkt, p_id, totalt, ref_id, user_id) values (now(), ?, ?, ?, 0)", args[2], args[0], refID);
		} else {
			// One argument inserts a null ref_id, and two arguments link to args[1]. User, partner
			// and register number come from the Connection and CashRegisterManager singletons,
			// which must be set up before this runs.
			Long refID = (args.length == 2) ? ((SaleTransaction) args[1]).getID() : null;
			this.ID = Database.execute("insert into eb_transaksjoner (tidspunkt, bruker, user_id, p_id, kasse_nr, totalt, ref_id) values (now(), ?, ?, ?, ?, ?, ?)", Connection.getInstance().getAccessToken().getUsername(), Connection.getInstance().getAccessToken().getUserID(), Connection.getInstance().getPartner().getPartnerID(), CashRegisterManager.getInstance().getCashRegisterNumber(), args[0], refID);
		}
	}

	@Override
	public void delete() throws DatabaseException {
		Database.execute("delete from eb_transaksjoner where id = ?", this.ID);
	}
	
	public long getID() {
		return ID;
	}
	
	public long getRefID() {
		return refID;
	}
	
	public Date getTimestamp() {
		return timestamp;
	}
	
	public String getUser() {
		return user;
	}
	
	public double getAmount() {
		return amount;
	}
	
	public double getAnnulled() {
		return annulled;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		SaleTransaction that = (SaleTransaction) o;

		if (ID != that.ID)
			return false;

		return true;
	}
	@Override
	public int hashCode() {
		return (int) (ID ^ (ID >>> 32));
	}
	
	public void setPurchase(Purchase purchase) {
		this.purchase = purchase;
	}
	
	public Purchase getPurchase() {
		return purchase;
	}
}
