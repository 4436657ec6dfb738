/*
 * Fills xfordet.arr_nr from xforest through an ODBC source, matching rows on dato, kl and sal,
 * while a ConversionInsertUI frame receives this object as its entry. size is set before the loop
 * and processed grows once per xforest row, so getProcessed and getSize can report progress.
 */
package com.dx.tools;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import java.util.List;

public class UpdateXForDet implements Updateable {

	int processed = 0;

	int size = 0;

	public UpdateXForDet() {
		ConversionInsertUI ui = new ConversionInsertUI();
		ui.setEntry(this);
		GuiUtil.createFrame(ui, 400, 300);
	}

	public static void main(String[] args) throws DatabaseException {
		Database.initialize("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:haugesund");

		Database.setCloseResultSet(false);
		new UpdateXForDet().doIt();
	}

	private void doIt() throws DatabaseException {
		long now = System.currentTimeMillis();
		List<DefaultDataObject> list = DataObject.load(DefaultDataObject.class, "select arr_nr, dato, kl, sal from xforest");
		size = list.size();
		for (int i=0;i<list.size();i++) {
			DefaultDataObject obj = list.get(i);
			try {
				Database.execute("update xfordet set arr_nr = ? where dato = ? and kl = ? and sal = ?",
						obj.getValue("arr_nr"),
						obj.getValue("dato"),
						obj.getValue("kl"),
						obj.getValue("sal")
					);
			} catch (DatabaseException e) {
				// A failed update is printed and still counted as processed, so processed reaches
				// size even when some rows fail.
				e.printStackTrace();
			}
			processed++;
		}
		System.out.println(String.format("Used %dms", (System.currentTimeMillis() - now)));
		// Ends the JVM, and with it the frame, once every row has been tried.
		System.exit(0);
	}

	public int getProcessed() {
		return processed;
	}

	public int getSize() {
		return size;
	}

	public String getTable() {
		return "xfordet";
	}
}
