/*
 * Contract for a serializable per-ticket processor that is configured from an XML element and then
 * handles a ticket row or builds an SQL string for it.
 */
package com.dx.tools;

import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import java.io.Serializable;

import org.dom4j.Element;

public interface Handler extends Serializable {
	public void initialize(Element element);
	public void handle(DefaultDataObject ticket) throws DatabaseException;
	public String getSqlString(DefaultDataObject ticket);
}
