package com.dx.ebillett.update;

import com.dx.ebillett.version.Version;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * A ChangeLog is a representation of all changes that can be included 
 * in a ChangeLog.txt file. It can be used to generate updates and print 
 * them. 
 *
 * Only the changes for versions newer than the running version are 
 * added to the list of changes. 
 */
public class ChangeLog {
	
    
    /**
     * Entries are kept in file order, and the first one is treated as the newest.
     */
    private ArrayList<Change> changes = new ArrayList<Change>();
    
	/**
	 * Create a new change log based on the changes in inStream
	 * 
	 * @param inStream - The stream containing the changelog
	 * 
	 * @throws IOException - if reading the inStream throws an exception
	 */
	public ChangeLog(InputStream inStream) throws IOException {
		
		
		BufferedReader in = new BufferedReader(new InputStreamReader(inStream));
		Change change = Change.load(in);
		
		// Reading stops at the first entry that is not newer than the running version. The file
		// must therefore list newest first, and anything after that entry is never read.
		while (change != null && Version.getInstance().isOlder(change.getVersionNumber())) {
		    
		    changes.add(change);
		    change = Change.load(in);
		}
		
		// The caller's stream is closed here, but only when reading succeeds.
		inStream.close();
	}
	
	/**
	 * Checks if there are any changes
	 * 
	 * @return true if there are changes, otherwise false
	 */
	public boolean hasChanges() {
	    
	    return changes.size() > 0;
	}
	
	/**
	 * Checks if there are any required changes.
	 * 
	 * If this method returns true then all changes should be displayed 
	 * and the user should not be able to cancel the update
	 *
	 * @return true if there are required changes, otherwise false
	 */
	public boolean isRequired() {
	    
	    for (int i = 0; i < this.changes.size(); i++) {
            Change change = this.changes.get(i);
            if (change.isRequired()) {
                return true;
            }
        }
	    return false;
	}
	
	/**
	 * Gets the version number of the latest version in the changes
	 * 
	 * @return the version numbers as a string like: x.y.z
	 */
	public String getLatestVersion() {
	    // Relies on newest-first order. With no changes this throws IndexOutOfBoundsException, so
	    // check hasChanges first.
	    return this.changes.get(0).getVersionNumber();
	}

	/**
	 * Gets the list of all changes
	 * 
	 * @return the list of changes
	 */
	public List<Change> getChanges() {
		
		// Returns the internal list, so changes made by the caller alter this ChangeLog.
		return this.changes;
		
	}
	
	/**
	 * Outputs all changes in this ChangeLog. It's the output of
	 * all the toString methods in the changes that are attached to this 
	 * ChangeLog.
	 * 
	 * @return the string representing all changes
	 */
	public String toString() {
		
	    StringBuffer buf = new StringBuffer();
		for(int i = 0; i < this.changes.size(); i++) {

			Change change = changes.get(i);
			buf.append(change.toString());
		}
		
		return buf.toString();
	}
	
	/**
	 * A Change is one version entry in the ChangeLog.txt file: a line with 
	 * the date and version number followed by the lines describing the changes.
	 *
	 */
	public static class Change {
		
		/**
		 * Holds the date for this change
		 */
		private String date;
		/**
		 * Holds the version number for this change
		 */
		private String versionNumber;
		/**
		 * Holds the list of Strings representing the changes
		 */
		private List<String> changes;
		/**
		 * Tells if this is a required update
		 */
		private boolean required = false;
		
		/**
		 * Creates a new Change with the specified date, version number and 
		 * changes.
		 * 
		 * @param date - The date this change was made
		 * @param versionNumber - The version number this change represents
		 * @param changes - The list of changes made 
		 * 
		 */
		public Change(String date, String versionNumber, List<String> changes) {
		    
			this.date = date;
			this.versionNumber = versionNumber;
			String change;
			for(int i = 0; i < changes.size(); i++) {
				change = changes.get(i);
				// A single line starting with "* REQUIRED: " after trimming marks the whole entry
				// as required. Case and the trailing space must match exactly.
				if (change.trim().startsWith("* REQUIRED: ")) {
				    required = true;
				}
			}
			// The list is kept as passed in, not copied.
			this.changes = changes;
		}
		
		/**
		 * Tells if this is a required update. The requirement is based on 
		 * the listed changes. So if a change starts with
		 * "* REQUIRED: " this update should be requried.
		 */
		public boolean isRequired() {
		    
		    return required;
		}
		
		/**
		 * Creates a new Change based on the data loaded 
		 * from the BufferedReader provided.
		 * 
		 * @param in - The reader to read the change information from
		 * 
		 * @return the new Change, or null if the reader has no more lines
		 * 
		 * @throws IOException if reading any of the information from the reader failes
		 */
		public static Change load(BufferedReader in) throws IOException {
			
			// A blank line where a header is expected gives an entry with an empty version and
			// empty description.
			String line = in.readLine();
			String date = null;
			String versionNumber = null;
			if (line == null) {
			    return null;
			}
			// The header is split at the last colon, so the date may contain colons. For example,
			// "dd.mm.yy hh:mm:ss: 1.2.3" gives date "dd.mm.yy hh:mm:ss" and version "1.2.3".
			int index = line.lastIndexOf(":");
			if (index < 0) {
				// With no colon, the whole line is the version and a placeholder date is used.
				date = "00.00.00 00:00:00";
				versionNumber = line;
			} else {
				date = line.substring(0, index).trim();
				versionNumber = line.substring(index + 1).trim();
			}
			ArrayList<String> changes = new ArrayList<String>();
			// Description lines run until a blank line or end of input. The blank separator line
			// is consumed here.
			while ((line = in.readLine()) != null && line.trim().length() != 0) {
			    changes.add(line);
			}
			
			return new Change(date, versionNumber, changes);
		}
		
		/**
		 * Gets the version number of this change.
		 * 
		 * @return the version number of this change
		 */
		public String getVersionNumber() {
			
			return this.versionNumber;
			
		}
		
		/**
		 * Gets the list of changes for this Version.
		 * 
		 * @return the list of changes
		 */
		public List<String> getChanges() {
			
			return this.changes;
			
		}
		
		/**
		 * Gets the date for this change
		 * 
		 * @return the date of this change as specified when this change was created
		 */
		public String getDate() {
			
			return this.date;
		}
		
		/**
		 * Outputs this change in a human readable format, resembling the 
		 * format from the ChangeLog.txt file.
		 * 
		 * @return the nicely formated change
		 */
		public String toString() {
			
			StringBuffer buf = new StringBuffer(this.date);
			// Written as header, lines, then a blank line, the same layout load reads.
			buf.append(": ").append(this.versionNumber).append("\n");
			String change = null;
			for(int i = 0; i < this.changes.size(); i++) {
				change = this.changes.get(i);
				buf.append(change).append("\n");
			}
			buf.append("\n");
			
			return buf.toString();		
		}

	}
}
