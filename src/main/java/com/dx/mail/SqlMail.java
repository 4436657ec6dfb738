/*
 * A Mail whose To, Cc and Bcc lists can each come from a database Query instead of the stored
 * lists. A getter uses its Query when one is set and falls back to Mail's list otherwise. The
 * query runs again on every call. Each row gives one address: the value at index 1, cast to String
 * and trimmed.
 */
package com.dx.mail;

import com.dx.db.DataObject;
import com.dx.db.DefaultDataObject;
import com.dx.db.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to support looking up adresses from the db
 * */
@SuppressWarnings("serial")
public class SqlMail extends Mail{
	
	private Query queryTo;
	private Query queryCc;
	private Query queryBcc;
	private ArrayList<String> emptyList = new ArrayList<String>();

	public SqlMail() {
		super();
	}
	
	public SqlMail(String subject, String message) {
		super(subject, message);
	}

	public void setQueryTo(Query queryTo) {
		this.queryTo = queryTo;
	}

	public void setQueryCc(Query queryCc) {
		this.queryCc = queryCc;
	}

	public void setQueryBcc(Query queryBcc) {
		this.queryBcc = queryBcc;
	}

	public ArrayList<String> getTo() throws Exception{
		if(queryTo != null){
			return getAddresses(queryTo);
		}else{
			return super.getTo();
		}		
	}

	public ArrayList<String> getCc() throws Exception{
		if(queryCc != null){
			return getAddresses(queryCc);
		}else{
			return super.getCc();
		}
	}

	public ArrayList<String> getBcc() throws Exception{
		if(queryBcc != null){
			return getAddresses(queryBcc);
		}else{
			return super.getBcc();
		}
	}
	
	private ArrayList<String> getAddresses(Query query) throws Exception{
		if(query == null){
			return emptyList;
		}
		// There is no caching, so each getter call runs query.sql with query.args again. Every row
		// must hold a String at index 1, or the cast fails.
		List<DefaultDataObject> list = DataObject.load(DefaultDataObject.class, query.sql, query.args);			
		ArrayList<String> result = new ArrayList<String>();
		for(int i=0; i<list.size(); i++){
			DefaultDataObject dataObject = list.get(i);
			result.add(((String)dataObject.getValue(1)).trim());
		}
		return result;
	}
}
