package com.dx.ebillett.seattool;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.Section;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;

/**
 * Server side of the seat tool: copies halls and hall versions straight in the database.
 */
public class RemoteSeattoolImpl implements RemoteSeattool {

	public SalVersjon copySal(SalVersjon salVersjon, String name) throws RemoteException {
		try {
			SalVersjon copy = salVersjon.copy(name);
			copy.create(new Object[0]);
			copySections(salVersjon, copy);
			return copy;
		} catch (DatabaseException e) {
			throw new RemoteException("Kunne ikke kopiere salversjon " + salVersjon.getId(), e);
		}
	}

	public Sal copySal(Sal sal, Partner partner) throws RemoteException {
		try {
			Sal copy = new Sal();
			copy.create(sal.getName(), partner);
			List<SalVersjon> versjoner = DataObject.load(SalVersjon.class,
					"select salversjon.*, 0 as seats from salversjon where sal_id = ? order by id", sal.getId());
			for (int i = 0; i < versjoner.size(); i++) {
				SalVersjon versjon = versjoner.get(i);
				SalVersjon versjonCopy = versjon.copy(copy);
				versjonCopy.create(new Object[0]);
				copySections(versjon, versjonCopy);
			}
			return copy;
		} catch (DatabaseException e) {
			throw new RemoteException("Kunne ikke kopiere sal " + sal.getId(), e);
		}
	}

	/**
	 * Copies every section of from into to; seats keep their group, now a copy of the old group.
	 */
	private void copySections(SalVersjon from, SalVersjon to) throws DatabaseException {
		List<Section> sections = DataObject.load(Section.class, "select * from Seksjon where sal_versjon_id = ? order by id", from.getId());
		for (int i = 0; i < sections.size(); i++) {
			Section section = sections.get(i);
			Section sectionCopy = section.copy(to);
			sectionCopy.create();

			HashMap<Long, SeatGroup> groups = new HashMap<Long, SeatGroup>();
			List<SeatGroup> oldGroups = DataObject.load(SeatGroup.class,
					"select distinct Seatgroup.* from Seatgroup join Sete on Sete.group_id = Seatgroup.id where Sete.seksjon_id = ?", section.getId());
			for (int j = 0; j < oldGroups.size(); j++) {
				SeatGroup group = oldGroups.get(j);
				SeatGroup groupCopy = group.copy();
				groupCopy.create();
				groups.put(group.getId(), groupCopy);
			}

			List<Seat> seats = DataObject.load(Seat.class, "select * from Sete where seksjon_id = ? order by id", section.getId());
			for (int j = 0; j < seats.size(); j++) {
				Seat seat = seats.get(j);
				Seat seatCopy = seat.copy(sectionCopy, groups.get(seat.getGroupID()));
				seatCopy.setDescription(seat.getDescription());
				seatCopy.create();
				// The insert leaves out the description, so it is written afterwards.
				seatCopy.save();
			}

			Database.execute("insert into sete_grafikk (section_id, x, y, width, height, handler) select ?, x, y, width, height, handler from sete_grafikk where section_id = ?",
					sectionCopy.getId(), section.getId());
		}
	}
}
