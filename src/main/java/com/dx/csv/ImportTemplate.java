package com.dx.csv;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

import com.dx.common.CSVStringTokenizer;

/**
 * Import template: which file column (1-based) holds each import entry, the delimiter and the
 * first line to import. As a table model it lists one entry per row: field, column, format.
 * The XML form is
 * &lt;importtemplate startOnLine="1" delimiter=";"&gt;&lt;entry key=".." displayName=".." required=".." column=".." type=".."/&gt;...
 */
public class ImportTemplate extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = {"Felt", "Kolonne", "Format"};

	private List<ImportEntry> entries = new ArrayList<ImportEntry>();
	private int startOnLine = 1;
	private String delimiter = ";";

	/**
	 * Reads the default template of a class: the resource &lt;SimpleName&gt;.importtemplate.xml beside it.
	 */
	public ImportTemplate(Class<?> clazz) throws DocumentException {
		// For DataImport this is "DataImport.importtemplate.xml", looked up in the same package as
		// the class.
		String name = clazz.getSimpleName() + ".importtemplate.xml";
		InputStream in = clazz.getResourceAsStream(name);
		if (in == null) {
			throw new DocumentException(String.format("Fant ikke importmal %s for %s", name, clazz.getName()));
		}
		try {
			// Closed here because this constructor opened the stream. The other constructor leaves
			// closing to its caller.
			read(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// read already done
			}
		}
	}

	/**
	 * Reads a template from XML.
	 */
	public ImportTemplate(InputStream in) throws DocumentException {
		read(in);
	}

	private void read(InputStream in) throws DocumentException {
		Element root = new SAXReader().read(in).getRootElement();
		String s = root.attributeValue("startOnLine");
		if (s != null) {
			// A non-numeric value throws NumberFormatException, not DocumentException.
			startOnLine = Integer.parseInt(s);
		}
		// A missing attribute keeps the default: ";" for the delimiter, 1 for the start line.
		s = root.attributeValue("delimiter");
		if (s != null) {
			delimiter = s;
		}
		// The order of the XML entries is the row order of the table and the column order of the
		// preview.
		for (Iterator<?> i = root.elementIterator("entry"); i.hasNext(); ) {
			entries.add(new ImportEntry((Element) i.next()));
		}
	}

	public String toXml() {
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("importtemplate");
		root.addAttribute("startOnLine", String.valueOf(startOnLine));
		root.addAttribute("delimiter", delimiter);
		for (ImportEntry entry : entries) {
			entry.save(root.addElement("entry"));
		}
		StringWriter out = new StringWriter();
		try {
			XMLWriter writer = new XMLWriter(out, OutputFormat.createPrettyPrint());
			writer.write(document);
			writer.close();
		} catch (IOException e) {
			// a StringWriter does not fail
			throw new IllegalStateException(e);
		}
		return out.toString();
	}

	/**
	 * Splits the line at the delimiter and maps each entry's key to the value in its column.
	 * Entries without a column, or whose column the line lacks, are left out; a required entry
	 * whose column the line lacks fails.
	 */
	public Map<String, String> parse(String line, String delimiter) throws ImportException {
		List<String> values = new ArrayList<String>();
		// The delimiter argument is used here, not the template's own field.
		CSVStringTokenizer tokenizer = new CSVStringTokenizer(line, delimiter);
		for (String token = tokenizer.nextToken(); token != null; token = tokenizer.nextToken()) {
			values.add(token);
		}
		Map<String, String> result = new HashMap<String, String>();
		for (ImportEntry entry : entries) {
			Integer column = entry.getColumn();
			if (column == null) {
				continue;
			}
			// Columns are 1-based: with values [a, b, c], column 3 gives "c", while 0 or 4 gives
			// nothing.
			if (column < 1 || column > values.size()) {
				if (entry.isRequired()) {
					throw new ImportException(String.format("Linjen mangler kolonne %d (%s): %s", column, entry.getDisplayName(), line));
				}
				continue;
			}
			// Two entries with the same key: the later one overwrites the earlier.
			result.put(entry.getKey(), values.get(column - 1));
		}
		return result;
	}

	/**
	 * True when every required entry has a column.
	 */
	public boolean isValid() {
		for (ImportEntry entry : entries) {
			if (entry.isRequired() && entry.getColumn() == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when the other template defines other entries (column choices are not compared).
	 */
	public boolean isChanged(ImportTemplate other) {
		return !entries.equals(other.entries);
	}

	public ImportEntry get(int index) {
		return entries.get(index);
	}

	public int getStartOnLine() {
		return startOnLine;
	}

	public void setStartOnLine(int startOnLine) {
		this.startOnLine = startOnLine;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public int getRowCount() {
		return entries.size();
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	@Override
	public Class<?> getColumnClass(int column) {
		// Integer for the column number, so the table edits it as a number.
		return column == 1 ? Integer.class : String.class;
	}

	public Object getValueAt(int row, int column) {
		ImportEntry entry = entries.get(row);
		switch (column) {
			case 0:
				return entry.getDisplayName();
			case 1:
				return entry.getColumn();
			default:
				return entry.getFormatDescription();
		}
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column == 1;
	}

	/**
	 * Sets the file column of an entry; an empty value clears it.
	 */
	@Override
	public void setValueAt(Object value, int row, int column) {
		if (column != 1) {
			return;
		}
		Integer col = null;
		if (value instanceof Number) {
			// A fractional number is truncated: 2.7 becomes column 2.
			col = ((Number) value).intValue();
		} else if (value != null && value.toString().trim().length() > 0) {
			// " 3 " becomes 3. Non-numeric text throws NumberFormatException.
			col = Integer.valueOf(value.toString().trim());
		}
		entries.get(row).setColumn(col);
		// Listeners such as DataImport react to this event by re-checking OK and refreshing the
		// preview.
		fireTableRowsUpdated(row, row);
	}
}
