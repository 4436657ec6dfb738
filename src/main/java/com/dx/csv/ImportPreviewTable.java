/*
 * Previews how the shared ImportTemplate will split a file: update reads the file from the
 * template's start line, parses each line with the template's delimiter and fills one table row
 * per line, with one column per template entry. setFile triggers update, but setEncoding does not,
 * so a caller changing the encoding must call update itself.
 */
package com.dx.csv;

import com.dx.common.GuiUtil;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Map;

public class ImportPreviewTable extends DXTable
{
	private ImportTemplate template;
	private Model model = new Model();
	private int lines = 5;
	private String file;
	private String encoding = "ISO-8859-1";

	public ImportPreviewTable(ImportTemplate template) {
		this.template = template;
		setModel(model);
		for (int i=0; i < template.getRowCount(); i++) {
			// Column headers come from the template's first column, each 100 wide.
			configureColumn(i, (String) template.getValueAt(i, 0), 100);
		}
	}

	public void setFile(String file) {
		this.file = file;
		update();
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void update() {
		if (file != null) {
			model.clear();
			try (BufferedReader reader = new BufferedReader(
					new InputStreamReader(
						new FileInputStream(file),
						encoding
					)
				)) {

				int onLine = 1;
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					if (onLine++ < template.getStartOnLine()) {
						// Not this one.
						continue;
					}

					Map<String, String> result = template.parse(line, template.getDelimiter());
					ArrayList<String> row = new ArrayList<String>();
					// Pre-filling with "" keeps every row as wide as the column count, so keys
					// missing from the parse show blank.
					for (int i=0; i < template.getRowCount(); i++) {
						row.add("");
					}
					for (int i=0; i < template.getRowCount(); i++) {
						String key = template.get(i).getKey();
						ImportEntry.Type type = template.get(i).getType();
						String value = result.get(key);
						if (value != null && value.trim().length() > 0 && type != null) {
							// Validate values according to type.
							switch (type) {
								case DATO:
									try {
										DataImport.dateFormat.parse(value);
									} catch (ParseException e) {
										// Values that the dd.MM.yyyy format cannot parse are shown
										// as this marker instead.
										value = "<feil format>";
									}
									break;
							}
						}
						if (value != null && value.length() > 0) {
							row.set(i, value);
						}
					}
					model.add(row);
				}
			} catch (Exception e) {
				// Any failure is shown as an error dialog; rows added before it stay in the table.
				GuiUtil.showError(e);
			}
		}
	}

	private class Model extends DXAbstractTableModel<ArrayList<String>> {
		public int getColumnCount() {
			// Column count follows the template's entry count, matching the row width built in
			// update.
			return template.getRowCount();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			return data.get(rowIndex).get(columnIndex);
		}
	}
}
