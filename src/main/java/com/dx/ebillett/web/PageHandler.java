/*
 * Servlet that answers GET requests for seat-map images, HTML image maps, seat locking, unlocking,
 * releasing and selling, automatic seat picking, and ticket check-in and verification, choosing
 * the handler by the "action" parameter. Seat ids move between client and server as
 * comma-separated strings in the "seat" and "prevlock" parameters, which DataLoader.loadSeats
 * turns back into Seat lists. A successful lock returns the new id list, which the client sends
 * back as "prevlock" on its next call. Every reply sets status 200 even on failure: seat handlers
 * put success and message in an XmlResponse, and dispatch errors become a small HTML page.
 */
package com.dx.ebillett.web;

import com.dx.common.ExceptionHandler;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.SoldSeat;
import com.dx.ebillett.seats.SeatStatus;
import com.dx.ebillett.seats.SelectionPolicy;
import com.dx.ebillett.seats.db.SeatTransaction;
import com.dx.ebillett.seattool.ImageEntry;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.velocity.app.Velocity;

public class PageHandler extends HttpServlet {
	private String		templateString;
	/**
	 * One SectionImage is held per servlet instance, so every request shares it; it draws the
	 * overlay, overview and icon PNGs and writes the overview map.
	 */
	private SectionImage sectionImage = new SectionImage();
	
	@Override
	public void init () throws ServletException {
		try{
			Velocity.init();
		}		
	    catch(Exception e) { 
	    	throw new ServletException("Kunne ikke initiere Velocity", e);
	    }
	}
	@Override
	protected void doGet (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try{
			String action = request.getParameter("action");
			// A missing action is reported through the same HTML error page as an exception, still
			// with status 200.
			if(action == null)
				handleError(request, response, new Exception("Mangler action"));
			else if(action.equals("overlay")){
				//Validate current user
				validateRequest(request);
				BufferedImage image = sectionImage.createOverlay(request);
				
				response.setContentType("image/png");
				ImageIO.write(image, "png", response.getOutputStream());
				response.setStatus(HttpServletResponse.SC_OK);
			}
			else if(action.equals("overview")){
				//Validate current user
				validateRequest(request);
				BufferedImage image = sectionImage.createOverview(request);				
				response.setContentType("image/png");
				ImageIO.write(image, "png", response.getOutputStream());
				response.setStatus(HttpServletResponse.SC_OK);
			}
			else if(action.equals("lock")){
				//Validate current user
				validateRequest(request);
				lockSeats(request, response);		
			}
			else if(action.equals("unlock")){
				//Validate current user
				validateRequest(request);
				unlockSeats(request, response, true);
			} else if (action.equals("release")) {
				//Validate current user
				validateRequest(request);
				unlockSeats(request, response, false);	
			} else if(action.equals("sell")) {
				//Validate current user
				validateRequest(request);
				sellSeats(request, response);	
			} 
			else if(action.equals("stolplanmap")) {
				//Validate current user
				validateRequest(request);
				generateMap(request, response);
			}
			else if(action.equals("overviewmap")) {
				//Validate current user
				validateRequest(request);				
				sectionImage.generateOverviewMap(request, response);
			}
			else if(action.equals("seaticon")) {
				//Validate current user
				validateRequest(request);
				
				BufferedImage image = sectionImage.createImageIcon(request);
				response.setContentType("image/png");
				response.setStatus(HttpServletResponse.SC_OK);
				
				ImageIO.write(image, "png", response.getOutputStream());			
			}
			else if(action.equals("trylock")) {
				//Validate current user
				validateRequest(request);
				tryLock(request, response);
			}
			else if(action.equals("checkin")) {
				// TicketChecker builds the reply text; this servlet only prints it as a line.
				String result = TicketChecker.checkin(request);
				response.getWriter().println(result);
				response.setStatus(HttpServletResponse.SC_OK);				
			}
			else if(action.equals("verify")) {
				String result = TicketChecker.verify(request);
				response.getWriter().println(result);
				response.setStatus(HttpServletResponse.SC_OK);				
			}
		}//try
		catch (Exception e){
			handleError(request, response, e);
		}

	}
	/**
	 * Sells the seats in "seat" by asking SeatTransaction.lockSeats to move them to SOLD, passing
	 * LOCKED as the extra last argument. A false result gives a failure reply asking the user to
	 * try again, and nothing is sold through this handler.
	 */
	private void sellSeats (HttpServletRequest request, HttpServletResponse response) throws IOException {
		try{
			//Find seats		
			String strSeatID = request.getParameter("seat");
			String strShowID = request.getParameter("showid");			
			
			if(strShowID == null)
				throw new ServletException("Fant ikke showid");
			
			// A non-numeric showid throws NumberFormatException here; the catch below returns its
			// message in the XML reply.
			Long showID = Long.valueOf(strShowID);
			
			List<Seat> lockedSeats = DataLoader.loadSeats(strSeatID);
			
			//			Mark locked seats as sold
			if(SeatTransaction.lockSeats(lockedSeats, showID.longValue(), SeatStatus.SOLD, null, SeatStatus.LOCKED) == true){
				response.setContentType("text/xml");							
				response.getWriter().append(new XmlResponse(true, "Good to go").serialize());
				response.setStatus(HttpServletResponse.SC_OK);				
			}
			else {
				response.setContentType("text/xml");
				response.getWriter().append(new XmlResponse(false, "Setene kunne ikke låses, vennligst prøv igjen.").serialize());
				response.setStatus(HttpServletResponse.SC_OK);
			}
		}//try
		catch(Exception e){
			response.setContentType("text/xml");
			response.getWriter().append(new XmlResponse(false, e.getMessage()).serialize());
			response.setStatus(HttpServletResponse.SC_OK);
		}
	}
	/**
	 * Writes one HTML map named "seatmap<sectionId>" per section of the show. Each seat gets a
	 * clickable rectangle that calls loadOverlay(sectionId, seatId). Seat statuses are read once
	 * for the whole show from sete_salg and keyed by seat id, so the per-section loop only looks
	 * them up.
	 */
	private void generateMap (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, DatabaseException {
		StringBuffer	buf = new StringBuffer();
		String strSectionID = request.getParameter("sectionid");
		if(strSectionID == null)
			throw new ServletException("Fant ikke seksjonsid");
		
		String strShowID = request.getParameter("showid");
		if(strShowID == null)
			throw new ServletException("Fant ikke showid");
		
		Long showID = Long.valueOf(strShowID);

		// A seat with no row in sete_salg gets no entry, so the lookup below yields null and the
		// seat still gets an area.
		HashMap<Long, SeatStatus> seatStatuses = new HashMap<Long, SeatStatus>();
		List<Section> 		sections = DataLoader.loadSections(showID);
		List<SoldSeat> soldSeats = DataObject.load(SoldSeat.class, "select * from sete_salg where show_id = ?", showID);
		for(int i = 0; i < soldSeats.size(); i++) {
			SoldSeat soldSeat = soldSeats.get(i);
			seatStatuses.put(soldSeat.getSeatID(), soldSeat.getMappedStatus());
		}	
		for(int i = 0; i < sections.size(); i++) {
			Section section = sections.get(i);
			buf.append(String.format("<map name=\"seatmap%d\" id=\"seatmap%d\">", section.getId(), section.getId()));
			List<Seat> seats = DataLoader.loadSeats(section);
			List<ImageEntry> images = DataObject.load(ImageEntry.class, "select * from sete_grafikk where section_id = ?", section.getId());
			//Calculate size and scaling
			Dimension sectionBounds = SectionImage.getSectionBounds(seats, images);
											
			// Centres the section in a 590 x 348 drawing area. A width of 400 gives offsetX (590 -
			// 400) / 2 = 95; a width of 700 gives a negative value, clamped to 0.
			int offsetX = Math.max((590 - sectionBounds.width) / 2, 0);
			int offsetY = Math.max((348 - sectionBounds.height) / 2, 0);
			double scale = 1.0f;
			// Scaling only happens when a side overflows, and then the smaller ratio wins, with 20
			// added as margin. Bounds of 1000 x 300 give 590 / 1020 ≈ 0.578 against 348 / 320 ≈
			// 1.09, so scale is 0.578 and the section shrinks uniformly.
			if(sectionBounds.width > 590 || sectionBounds.height > 348) {
				double resizeWidth = sectionBounds.width == 0 ? 1f : ((double)590) / ((double)(sectionBounds.width + 20));
				double resizeHeight = sectionBounds.height == 0 ? 1f : ((double)348) / ((double)(sectionBounds.height + 20));
				if(resizeHeight < resizeWidth)
					scale = resizeHeight;
				else scale = resizeWidth;
			}					
			//Add a clickable area for each seat that is not removed
			for(int j = 0; j < seats.size(); j++) {
				Seat seat = seats.get(j);
				SeatStatus status = seatStatuses.get(seat.getId());
				// Only REMOVED seats lose their area; sold, locked and unknown statuses stay
				// clickable.
				if(status != SeatStatus.REMOVED)
					buf.append(String.format("<area shape=\"rect\" coords=\"%s\" onclick=\"loadOverlay(%d, %d)\">\n",  createSeatRect(seat, offsetX, offsetY, scale), section.getId(), seat.getId()));
			}
			buf.append("</map>");
		}//For each section

		response.setContentType("text/plain");							
		response.getWriter().println(buf.toString());
		response.setStatus(HttpServletResponse.SC_OK);
	}
	/**
	 * Shared by "unlock" (wasLocked true) and "release" (wasLocked false); the flag goes to
	 * SeatTransaction.unlockSeats unchanged. A missing or blank prevlock still answers OK without
	 * touching any seat.
	 */
	private void unlockSeats (HttpServletRequest request, HttpServletResponse response, boolean wasLocked) throws ServletException, IOException {
		try{
			String strShowID = request.getParameter("showid");
			if(strShowID == null)
				throw new ServletException("Fant ikke showid");
			
			Long showID = Long.valueOf(strShowID);
			
			//			Find locked seats
			String prevlock = request.getParameter("prevlock");
			if(prevlock != null && prevlock.trim().length() > 0){
				List<Seat> toUnlock = DataLoader.loadSeats(prevlock);
				SeatTransaction.unlockSeats(toUnlock, showID, null, wasLocked);				
			}						
			response.setContentType("text/xml");							
			response.getWriter().append(new XmlResponse(true, "OK").serialize());
			response.setStatus(HttpServletResponse.SC_OK);
		}//try
		catch(Exception e){
			response.setContentType("text/xml");
			response.getWriter().append(new XmlResponse(false, e.getMessage()).serialize());
			response.setStatus(HttpServletResponse.SC_OK);
		}
		
	}
	/**
	 * Groups the seats by SeatGroup in a HashMap, so this depends on SeatGroup's equals and
	 * hashCode. It then writes "<group name> <description> <numbers>" per group, with groups
	 * joined by ", ". Two seats numbered 5 and 6 in one group give "<name> <description> 5,6".
	 * Group order follows HashMap iteration, seat order within a group follows the input list, and
	 * an empty list gives "".
	 */
	private String getDescription (List<Seat> seats) throws DatabaseException {
		HashMap<SeatGroup, List<Seat>> map = new HashMap<SeatGroup, List<Seat>>();
		for(int i = 0; i < seats.size(); i++) {
			Seat seat = seats.get(i);
			SeatGroup group = DataLoader.loadGroup(seat);
			List<Seat> mapSeats = map.get(group);
			if(mapSeats == null) {
				mapSeats = new ArrayList<Seat>();
				map.put(group, mapSeats);
			}
			
			mapSeats.add(seat);	
		}
		//Describe the seats group by group
		StringBuffer	buf = new StringBuffer();
		
		Set<SeatGroup> groups = map.keySet();
		Iterator<SeatGroup> seatGroupIterator = groups.iterator();
		while(seatGroupIterator.hasNext()) {
			SeatGroup group = seatGroupIterator.next();
			List<Seat> groupSeats = map.get(group);
			// The description word comes from the first seat of the group only.
			buf.append(String.format("%s %s ", group.getName(), groupSeats.get(0).getDescription()));
			for(int i = 0; i < groupSeats.size(); i++) {
				Seat seat = groupSeats.get(i);
				buf.append(seat.getNumber());
				if(i < groupSeats.size() - 1)
					buf.append(",");
			}
			if(seatGroupIterator.hasNext())
				buf.append(", ");
		}		
		return buf.toString();		
	}
	 /**
	  * Picks seats for the user automatically. Sections are tried in load order and groups within
	  * each section in order. The section's SelectionPolicy proposes antall seats, and the first
	  * proposal that locks wins. The reply carries a readable summary and the comma-separated ids
	  * of the locked seats.
	  */
	 private void tryLock (HttpServletRequest request, HttpServletResponse response) throws IOException {
		try{
			//Find antall
			String strAntall = request.getParameter("antall");
			if(strAntall == null)
				throw new ServletException("Fant ikke antall");
			// A blank count gets a user-facing prompt, while a missing parameter gets a plain
			// error message.
			if(strAntall.trim().length() == 0)
				throw new Exception("Velg antall");
			
			int antall = 0;
			try {antall = Integer.valueOf(strAntall);} 
			catch(NumberFormatException e) {
				throw new Exception("Antall må være et tall");
			}
			
			//Find showid
			String strShowID = request.getParameter("showid");
			
			if(strShowID == null)
				throw new ServletException("Fant ikke showid");
			
			Long showID = Long.valueOf(strShowID);
			
			//			Load it
			Show show = DataLoader.loadShow(showID);
			if(show == null)
				throw new ServletException("Ugyldig forestilling");
			
			// When the show or hall uses free selection, no seats are locked here; the reply only
			// tells the user to click seats, and its last flag is false.
			if(isFreeSelection(show) == true){
				response.setContentType("text/xml");
				response.getWriter().append(new XmlResponse(true, "Klikk på de setene du ønsker å sitte på.", "", false).serialize());
				response.setStatus(HttpServletResponse.SC_OK);
				return;
			}
			//			Find best seats
			boolean couldSelect = false;
			List<Section> sections = DataLoader.loadSections(show);
			for(int y = 0 ; y < sections.size() && couldSelect == false; y++) {
				Section section = sections.get(y);
				// The policy class is named by the section and built by reflection, so it needs a
				// public no-argument constructor. Lookup or instantiation errors land in the outer
				// catch.
				SelectionPolicy selectionPolicy = (SelectionPolicy)Class.forName(section.getSelectionPolicy()).newInstance();
				// Collects seats whose lock was refused within this section, so the policy can
				// skip them when the same group is asked again.
				ArrayList<Seat> ignore = new ArrayList<Seat>();
				List<SeatGroup> groups = DataLoader.loadGroups(section);
				for(int i = 0 ; i < groups.size() && couldSelect == false; i++) {
					SeatGroup group = groups.get(i);
					List<Seat> selected = selectionPolicy.tryToSelect(show, antall, group, 0, null, ignore, false);
					
					if(selected != null && selected.size() > 0){
						// Only a true result from lockSeats counts as success; false sends the
						// proposal to the ignore list.
						if(SeatTransaction.lockSeats(selected, show.getShowID().longValue(), SeatStatus.LOCKED, null) == true){
							couldSelect = true;							
							//Build the list of locked seat ids								
							StringBuffer buf = new StringBuffer();
							for(int x = 0; x < selected.size(); x++){
								Seat lockedSeat = selected.get(x);
								buf.append(lockedSeat.getId());
								if(x < selected.size() - 1)
									buf.append(",");
							}
							
							//								Find number range
							String result = buf.toString();
							// -1 marks "not set yet". Locked numbers 7, 5, 6 give lowest 5 and
							// highest 7, shown as "5-7"; a single seat 5 shows as "5". The range
							// does not check that the numbers in between were locked.
							int lowest = -1;
							int highest = -1;
							String description = "Sete";
							for(int x = 0; x < selected.size(); x++){
								Seat lockedSeat = selected.get(x);
								// Ends as the last non-null seat description in the list, or
								// "Sete" if all are null.
								description = lockedSeat.getDescription() != null ? lockedSeat.getDescription() : description;								
								if(lowest < 0 || lockedSeat.getNumber() < lowest)
									lowest = lockedSeat.getNumber();
								if(highest < 0 || lockedSeat.getNumber() > highest)
									highest = lockedSeat.getNumber();
							}							
							
							String sectionDescription = "";
							SalVersjon sal = DataLoader.loadSalVersjon(show);
							// The section name is prefixed only when the hall version has more
							// than one section.
							if(DataLoader.hasMultipleSections(sal) == true) {
								sectionDescription = section.getDescription() + ", ";								
							}
							
							String message;
							if(group != null)
								message = sectionDescription + group.getName() + ", " + description + " " + (lowest != highest ? (lowest + "-" + highest) : lowest);
							else
								message = sectionDescription + "Sete " + (lowest != highest ? (lowest + "-" + highest) : lowest);
							
							response.getWriter().append(new XmlResponse(true, message, result).serialize());
							response.setStatus(HttpServletResponse.SC_OK);
							return;
						}else{
							//Ignore this seat.. try again
							ignore.addAll(selected);							
							// Decrementing i makes the loop ask the same group again, now with the
							// refused seats in the ignore list. It moves on only when the policy
							// returns nothing or a lock succeeds.
							i--;
						}
					}
				}//For each seat groups
			}//For each section 
			
			// Reached when no section or group produced a lockable set of seats.
			if(couldSelect == false){
				response.getWriter().append(new XmlResponse(false, "Kunne ikke velge seter").serialize());
				response.setStatus(HttpServletResponse.SC_OK);
				return;
			}			
			response.setContentType("text/xml");
			response.getWriter().append(new XmlResponse(false, "Kunne ikke finne ledig sete").serialize());
			response.setStatus(HttpServletResponse.SC_OK);
		}//try
		catch(Exception e){
			// Only this handler passes the exception to ExceptionHandler before replying.
			ExceptionHandler.handle(e);
			response.setContentType("text/xml");
			response.getWriter().append(new XmlResponse(false, e.getMessage()).serialize());
			response.setStatus(HttpServletResponse.SC_OK);
		}

	 }
	/**
	 * Handles a click on a seat in one of two modes. In free selection each click toggles one
	 * seat, and the client's growing list is kept in prevlock, capped at antall. Otherwise the
	 * clicked seat starts a run of antall seats chosen by tryToSelect; that run is locked and the
	 * client's previous seats are then released.
	 */
	private void lockSeats (HttpServletRequest request, HttpServletResponse response) throws ServletException, SQLException, DatabaseException, IOException {
		try{
			//Find seats		
			String strSeatID = request.getParameter("seat");
			
			//Find antall
			String strAntall = request.getParameter("antall");
			if(strAntall == null)
				throw new ServletException("Fant ikke antall");
			
			if(strAntall.trim().length() == 0)
				throw new Exception("Velg antall");
			
			int antall = 0;
			try {antall = Integer.valueOf(strAntall);} 
			catch(NumberFormatException e) {
				throw new Exception("Antall må være et tall");
			}

			//			Find showid
			String strShowID = request.getParameter("showid");			
			if(strShowID == null)
				throw new ServletException("Fant ikke showid");
			
			Long showID = Long.valueOf(strShowID);			
			//			Load it
			Show show = DataLoader.loadShow(showID);			
			if(show == null)
				throw new ServletException("Ugyldig forestilling");
			
			//			Find sectionid
			String strSectionID = request.getParameter("sectionid");
			if(strSectionID == null)
				throw new ServletException("Fant ikke seksjonsid");
			
			Section section = DataLoader.loadSection(Long.valueOf(strSectionID));
			
			//			Load seats
			List<Seat> seats = DataLoader.loadSeats(section);
			
			//			Find locked seats
			ArrayList<Seat> toIgnore = new ArrayList<Seat>();			
			String prevlock = request.getParameter("prevlock");
			if(prevlock != null && prevlock.trim().length() > 0){
				toIgnore.addAll(DataLoader.loadSeats(prevlock));				
			}						
			
			if(isFreeSelection(show) == true){
				// Free mode takes the first seat that the "seat" parameter resolves to.
				Seat seat = DataLoader.loadSeats(strSeatID).get(0);
				// contains and remove rely on Seat.equals to match the clicked seat against the
				// prevlock seats.
				if(toIgnore.contains(seat)) {
					//Already selected.. unselect it
					SeatTransaction.unlockSeats(Arrays.asList(new Seat[]{seat}), showID, null, true);
					toIgnore.remove(seat);
					StringBuffer buf = new StringBuffer("");
					for(int i = 0; i < toIgnore.size(); i++) {
						Seat seat0 = toIgnore.get(i);
						buf.append(seat0.getId());
						if(i < toIgnore.size() - 1)
							buf.append(",");
					}
					response.setContentType("text/xml");							
					response.getWriter().append(new XmlResponse(true, getDescription(toIgnore), buf.toString(), false).serialize());
					response.setStatus(HttpServletResponse.SC_OK);						
					return;
				}
				else if(toIgnore.size() == antall){
					response.setContentType("text/xml");
					response.getWriter().append(new XmlResponse(false, "Kan ikke velge flere seter, velg bort et annet sete og prøv på nytt", toIgnore.size() == antall).serialize());
					response.setStatus(HttpServletResponse.SC_OK);
					return;
				}
				else if(SeatTransaction.lockSeats(Arrays.asList(new Seat[]{seat}), showID.longValue(), SeatStatus.LOCKED, null) == false){
					response.setContentType("text/xml");
					response.getWriter().append(new XmlResponse(false, "Sete er opptatt",  toIgnore.size() == antall).serialize());
					response.setStatus(HttpServletResponse.SC_OK);
					return;						
				}
				else{
					toIgnore.add(seat);
					StringBuffer buf = new StringBuffer("");
					for(int i = 0; i < toIgnore.size(); i++) {
						Seat seat0 = toIgnore.get(i);
						buf.append(seat0.getId());
						if(i < toIgnore.size() - 1)
							buf.append(",");
					}
					
					response.setContentType("text/xml");
					String message = getDescription(toIgnore);
					// When the count reaches antall, the message gets a completion note and the
					// last flag becomes true, so the client can go on to payment.
					if(toIgnore.size() == antall)
						message += " - Ferdig å velge, du kan nå gå videre til betaling";					
					response.getWriter().append(new XmlResponse(true, message, buf.toString(), toIgnore.size() == antall).serialize());
					response.setStatus(HttpServletResponse.SC_OK);						
					return;						
				}
			}
			// Block mode expects "seat" to be a single numeric id.
			Long seatID = Long.valueOf(strSeatID);			
			// Linear search through the section's seats; an id not found there ends in the
			// "Ugyldig sete" reply below.
			for(int i = 0; i < seats.size(); i++) {
				Seat seat = seats.get(i);
				if(seat.getId() == seatID.longValue()){
					List<Seat> lockedSeats = tryToSelect(show, section, antall, seat);
					// Null from tryToSelect means the group has fewer than antall seats from the
					// clicked one onward.
					if(lockedSeats == null){
						response.setContentType("text/xml");
						response.getWriter().append(new XmlResponse(false, "Kunne ikke velge seter").serialize());
						response.setStatus(HttpServletResponse.SC_OK);
						return;
					}
					else if(SeatTransaction.lockSeats(lockedSeats, showID.longValue(), SeatStatus.LOCKED,  toIgnore) == false){
						response.setContentType("text/xml");
						response.getWriter().append(new XmlResponse(false, "Setene du har valgt er opptatt").serialize());
						response.setStatus(HttpServletResponse.SC_OK);
						return;						
					}
					else{
						//Unlock previously locked seats
						SeatTransaction.unlockSeats(toIgnore, showID, lockedSeats, true);
						
						response.setContentType("text/xml");							
						
						//Build the list of locked seat ids								
						StringBuffer buf = new StringBuffer();
						for(int j = 0; j < lockedSeats.size(); j++){
							Seat lockedSeat = lockedSeats.get(j);
							buf.append(lockedSeat.getId());
							if(j < lockedSeats.size() - 1)
								buf.append(",");
						}
						
						//							Find number range
						String result = buf.toString();
						int lowest = -1;
						int highest = -1;
						String description = "Sete";
						for(int j = 0; j < lockedSeats.size(); j++){
							Seat lockedSeat = lockedSeats.get(j);
							description = lockedSeat.getDescription() != null ? lockedSeat.getDescription() : description;								
							if(lowest < 0 || lockedSeat.getNumber() < lowest)
								lowest = lockedSeat.getNumber();
							if(highest < 0 || lockedSeat.getNumber() > highest)
								highest = lockedSeat.getNumber();
						}							
						
						String sectionDescription = "";
						SalVersjon sal = DataLoader.loadSalVersjon(show);
						if(DataLoader.hasMultipleSections(sal) == true) {
							sectionDescription = section.getDescription() + ", ";								
						}
						
						String message;
						// The group for the summary is looked up from the whole locked list, not
						// from a single seat.
						SeatGroup group = DataLoader.loadGroup(lockedSeats);
						if(group != null)
							message = sectionDescription + group.getName() + ", " + description + " " + (lowest != highest ? (lowest + "-" + highest) : lowest);
						else
							message = sectionDescription + "Sete " + (lowest != highest ? (lowest + "-" + highest) : lowest);
						
						response.getWriter().append(new XmlResponse(true, message, result).serialize());
						response.setStatus(HttpServletResponse.SC_OK);						
						return;						
					}
				}
			}//Seat lookup
			response.setContentType("text/xml");
			response.getWriter().append(new XmlResponse(false, "Ugyldig sete").serialize());
			response.setStatus(HttpServletResponse.SC_OK);			
		}//try
		catch(Exception e){
			response.setContentType("text/xml");
			response.getWriter().append(new XmlResponse(false, e.getMessage()).serialize());
			response.setStatus(HttpServletResponse.SC_OK);
		}
	}	
	/**
	 * A show-level flag of true wins; otherwise the hall's (Sal) setting decides, so a show cannot
	 * switch free selection off for its hall.
	 */
	private boolean isFreeSelection (Show show) throws DatabaseException {
		if(show.isFreeSelection() == true)
			return true;
		Sal sal = DataLoader.loadSal(show);
		return sal.isFreeSelection();
	}
	/**
	 * getSession() with no argument returns the current session, creating one when none exists.
	 */
	private void validateRequest (HttpServletRequest request) throws ServletException {
		HttpSession session = request.getSession();
		if(session == null)
			throw new ServletException("Ugyldig forespørsel");
		
		
	}
	private String getTemplate () throws IOException {
		// Reads showOverlay.vlct relative to the process working directory, using the platform
		// default charset. Each line is re-joined with "\n", including after the last line.
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("showOverlay.vlct")));
		StringBuffer buf = new StringBuffer();
		
		String line = reader.readLine();
		while(line != null){
			buf.append(line).append("\n");			
			line = reader.readLine();
		}
		return buf.toString();
	}
	private void handleError (HttpServletRequest request, HttpServletResponse response, Exception exception) throws IOException {
		// Writes the stack trace to standard error, then replies with an HTML page holding the
		// escaped message, still with status 200. A null message reaches append as null, which
		// writes the text "null".
		exception.printStackTrace();
		response.setContentType("text/html");
		response.getWriter().append("<html><body><h1>").append(escapeHtml(exception.getMessage())).append("</h1></html></body>");
		response.setStatus(HttpServletResponse.SC_OK);
	}
	//Escape text so it can be written safely into HTML
	private static String escapeHtml (String text) {
		// Null passes through as null. Every other character is copied, or replaced by its entity,
		// in one pass, so "a<b" becomes "a&lt;b" and an inserted "&amp;" is never escaped again.
		if(text == null)
			return null;
		StringBuilder buf = new StringBuilder(text.length());
		for(int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch(c) {
				case '&': buf.append("&amp;"); break;
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '"': buf.append("&quot;"); break;
				case '\'': buf.append("&#39;"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}
	 public String createSeatRect (Seat seat, int offsetX, int offsetY, double scale){
		 StringBuffer buf = new StringBuffer();
		 // Produces "x1,y1,x2,y2" for a 10 x 10 rectangle, with the left and right x values
		 // swapped. Offsets are added before scaling, and the casts truncate. A seat at (100, 50)
		 // with offsets (95, 0) and scale 1 gives "205,50,195,60".
		 return buf.append((int)((seat.getX() + offsetX + 10) * scale)).append(",").append((int)((seat.getY() + offsetY) * scale)).append(",").append((int)((seat.getX() + offsetX) * scale)).append(",").append((int)((seat.getY() + offsetY + 10) * scale)).toString(); 
	 }
	 /**
	  * Returns the seats to lock for a click on start, without locking them. Whether they are free
	  * is decided later, when the caller calls SeatTransaction.lockSeats.
	  */
	 public List<Seat> tryToSelect (Show show, Section section, int antall, Seat start) throws SQLException, DatabaseException {
		 // Sections whose policy class name ends in SelectAnywherePolicy let the policy choose
		 // anywhere in the clicked seat's group; start only picks the group.
		 if(section.getSelectionPolicy().endsWith("SelectAnywherePolicy")){
			 try {
				 SelectionPolicy selectionPolicy = (SelectionPolicy)Class.forName(section.getSelectionPolicy()).newInstance();
				 
				 SeatGroup group = DataLoader.loadGroup(start);
				 return selectionPolicy.tryToSelect(show, antall, group, 0, null, null, false);
			 } catch(Exception e){
				 // Reflection and policy failures are wrapped in DatabaseException, so callers
				 // deal with one checked type.
				 throw new DatabaseException(e);
			 }			 
		 }else {
			 SeatGroup group = DataLoader.loadGroup(start);
			 List<Seat> groupSeats = DataLoader.loadSeats(show, group);
			 int index = groupSeats.indexOf(start);
			 // Takes antall seats in a row from start's position in the group list. In a 10-seat
			 // group, index 8 with antall 3 gives 11 > 10, so null; index 5 with antall 3 gives
			 // the seats at 5, 6 and 7.
			 if(index + antall > groupSeats.size())
				 return null;
			 
			 ArrayList<Seat> seats = new ArrayList<Seat>();
			 for(int i = index; i < index + antall; i++)
				 seats.add(groupSeats.get(i));
			 return seats;
		 }		 
	 }		
}//PageHandler
