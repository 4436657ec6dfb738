package com.dx.csv;

import com.dx.gui.DXTable;

/**
 * Table where the user picks the file column of each entry of an import template.
 */
public class ImportTemplateTable extends DXTable
{
	private static final long serialVersionUID = 1L;

	public ImportTemplateTable(ImportTemplate template) {
		super(template);
		// Typing into a cell starts editing it and hands it the focus.
		setSurrendersFocusOnKeystroke(true);
		// Widths by index follow COLUMNS: field, column, format.
		getColumnModel().getColumn(0).setPreferredWidth(200);
		getColumnModel().getColumn(1).setPreferredWidth(60);
		getColumnModel().getColumn(2).setPreferredWidth(100);
	}
}
