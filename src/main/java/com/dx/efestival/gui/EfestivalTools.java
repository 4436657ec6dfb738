/*
 * Checks whether a hall slot at a given date and time is already taken for the connected partner.
 * It collects titles of clashing ixshow rows and names of hall-occupying aktivitet rows into one
 * list, then merges them into a single readable text.
 */
package com.dx.efestival.gui;

import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EfestivalTools {
	/**
	 * Returns null when nothing clashes, otherwise the merged titles and names. frsID and
	 * aktivitetID leave out one ixshow row (by frs_id) and one aktivitet row (by id) from the
	 * check.
	 */
	public static String isSalAvailable(Date dato,Date kl,long salID,long frsID,long aktivitetID) throws DatabaseException {
		List<String> result = null;
		// The time is written into the SQL with seconds fixed at :00, so only shows starting at
		// exactly that minute count.
		List<DefaultDataObject> loaded = DataObject.load(DefaultDataObject.class, String.format("select tittel from ixshow join salversjon on ixshow.salversjon_id = salversjon.id where p_id = ? and dato = ? and kl = '%s:00' and salversjon.sal_id = ? and frs_id != ?",TextUtil.formatTime(kl)),Connection.getInstance().getPartner().getPartnerID(),dato,salID,frsID);
		if (loaded.size() > 0) {
			result = new ArrayList<>();
			for (int i = 0; i < loaded.size();i++) {
				DefaultDataObject defaultDataObject = loaded.get(i);
				result.add((String)defaultDataObject.getValue("tittel"));
			}
		}
		// Only activities with beslaglegger_sal set whose tid_fra equals the date plus time
		// exactly are counted.
		loaded = DataObject.load(DefaultDataObject.class, String.format("select navn from aktivitet where partner_id = ? and tid_fra = '%s %s:00' and beslaglegger_sal is true and aktivitet.sal_id = ? and id != ?",TextUtil.dbFormat(dato),TextUtil.formatTime(kl)),Connection.getInstance().getPartner().getPartnerID(),salID,aktivitetID);
		if (loaded.size() > 0) {
			if (result == null) {
				result = new ArrayList<>();
			}
			for (int i = 0; i < loaded.size();i++) {
				DefaultDataObject defaultDataObject = loaded.get(i);
				result.add((String)defaultDataObject.getValue("navn"));
			}
		}
		return result == null || result.size() == 0 ? null : TextUtil.mergeReadable(result);
	}
}
