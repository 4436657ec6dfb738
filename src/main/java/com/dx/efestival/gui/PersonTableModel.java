/*
 * Table model for persons of the current partner, with eleven columns running from status to a
 * function list. Status, the added date and the function list depend on whether a project is open.
 * With a project open they come from EfestivalCache for that project; otherwise they come from the
 * person record or the person's default functions. The model also supplies header texts, preferred
 * widths and tooltips.
 */
package com.dx.efestival.gui;

import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.PersonProsjekt;
import com.dx.gui.ColumnModelCreator;

import java.util.List;

public class PersonTableModel extends StandardDataobjectTableModel<Person> implements ColumnModelCreator {

	private static final String EMPTY_STRING = "";

    @Override
	public int getColumnCount() {
        return 11;
    }

    public void connect() throws DatabaseException {
        // Loads every person belonging to the current partner into the rows that get reads.
        loadData(Person.class, "select * from person where partner_id = ?", Connection.getInstance().getPartner().getPartnerID());
    }

    @Override
	public Object getValueAt(int rowIndex, int columnIndex) {
        Person person = get(rowIndex);
        switch (columnIndex) {
            case 0:
            	try {
	            	// Inside an open project, an applicant whose project status is soknad is shown
	            	// as registrert. Other project members, and persons outside the project, show
	            	// their own status.
	            	if (ProjectSelectionManager.getInstance().isProjectOpen() && EfestivalCache.getInstance().isInProject(person)) {
	            		PersonProsjekt.Status status = EfestivalCache.getInstance().getApplicantStatus(person);
	            		if (status == PersonProsjekt.Status.soknad) {
	                        return Person.Status.registrert;
	                    }
	
	            		return person.getStatus();
	                }
            	} catch (NullPointerException e) {
            		System.out.println("Failing for row " + rowIndex);
            	}

                return person.getStatus();
            case 1:
                return person.getFirstName();
            case 2:
                return person.getLastName();
            case 3:
                return person.getBirth();
            case 4:
                return person.getTelephone();
            case 5:
                return person.getMobilePhone();
            case 6:
                return person.getEmail();
            case 7:
				// For project members the date shown is when they were added to the project;
				// otherwise it is when the person was created.
				if (ProjectSelectionManager.getInstance().isProjectOpen() && EfestivalCache.getInstance().isInProject(person)) {
                	return EfestivalCache.getInstance().getAddedToProject(person);
                }
				
				return person.getCreated();
            case 8:
                return person.getNote();
            case 9:
                return person.getUserNote();
            case 10:
                return getFunctionList(person);
            default:
                return null;
        }

    }

    @Override
	public int getPrefferedWith(int column) {
        switch (column) {
            case 8:
            case 9:
            case 10:
                return 300;
			case 0:
				return 20;
            default:
                return 100;
        }
    }

    @Override
	public String getHeaderValue(int column) {
        switch (column) {
        	case 0: return EMPTY_STRING;
            case 1:
                return "Fornavn";
            case 2:
                return "Etternavn";
            case 3:
                return "Fødselsdato";
            case 4:
                return "Telefon";
            case 5:
                return "Mobil";
            case 6:
                return "Epost";
             case 7:
                return "Lagt til";
            case 8:
                return "Notat";
            case 9:
                return "Brukernotat";
            case 10:
                return "Funksjoner";
        }
        return null;
    }

    @Override
	public String getTooltipText(int row, int column) {
        // Column 6 returns the note as HTML with each newline turned into <br>, so "a\nb" becomes
        // "<html><body>a<br>b</body></html>". Other columns and a null note give no tooltip.
        if (column == 6) {
            String note = get(row).getNote();
            return note != null ? ("<html><body>" + note.replace("\n", "<br>") + "</body></html>") : null;
        } else
            return null;
    }

    /**
     * Joins the names of the project functions when a project is open, otherwise the default
     * functions, with ";" between names and none at the end. Two functions A and B give "A;B", and
     * a null list gives an empty string.
     */
    public String getFunctionList(Person person) {
        StringBuffer buf = new StringBuffer();
        List<Function> functions = null;

        if (ProjectSelectionManager.getInstance().isProjectOpen()) {
        	functions = EfestivalCache.getInstance().getProjectFunctions(person);
        } else {
        	functions = EfestivalCache.getInstance().getDefaultFunctions(person);
        }
        if (functions != null) {
            for (int i = 0; i < functions.size(); i++) {
                Function function = functions.get(i);
                buf.append(function.getName());

                if (i < functions.size() - 1) {
                    buf.append(";");
                }
            }
        }

        return buf.toString();
    }



}
