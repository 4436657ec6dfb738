/*
 * Table model listing the current partner's halls sorted by name, in four columns: unnumbered
 * flag, calendar flag, name and capacity. Section and seat data come from SectionInternalModel. A
 * hall counts as numbered once any of its versions has sections.
 */
package com.dx.efestival;

import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.efestival.gui.StandardDataobjectTableModel;
import com.dx.gui.ColumnModelCreator;

import java.util.List;

/**
 * Modell for sal
 *
 */
public class SalBrowserModel extends StandardDataobjectTableModel<Sal> implements ColumnModelCreator {

	public SalBrowserModel() throws DatabaseException {
		super(Sal.class,"select * from Sal where p_id = ? order by navn",Connection.getInstance().getPartner().getPartnerID());
	}

	@Override
	public int getColumnCount() {
		return 4;
	}
	@Override
	public Object getValueAt(int rowIndex,int columnIndex) {
		Sal sal = data.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return isUnumbered(rowIndex);
		case 1:
			return sal.isCalendarViewing();
		case 2:
			return sal.getName();
		default:
			// Any column index of 3 or more falls through to the capacity text.
			return getAntallStr(rowIndex);
		}
	}

	private String getAntallStr(int row) {
		Sal sal = data.get(row);
		if (isUnumbered(row)) {
			// Unnumbered halls use their stored count.
			return String.valueOf(sal.getAntall());
		} else {
			SectionInternalModel internalModel = SectionInternalModel.getInstance();
			List<SalVersjon> list = internalModel.getSalVersjoner(sal);
			StringBuffer buf=new StringBuffer();
			for (int i=0;i<list.size();i++) {
				SalVersjon salVersjon = list.get(i);
				// For numbered halls, each version's seat count is joined with "/", so versions
				// with 120 and 98 seats give "120/98".
				buf.append(internalModel.getSeats(salVersjon).size());
				if (i<list.size()-1) {
					buf.append("/");
				}
			}
			return buf.toString();
		}
	}

	public boolean isUnumbered(int row) {
		Sal sal = data.get(row);
		List<SalVersjon> versjoner = SectionInternalModel.getInstance().getSalVersjoner(sal);
		// A null or empty version list, or versions without sections, leave the hall unnumbered.
		if (versjoner!=null) {
			for (int i=0;i<versjoner.size();i++) {
				List<Section> sections = SectionInternalModel.getInstance().getSections(versjoner.get(i));
				if (sections!=null && sections.size()>0) return false;
			}
		}
		return true;
	}
	@Override
	public int getPrefferedWith(int column) {
		switch (column) {
		case 0:
			return 20;
		case 1:
			return 20;
		case 2:
			return 200;
		default:
			return 100;
		}
	}
	@Override
	public void deleted(Sal object) throws DatabaseException {
		// Clears the hall's version rows by hall id once the hall itself is deleted.
		Database.execute("delete from salversjon where sal_id = ?",object.getId());
	}

	public String getHeaderValue(int col) {
		switch (col) {
		case 0:
			return "";
		case 1:
			return "";
		case 2:
			return "Navn";
		default:
			return "Antall";
		}
	}
}
