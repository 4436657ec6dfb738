/*
 * Supplies the text for named fields on an accreditation card and keeps a display label for each
 * field id in a map. getTextForName takes a Person and an optional Accreditation. It answers name,
 * title and validity fields directly from those two objects. Every other field goes to database
 * queries when running on the server, or to the client-side EfestivalCache and
 * ProjectSelectionManager otherwise. The inherited name field selects the card field, and the
 * accreditation field holds the latest extra so the server lookups can read its project id.
 */
package com.dx.efestival.accreditation;

import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.AccessLevel;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.efestival.model.ArtistPerson;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.Supplier;
import com.dx.net.RemoteObjectRepository;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class AccreditationVariableElement extends CardVariableElement {
	/**
	 * Maps each field id to its Norwegian display label; the keys are also the ids that getIDs
	 * reports.
	 */
	private HashMap<String, String> nameMap = new HashMap<String, String>();
	private Accreditation accreditation;
	/**
	 * Reused for the one-day step back in the valid_to_day branch.
	 */
	private GregorianCalendar cal = new GregorianCalendar();
	
	/**
	 * A time-of-day cut-off; an accreditation ending before this time counts as ending on the
	 * previous day.
	 */
	public static final Date LIMIT = Util.ensureTime(TextUtil.parseTime("04:00"));
	
	public AccreditationVariableElement() {
		initMap();
	}
	
	private void initMap() {
		nameMap.put("name", "Navn");
		nameMap.put("firstname", "Fornavn");
		nameMap.put("lastname", "Etternavn");
		nameMap.put("category", "Kategori");
		nameMap.put("function", "Funksjon");
		nameMap.put("group", "Bedrift/Organisasjon");
		nameMap.put("title", "Tittel");
		nameMap.put("accessLevel", "Tilgangsnivå");
		nameMap.put("project", "Prosjekt");
		nameMap.put("categorydescription", "Kategori beskrivelse");
		nameMap.put("artist", "Artist");
		nameMap.put("valid_from_day", "Gyldig fra, dag");
		nameMap.put("valid_to_day", "Gyldig til, dag");
		nameMap.put("valid_from", "Gyldig fra");
		nameMap.put("valid_to", "Gyldig til");
		
	}
	@Override
	public String getName(String id) {
		return nameMap.get(id);
	}

	/* (non-Javadoc)
	 * @see com.dx.efestival.accreditation.CardVariableElement#getIDs()
	 */
	@Override
	public String[] getIDs() {
		// HashMap key order is not defined, so the ids come back in no fixed order.
		Set<String> strings = nameMap.keySet();
		return strings.toArray(new String[strings.size()]);
	}

	@Override
	protected CardVariableElement createInstance() {
		// Each new instance builds its own label map and starts with no accreditation.
		return new AccreditationVariableElement();
	}

	@Override
	protected String getTextForName(Person person, Object extra) {
		// A null extra is accepted and leaves accreditation null, so the validity fields come out
		// empty; any other type is rejected.
		if (extra != null && !(extra instanceof Accreditation)) {
			throw new IllegalArgumentException("Invalid extra, should be Accreditation");
		}
		// Stored on the instance rather than passed along, because getTextForNameServer reads the
		// project id from it.
		accreditation = (Accreditation)extra;		
		if (name.equals("name")) {
			return person.getName();
		}
		if (name.equals("firstname")) {
			return person.getFirstName();
		}
		if (name.equals("lastname")) {
			return person.getLastName();
		}
		if (name.equals("title")) {
			return person.getTitle();
		}
		if (name.equals("valid_from_day")) {
			if (accreditation != null && accreditation.getValidFrom() != null) {
				return TextUtil.getDayName(accreditation.getValidFrom());
			}
			return "";			
		}
		if (name.equals("valid_to_day")) {
			if (accreditation != null && accreditation.getValidTo() != null) {
				// With no start time only the end day can be shown.
				if (accreditation.getValidFrom() == null) {
					cal.setTime(accreditation.getValidTo());
					return TextUtil.getDayName(accreditation.getValidTo());
				} else {
					Date from = Util.ensureDate(accreditation.getValidFrom());
					Date to = Util.ensureDate(accreditation.getValidTo());
					// When start and end fall on the same day, the card shows no separate end day.
					if (from.equals(to)) return "";

					// an end time before LIMIT counts as the previous day
					Date validToTime = Util.ensureTime(accreditation.getValidTo());
					// For example, Friday 18:00 to Saturday 02:00: 02:00 is before LIMIT, so the
					// end day steps back to Friday, which equals the start, and the result is
					// empty.
					if (validToTime.before(LIMIT)) {
						cal.setTime(to);
						cal.add(Calendar.DAY_OF_YEAR, -1);
						Date newTo = cal.getTime();
						if (from.equals(newTo)) return "";
						else return TextUtil.getDayName(newTo);
					}
					return TextUtil.getDayName(to);
				}
			}
			return "";			
		}
		if (name.equals("valid_from")) {
			if (accreditation != null && accreditation.getValidFrom() != null) {
				return TextUtil.formatDateTime(accreditation.getValidFrom());
			}
			return "";			
		}
		// With no accreditation, valid_to falls through to the lookups below, which return an
		// empty string for any id they do not handle.
		if (accreditation != null && name.equals("valid_to")) {
			if (accreditation.getValidTo() != null) {
				return TextUtil.formatDateTime(accreditation.getValidTo());
			}
			return "";			
		}

		// Every field not answered above needs related records: the server reads them from the
		// database, and the client reads its cached data.
		if (RemoteObjectRepository.isOnServer()) {
			return getTextForNameServer(person);
		} else {
			return getTextForNameClient(person);
		}
	}
	
	/**
	 * Each branch loads one record by an id held on the person or the accreditation and returns
	 * its name, or an empty string if no record is found. function and project need an
	 * accreditation and otherwise fall to the final empty return; a DatabaseException also yields
	 * an empty string.
	 */
	private String getTextForNameServer(Person person) {
		try {
			if (name.equals("category")) {
				AcreditationGroup category = DataObject.loadSingle(AcreditationGroup.class, "select * from akkrediterings_gruppe where id = ?", person.getCategoryID());
				return category != null ? category.getName() : "";	
			} else if (name.equals("function")) {
				if (accreditation != null) {
					// The accreditation's project id is bound to both ordre_id placeholders, so
					// only this person's functions in that project match.
					Function function = DataObject.loadSingle(Function.class,
							"select funksjon.* from funksjon, person_funksjon where person_id = ? and person_funksjon.ordre_id = ? and person_funksjon.ordre_id = ? and person_funksjon.funksjon_id = funksjon.id",
							person.getId(), accreditation.getProjectID(), accreditation.getProjectID());
					return function == null ? "" : function.getName();
				}
			} else if (name.equals("group")) {
				Supplier supplier = DataObject.loadSingle(Supplier.class, "select * from leverandor where id = ?", person.getOrganizationID());
				return supplier != null ? supplier.getName() : "";
			} else if (name.equals("accessLevel")) {
				AccessLevel accessLevel = DataObject.loadSingle(AccessLevel.class, "select * from tilgang where id = ?", person.getAccessLevelID());
				return accessLevel != null ? accessLevel.getName() : "";
			} else if (name.equals("project")) {
				if (accreditation != null) {
					Ordre project = DataObject.loadSingle(Ordre.class, "select * from ordre where id = ?", accreditation.getProjectID());
					return project != null ? project.getName() : "";
				}
			} else if (name.equals("categorydescription")) {
				AcreditationGroup category = DataObject.loadSingle(AcreditationGroup.class, "select * from akkrediterings_gruppe where id = ?", person.getCategoryID());
				return category != null ? category.getDescription() : "";	
			} else if (name.equals("artist")) {
				// Only the navn column is selected, and it is read back by name from the generic
				// row object.
				DefaultDataObject artist = DataObject.loadSingle(DefaultDataObject.class,
						"select navn from artist, artist_person where artist_person.person_id = ? and artist_person.artist_id = artist.id",
						person.getId());
				return artist != null ? artist.getValue("navn").toString() : "";			
			}
		} catch (DatabaseException e) {
			return "";
		}
		
		return "";
	}
	
	/**
	 * Covers the same fields as the server path but reads client caches; project here is the order
	 * currently selected in ProjectSelectionManager, not the accreditation's project.
	 */
	private String getTextForNameClient(Person person) {
		if (name.equals("category")) {
			AcreditationGroup category = EfestivalCache.getInstance().getCategory(person);
			return category != null ? category.getName() : "";
		} else if (name.equals("function")) {
			// Uses the person's functions for the open project if one is open, else the default
			// ones; only the first entry's name is shown, and a null or empty list falls to the
			// final empty return.
			List<Function> list = ProjectSelectionManager.getInstance().isProjectOpen() ?
					EfestivalCache.getInstance().getProjectFunctions(person) :
					EfestivalCache.getInstance().getDefaultFunctions(person);
			if (list != null && list.size() > 0) {
				return list.get(0).getName(); 
			}
		} else if (name.equals("group")) {
			Supplier supplier = EfestivalCache.getInstance().getSupplier(person);
			return supplier != null ? supplier.getName() : "";
		} else if (name.equals("accessLevel")) {
			AccessLevel accessLevel = EfestivalCache.getInstance().getAccessLevel(person);
			return accessLevel != null ?  accessLevel.getName() : "";
		} else if (name.equals("project")) {
			Ordre project = ProjectSelectionManager.getInstance().getOrdre();
			return project != null ? project.getName() : "";
		} else if (name.equals("categorydescription")) {
			AcreditationGroup category = EfestivalCache.getInstance().getCategory(person);
			return category != null ? category.getDescription() : "";	
		} else if (name.equals("artist")) {
			ArtistPerson artistPerson = EfestivalCache.getInstance().getArtistPerson(person);
			return artistPerson != null ? artistPerson.getArtistName() : "";	
		}
		
		return "";
	}
}
