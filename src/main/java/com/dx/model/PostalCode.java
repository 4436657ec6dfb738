package com.dx.model;

import java.util.List;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

/**
 * A Norwegian postal code and its place, from table postnummer (postnr, poststed).
 */
public class PostalCode {

	private final Integer code;
	private final String post;

	private PostalCode(Integer code, String post) {
		this.code = code;
		this.post = post;
	}

	/** The postal code, or null if it is unknown. */
	public static PostalCode get(Integer code) throws DatabaseException {
		List<DefaultDataObject> rows = DataObject.load(DefaultDataObject.class,
				"select postnr, poststed from postnummer where postnr = ?", code);
		if (rows.isEmpty())
			return null;
		// Only the first row is used. The code kept is the one passed in, not the one read from
		// the row.
		return new PostalCode(code, (String) rows.get(0).getValue("poststed"));
	}

	public Integer getCode() {
		return code;
	}

	/** The place name (poststed). */
	public String getPost() {
		return post;
	}
}
