package com.dx.ebillett.seats.db;

import com.dx.common.ThreadLocalMap;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.AccessToken;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatLog;
import com.dx.ebillett.models.SoldSeat;
import com.dx.ebillett.seats.SeatStatus;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that change seat status in sete_salg and record the changes in the seat log.
 */
public class SeatTransaction
{
	/**
	 * Locks the seats (marks them as unavailable)
	 * @param seats list of seats
	 * @param showID show id
	 * @param description the new status
	 * @param toIgnore is a list of seats to be ignored when locking seats (in addition to null/0-length)
	 * @return true when locking successful (except ignored), false otherwise)
	 */
	public static boolean lockSeats(List<Seat> seats, long showID, SeatStatus description, List<Seat> toIgnore)
	throws SQLException, DatabaseException
	{
		// Plain locking only succeeds when every seat is currently AVAILABLE.
		return lockSeats(seats, showID, description, toIgnore, SeatStatus.AVAILABLE);
	}
	
	public static void unlockSeats(List<Seat> seats, long showID, List<Seat> toIgnore, boolean prelocked) 
	throws SQLException, DatabaseException
	{
		// Null or empty input, or nothing left after removing ignored seats, returns without
		// touching the database.
		if(seats == null || seats.size() < 1) return;
		if(toIgnore != null && toIgnore.size() > 0)
		{
			// Copies before removing so the caller's list is left unchanged.
			seats = new ArrayList<Seat>(seats);
			seats.removeAll(toIgnore);
		}
		if(seats.size() < 1)
			return;
		
		Connection con = null;
		Statement stmt = null;
		
		try
		{
			con = Database.obtainConnection();
			con.setAutoCommit(false);
			stmt = con.createStatement();
			
			// Builds the shared WHERE clause from the show id and a comma-separated list of seat
			// ids, e.g. seats 4, 7 give " show_id = 9 and sete_id in (4,7)".
			StringBuffer selection = new StringBuffer(" show_id = ").append(showID).append(" and sete_id in (");
			
			for(int i=0;i<seats.size();i++)
			{
				Seat seat = seats.get(i);
				selection.append(seat.getId());
				if(i<seats.size()-1)
					selection.append(",");
			}
			selection.append(")");
			
			con.setSavepoint();

			stmt.execute("update sete_salg set status = "+SoldSeat.mapStatus(SeatStatus.AVAILABLE)
					+" where " + selection.toString());

			// If not pre-locked, add to unlock-log
			if(!prelocked)
			{
				for(int i=0;i<seats.size();i++)
				{
					Seat seat = seats.get(i);
						
					DataObject.create(SeatLog.class, new Object[] {
							showID, seat.getId(), SeatStatus.AVAILABLE, getUsername()
					});
				}
			}
			
			con.commit();
		}
		finally
		{
			if(con != null)
			{
				// Restores auto-commit and releases the statement even when the update throws.
				resetConnection(con, stmt);
			}
		}
	}
	
	/**
	 * Prefers the connection's stored token and falls back to the thread-local one; returns null
	 * when neither exists.
	 */
	private static String getUsername()
	{
		AccessToken at;

		// 1. Look for stored access token
		at = com.dx.ebillett.connection.Connection.getInstance().getAccessToken();
		if(at != null)
			return at.getUsername();

		// 2. Look in threadlocal
		at = (AccessToken)ThreadLocalMap.get(AccessToken.class);
		if(at != null)
			return at.getUsername();

		// 3. Give up
		return null;
	}
	
	/**
	 * Sets all non-ignored seats to description only if none is outside expectedOldStates; returns
	 * false without changing status otherwise. Empty input counts as success.
	 */
	public static boolean lockSeats(List<Seat> seats, long showID, SeatStatus description, List<Seat> toIgnore, SeatStatus... expectedOldStates) throws SQLException, DatabaseException
	{
		if(seats == null || seats.size() < 1) return true;
		if(toIgnore != null && toIgnore.size() > 0)
		{
			seats = new ArrayList<Seat>(seats);
			seats.removeAll(toIgnore);
		}
		if(seats.size() < 1)
			return true;
		
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		ResultSet verifyLock = null;
		
		try
		{
			con = Database.obtainConnection();
			con.setAutoCommit(false);
			stmt = con.createStatement();
			
			StringBuffer selection = new StringBuffer(" show_id = ").append(showID).append(" and sete_id in (");
			
			for(int i=0;i<seats.size();i++)
			{
				Seat seat = seats.get(i);
				selection.append(seat.getId());
				if(i<seats.size()-1)
					selection.append(",");
			}
			selection.append(")");
			
			con.setSavepoint();
			StringBuffer expectedStates = new StringBuffer("(");
			for(int i=0;i<expectedOldStates.length;i++)
			{
				expectedStates.append(SoldSeat.mapStatus(expectedOldStates[i]));
				if(i<expectedOldStates.length-1)
					expectedStates.append(",");
			}
			expectedStates.append(")");

			// Touch the selected rows, then count those not in an expected old state
			stmt.execute("update sete_salg set flag=flag+1 where  " + selection.toString());
			rs = stmt.executeQuery("select count(*) from sete_salg where status not in " + expectedStates.toString() 
					+ " and " + selection.toString());
			rs.next();
			
			// A count of zero means every selected seat is in one of the expected states.
			if(rs.getInt(1) == 0)
			{
				// Indexes expectedOldStates[0], so at least one expected state must be passed.
				if(description == SeatStatus.LOCKED && expectedOldStates[0] != SeatStatus.SOLD)
				{
					// Verify that the latest log entry of every seat is AVAILABLE
					
					long lastSeatID = -1;
					
					// Rows are ordered by seat and newest log id first, so the first row per seat
					// is its latest log entry.
					verifyLock = Database.query("select sete_id, status from sete_log where " + selection.toString() + " order by sete_id, id desc");
					
					while(verifyLock.next())
					{
						long seatID = verifyLock.getLong(1);
						
						if(seatID != lastSeatID)
						{
							lastSeatID = seatID;
							int status = verifyLock.getInt(2);
							
							if(status != SoldSeat.mapStatus(SeatStatus.AVAILABLE))
							{
								// Returns before the status update, so no seat changes; the
								// finally block still resets the connection.
								return false;
							}
						}
					}
					
					Database.release(verifyLock);
					verifyLock = null;
				}
				
				stmt.execute("update sete_salg set status = "+SoldSeat.mapStatus(description)
						+", time = now() where " + selection.toString());
				
				//Commit to release seats, before adding to the log
				con.commit();
				
				switch(description)
				{
					case AVAILABLE:
					case REMOVED:
					case RESERVED:
					case SOLD:
						for(int i=0;i<seats.size();i++)
						{
							Seat seat = seats.get(i);
								
							DataObject.create(SeatLog.class, new Object[] {
									showID, seat.getId(), description, getUsername()
							});
						}
						break;
						
					// A lock from a non-SOLD state writes no log entry; a lock from SOLD is logged
					// as AVAILABLE.
					case LOCKED:
						//Log seats locked from SOLD as available
						if(expectedOldStates != null && expectedOldStates.length > 0 && expectedOldStates[0] == SeatStatus.SOLD)
						{
							for(int i=0;i<seats.size();i++)
							{
								Seat seat = seats.get(i);
									
								DataObject.create(SeatLog.class, new Object[] {
										showID, seat.getId(), SeatStatus.AVAILABLE, getUsername()
								});
							}
						}
						break;
				}
				
				return true;
			}
			else
			{
				// Undoes the flag increments when any seat is in an unexpected state.
				con.rollback();
				return false;
			}
		}
		finally
		{
			Database.release(verifyLock);
			if(stmt != null)
			{
				try
				{
					// Closing the statement also closes its result set.
					stmt.close();
				}
				catch(SQLException sqle)
				{
				}
			}
			if(con != null)
			{
				resetConnection(con, rs);
			}
		}
	}
	
	private static void resetConnection(Connection con, Statement s)
	{
		try
		{
			con.setAutoCommit(true);
			if(s != null)
				Database.release(s);
		}
		catch(SQLException sqle)
		{
			//For the recycler in case con is closed.
			Database.destroy(con);
		}
	}
	
	private static void resetConnection(Connection con, ResultSet rs)
	{
		try
		{
			con.setAutoCommit(true);
			// The connection is handed back whether or not a result set was opened.
			Database.releaseConnection(con);
		}
		catch(SQLException sqle)
		{
			//For the recycler in case con is closed.
			Database.destroy(con);
		}
	}
	
	public static void main(String args[]) throws DatabaseException, SQLException
	{
	}
	
}
