/*
 * Builds and draws a seat map from replies to remote function calls. The constructor sends one
 * request whose reply gives a `ref`, then a second request with that `ref` whose reply holds
 * per-row strings, start columns and seat counts. From these it makes one `SeatGroup` per row,
 * places each `Seat` on a 15-pixel grid and maps every seat id to a status decoded from the row
 * string. It then sends a third request carrying the same `ref` with `cause=CANCEL`. `paint` draws
 * every seat through `SeatRenderer` using those statuses, and `main` shows the component in a
 * 640×480 frame.
 */
package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.ebillett.DXRemote;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.net.RemoteHttpProxy;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;

public class TestDXSalModel extends JComponent {

	/**
	 * Row order for painting; `dataModel` is keyed by these same `SeatGroup` objects.
	 */
	private ArrayList<SeatGroup> rows = new ArrayList<SeatGroup>();
	private HashMap<SeatGroup, List<Seat>> dataModel = new HashMap<SeatGroup, List<Seat>>();
	/**
	 * Status per seat id, read by `paint` for each seat.
	 */
	private HashMap<Long, SeatStatus> statuses = new HashMap<Long, SeatStatus>();
	
	
	private SeatRenderer renderer = new SeatRenderer();
	
	
	public TestDXSalModel() throws Exception {
		
		setOpaque(true);
		setBackground(Color.white);
		
		DXRemote dxRemote = RemoteHttpProxy.getInstance(DXRemote.class);
		
		// The session id is the MD5 of the current time in milliseconds, so each run uses a new
		// one.
		String session_id =  TextUtil.md5(String.valueOf(System.currentTimeMillis()).getBytes());
		int function_id = 1;
		int arrNr = 85;
		int dbNr = 0;
	    String utref = String.format("%08d", 112342);

		
		Properties properties=dxRemote.callDxFunction(99L, 
				String.format("f01%s%08db%03d%02d%04d&arrnr=%d",session_id, dbNr, function_id, 2, arrNr, 19050), true);

		// The `ref` from the first reply links the following `f04` and `f99` requests.
		String ref = properties.getProperty("ref");
		Properties f04 = dxRemote.callDxFunction(99L, String.format("f04%s%s&ref=%s",session_id, utref, ref), true);
		

		
		Integer rowCount = getRowCount(f04);
	    
		
		for (int i = 0; i < rowCount; i++){
			String sSeatRow = f04.getProperty(String.format("rad[%d]",i));
			
			System.out.println(sSeatRow);
			
			
			SeatGroup row = new SeatGroup(i, String.format("Rad %d", i + 1), 1,  1);
			rows.add(row);
			
			// The start column times 15 gives the first seat's x; with `stkol` 3, seat j sits at x
			// = 45 + 15·j, and row i at y = 10 + 15·i.
			int sketknol = 15 * Integer.valueOf(f04.getProperty(String.format("stkol[%d]",i)));
			int astr = Integer.valueOf(f04.getProperty(String.format("astr[%d]",i)));
			ArrayList<Seat> seats = new ArrayList<Seat>(); 
			
			for (int j=0; j < astr; j++){
			  // The id joins the row index with the seat index padded to four digits: row 2, seat
			  // 7 gives 20007, and row 0, seat 5 gives 5.
			  long id = Long.valueOf(String.format("%d%04d", i,j)); 	
			  Seat s = new Seat(id, sketknol  + j * 15, 10 + i * 15 , 0.0);


			  // The j-th character of the row string gives the seat's status, so the string must
			  // be at least `astr` characters long.
			  statuses.put(id, getStatus(sSeatRow.charAt(j)));
			  
			  seats.add(s);
			  
			}
			
		   dataModel.put(row, seats);
		}
 
		
		  // Sent with `cause=CANCEL` once the grid has been built, reusing the same session,
		  // `utref` and `ref`.
		  properties=dxRemote.callDxFunction(99L, 
				  String.format("f99%s%s&ref=%s&cause=CANCEL", session_id, utref, ref),false);
		
	}
	
	/**
	 * Maps a row-string character to a status; any character not listed counts as available.
	 */
	private SeatStatus getStatus(char c) {
		switch (c) {
		case 'v':
			return SeatStatus.UNDER_SALE;
		case 'R':
			return SeatStatus.RESERVED;
		case 'e':
			return SeatStatus.LOCKED;
		case '*':
			return SeatStatus.SOLD;
		default:
			return SeatStatus.AVAILABLE;
		}
		
	}

	/**
	 * Clears the component to white, then draws each row's seats in row order.
	 */
	public void paint(Graphics g){
		
		super.paint(g);
		g.setColor(Color.WHITE);
		Rectangle r = getBounds();
		g.fillRect(0,0,r.width, r.height);
		
		for (int i = 0; i < rows.size(); i++){
			SeatGroup row = rows.get(i);
			List<Seat> seats = dataModel.get(row);
			for (int j = 0; j < seats.size(); j++){
				Seat seat = seats.get(j);
				renderer.paint((Graphics2D)g, seat, statuses.get(seat.getId()));
				
			}
			
		}
	}

	/**
	 * Counts consecutive `rad[i]` keys from 0 and stops at the first gap, so `rad[0]`..`rad[11]`
	 * gives 12; the count is capped at 100.
	 */
	private int getRowCount(Properties props){
		
		for (int i =0; i < 100; i++){
			if (props.get(String.format("rad[%d]",i)) == null)
				return i;
			
			}
		
		return 100;
		
	}
	
	public static void main(String[] args) throws Exception {

		TestDXSalModel sm = new TestDXSalModel();
		
		GuiUtil.createFrame(sm ,640,480);
		
		
		
	}
}
