/*
 * Shows the Function reference data in a table using the shared browser base, with its own editor,
 * table model and cell renderer. Each time the table selection settles, a parameterised person
 * query is built from the selected functions and handed to the SMS toolbar action, so that action
 * always targets whoever holds the currently selected functions.
 */
package com.dx.efestival.gui;

import com.dx.common.ImageLoader;
import com.dx.db.DatabaseException;
import com.dx.db.Query;
import com.dx.efestival.model.Function;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

public class FunctionBrowser extends ReferenceDataBrowser<Function> {
	
	private SendSMSAction smsAction = new SendSMSAction();
	
	public FunctionBrowser() throws DatabaseException {
		super(Function.class, new FunctionEditor(), new FunctionTableModel());
		setRenderer(new FunctionBrowser.Renderer());
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Intermediate selection events are skipped so the query is rebuilt once per
				// completed selection; with no row selected the action gets a null query.
				if(!e.getValueIsAdjusting()) {
					if(table.getSelectedRow() >= 0) {
						smsAction.setQuery(buildQuery());
					} else {
						smsAction.setQuery(null);
					}
				}
			}
		});
		toolbar.add(smsAction);
	}
	private Query buildQuery() {
		int [] rows = table.getSelectedRows();
		// One placeholder per selected row, comma separated: three selected rows give "(?,?,?)",
		// matched one-to-one by the ids array below.
		StringBuffer appends = new StringBuffer("("); 
		for(int i = 0; i < rows.length; i++) {
			appends.append("?");
			if(i < rows.length -1) {
				appends.append(",");	
			}
		}
		appends.append(")");
		
		Long [] ids = new Long[rows.length];
		for(int i = 0; i < rows.length; i++) {
			int row = rows[i];
			// Each view row is passed through getOrigRow before reading the model, so the ids come
			// from the model's own row indexing.
			ids[i] = model.get(table.getOrigRow(row)).getId();
		}
		
		return new Query("select person.mobil, person.id from person, person_funksjon where person_funksjon.funksjon_id in " + appends.toString() + " and person.id = person_funksjon.person_id", ids);
	}
	
	protected String getDeleteText() {
		return "OBS! Ved sletting av funksjoner som har vært i bruk mister man historikk. Deaktiver i stedet funksjonen. Vil du forsette?";
	}
	
	private class Renderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			// Columns 0, 4 and 5 show a Boolean as an icon (error for 0, check for 4 and 5) with
			// the text cleared; other columns keep the default text.
			switch(column) {
				case 0:
					setIcon(((Boolean)value) ? ImageLoader.loadImageIcon("dx", "error.png") : null);
					setText("");
					break;
				case 4:
					setIcon(((Boolean)value) ? ImageLoader.loadImageIcon("dx", "check.png") : null);
					setText("");
					break;
				case 5:
					setIcon(((Boolean)value) ? ImageLoader.loadImageIcon("dx", "check.png") : null);
					setText("");
					break;
			}
			
			return this;
		}
	}
	
}
