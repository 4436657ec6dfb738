/*
 * Order record for the ordre table that also acts as a node in an activity tree and as a calendar
 * activity. A new instance is marked as new and copies its parent's time span. loadData marks it
 * as loaded, and delete removes the row, marks it as deleted and logs the deletion. create assigns
 * the partner's next order number and inserts a row, validate checks the name and the time span,
 * and save writes the editable fields. The tree getters fall back to the parent's times, while the
 * calendar getters do not.
 */
package com.dx.ebillett.backend.models;

import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseValidationException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.util.ActivityLog;
import com.dx.efestival.model.ActivityTreeNode;
import com.dx.gui.CalendarActivity;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;

public class Ordre extends DataObject implements ActivityTreeNode,CalendarActivity
{
	public enum Status
	{
		bekreftet, ubekreftet, gjennomfort, fakturert;
	}
	
	private long  ordreID, leietakerID, ordrenummer;
	private String name;
	private Date from, to;
	private String note, noteHtml;
	/**
	 * The default of 60 is used only until loadData replaces it with default_minutes_show.
	 */
	private int showMinutes 	= 60;
	/**
	 * The same default is applied on load when the status column is null or empty.
	 */
	private Status status 		= Status.ubekreftet;
	private ActivityTreeNode parentNode;
	
	public Ordre()
	{
		// With no parent, from and to stay null until they are set directly.
		this(null);
	}
	
	public Ordre(ActivityTreeNode parent)
	{
		// newly created, not yet stored
		this.state  	= 1;
		// This must follow the state assignment, because setParent copies the parent's span only
		// when state is 1.
		this.setParent(parent);
	}
	
	@Override
	protected void loadData(ResultSet result) throws SQLException 
	{
		// loaded from the database
		state	   	= 2;
		ordreID    	= result.getLong("id");
		leietakerID = result.getLong("leietaker_id");
		name   		= result.getString("navn");
		from   	  = result.getDate("fra");
		to      	= result.getDate("til");
		note		  = result.getString("notat");
		
		// noteHtml is built only here and only for a non-empty note; for example, "a\nb" becomes
		// "a<br>b". setNote does not refresh it.
		if(note != null && note.length() > 0)
			noteHtml = note.replace("\n","<br>");
		
		ordrenummer	= result.getLong("ordrenummer");
		
		showMinutes = result.getInt("default_minutes_show");
		
		// Any other text must exactly match a constant name, or valueOf throws
		// IllegalArgumentException.
		status = result.getObject("status") == null || result.getString("status").equals("") ? Status.ubekreftet : Status.valueOf(result.getString("status"));
	}
	
	public int getShowMinutes() {
		return showMinutes;
	}
	public void setShowMinutes(int showMinutes) {
		this.showMinutes = showMinutes;
	}

	public String getNoteHtml(){
		return noteHtml;
	}
	
	public long getOrdreID() {
		return ordreID;
	}
	
	public long getLeietakerID()
	{
		return leietakerID;
	}
	
	public String getName() {
		return name;
	}

	public Date getFrom() {
		return from;
	}

	public Date getTo() {
		return to;
	}

	public String getNote() {
		return note;
	}
	public Status getStatus() {
		return status;
	}
	
	public void setStatus(Status status) {
		this.status = status;
	}
	
	public void setOrdreID(long ordreID) {
		this.ordreID = ordreID;
	}
	
	public void setLeietakerID(long leietakerID)
	{
		this.leietakerID = leietakerID;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void setFrom(Date from) {
		this.from = from;
	}

	public void setTo(Date to) {
		this.to = to;
	}

	public void setNote(String note) {
		this.note = note;
	}

	@Override
	public boolean isChanged(DataObject obj) 
	{
		Ordre c = (Ordre)obj;
		// Compares seven editable fields; ordreID and ordrenummer are left out.
		return isChanged(new Object[]{name, from, to, note, leietakerID, status, showMinutes}, 
						 new Object[]{c.name, c.from, c.to, c.note, c.leietakerID, c.status, c.showMinutes});	
	}

	@Override
	public void update(DataObject obj)
	{
		Ordre c = (Ordre)obj;
		this.name   	= c.name;
		this.from 		= c.from;
		this.to 		= c.to;
		this.note  		= c.note;
		this.leietakerID= c.leietakerID;
		this.status 	= c.status;
		this.showMinutes= c.showMinutes;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof Ordre && ((Ordre)obj).ordreID == ordreID;
	}

	@Override
	public void delete() throws DatabaseException 
	{
		Database.execute("delete from ordre where id = ?", ordreID);
		// marked as deleted
		this.state = 4;
		ActivityLog.getInstance().add(String.format("Slettet %s",name));
	}
	public String getOrdreNummer()
	{
		return TextUtil.format(ordrenummer, '0', 6);
	}
	
	@Override
	public void save() throws DatabaseException 
	{
		// The status is stored as its enum name, which is the form loadData parses back.
		Database.execute("update ordre set navn = ?, fra = ?, til = ?, notat = ?, leietaker_id = ?, status = ?, default_minutes_show = ? where id = ?", 
				name, from, to, note, leietakerID, status.toString(), showMinutes, ordreID);
	}

	@Override
	public void create(Object... param) throws DatabaseException
	{
		try
		{
			// The next number is one more than the partner's highest; if the highest is 41, the
			// new order gets 42.
			ordrenummer	= Database.count("select max(ordrenummer) from ordre where p_id = ?", Connection.getInstance().getPartner().getPartnerID())+1;
			// The tenant ID is taken from the first parameter, or -1 when none is given. The
			// insert's returned value becomes ordreID.
			ordreID 	= Database.execute("insert into ordre (p_id, leietaker_id, ordrenummer) values (?, ?, ?)", 
				Connection.getInstance().getPartner().getPartnerID(), param.length == 0 ? -1 : param[0], ordrenummer);
		} 
		catch (DatabaseException e)
		{
			throw new DatabaseException(e);
		}
	}
	
	@Override
	public void validate() throws DatabaseException
	{
		// Precondition: from and to must be non-null, because they are dereferenced below.
		DateFormat df = DateFormat.getDateTimeInstance();
		
		if(name == null || name.length() == 0)
			throw new DatabaseValidationException("Navn må være oppgitt");
		// The span is checked against the parent only when a parent is set. With a parent spanning
		// 10:00 to 14:00, a from time of 09:30 is rejected.
		if(parentNode != null)
		{
			if(from.before(parentNode.getStartDateTime()))
				throw new DatabaseValidationException("Fra tid ("+df.format(from)+") kan ikke settes tidligere enn "+df.format(parentNode.getStartDateTime()));
			if(to.after(parentNode.getEndDateTime()))	
				throw new DatabaseValidationException("Til tid ("+df.format(to)+") kan ikke settes senere enn "+df.format(parentNode.getEndDateTime()));
		}
		
		if(from.after(to))
			throw new DatabaseValidationException("Til tid ("+df.format(to)+") må være satt senere enn fra tid ("+df.format(from)+")");
	}
	
	@Override
	public String getTreeName() {
		return name;
	}
	@Override
	public String getTreeIconName() {
		return "16x16/4/18.png";
	}
	@Override
	public Date getStartDateTime() {
		// Falls back to the parent's start time when from is null, and returns null when there is
		// no parent either.
		return from != null ? from : (parentNode != null ? parentNode.getStartDateTime() : null);
	}

	@Override
	public Date getEndDateTime() {
		return to != null ? to : (parentNode != null ? parentNode.getEndDateTime() : null);
	}

	@Override
	public void setParent(ActivityTreeNode parent) 
	{
		parentNode = parent;
		if(parentNode instanceof Partner){}
		// Only new objects (state 1) take the parent's span; loaded orders keep their stored
		// times.
		if(parent != null && state == 1)
		{
			from 	= parent.getStartDateTime();
			to		= parent.getEndDateTime();
		}
	}

	@Override
	public ActivityTreeNode getParent() 
	{
		return parentNode;
	}

	@Override
	public String toString()
	{
		return name;
	}

	@Override
	public Date getActivityStart()
	{
		// Unlike getStartDateTime, the calendar getters return the raw from and to values without
		// falling back to the parent.
		return from;
	}

	@Override
	public Date getActivityEnd() 
	{
		return to;
	}

	@Override
	public String getActivityDescription() {
		return name;
	}

	
	
}
