package com.dx.csv;

import org.dom4j.Element;

/**
 * Import entry represents a single import entry. An import entry consists of a column, a unique
 * key representing what the data are and a type.
 * If type is date it must be formatted as dd.mm.yyyy.
 */
public class ImportEntry
{
	/** Type of entry. */
	public enum Type {DATO, TALL, FLYTTALL}

	private Integer column;
	private String key;
	private String displayName;
	private boolean required = false;
	private Type type;

	/**
	 * Returns a format description if applicable.
	 * @return format description or empty string
	 */
	public String getFormatDescription() {
		if (type != null) {
			switch (type) {
				case DATO:
					return "dd.mm.åååå";
			}
		}
		return "";
	}

	/**
	 * Missing "required" reads as false; "type" is matched case-insensitively, and an unknown name
	 * throws IllegalArgumentException.
	 */
	public ImportEntry(Element element) {
		key = element.attributeValue("key");
		displayName = element.attributeValue("displayName");
		required = Boolean.valueOf(element.attributeValue("required"));
		String s = element.attributeValue("column");
		if (s != null) {
			column = Integer.valueOf(s);
		}
		s = element.attributeValue("type");
		if (s != null) {
			type = Type.valueOf(s.toUpperCase());
		}
	}

	/**
	 * Constructs an ImportEntry with given key and display name. The new entry is not
	 * required.
	 * @param key key for import entry
	 * @param displayName display name for import entry
	 */
	public ImportEntry(String key, String displayName) {
		this(key, displayName, false);
	}

	/**
	 * Constructs a new import entry with the specified key, display name and required
	 * state.
	 * @param key key for entry
	 * @param displayName display name for entry
	 * @param required true if entry is required
	 */
	public ImportEntry(String key, String displayName, boolean required) {
		this.key = key;
		this.displayName = displayName;
		this.required = required;
	}

	/**
	 * Return column.
	 * @return column
	 */
	public Integer getColumn() {
		return column;
	}

	/**
	 * Set the column.
	 * @param column column to set
	 */
	public void setColumn(Integer column) {
		this.column = column;
	}

	/**
	 * Returns key.
	 * @return key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * Returns the display name of import entry.
	 * @return display name
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Return true if this is a required entry else false.
	 * @return true if required else false
	 */
	public boolean isRequired() {
		return required;
	}

	/**
	 * Return data type of entry. Returned value is null by default.
	 * @return type or null if none
	 */
	public Type getType() {
		return type;
	}

	/**
	 * Column is left out, so two entries differing only in their mapped column are equal.
	 */
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof ImportEntry)) return false;

		ImportEntry entry = (ImportEntry) o;

		if (required != entry.required) return false;
		if (displayName != null ? !displayName.equals(entry.displayName) : entry.displayName != null) return false;
		// Key must be non-null here and in hashCode; a null key throws NullPointerException.
		if (!key.equals(entry.key)) return false;
		if (type != entry.type) return false;

		return true;
	}

	/**
	 * Hashing on key alone stays consistent with equals, since equal entries always share a key.
	 */
	public int hashCode()
	{
		return key.hashCode();
	}

	/**
	 * Attributes written here are the ones the Element constructor reads back; column and type are
	 * omitted when null, and reload as null.
	 */
	public void save(Element element)
	{
		element.addAttribute("key", key);
		element.addAttribute("displayName", displayName);
		element.addAttribute("required", String.valueOf(required));
		if (column != null) {
			element.addAttribute("column", String.valueOf(column));
		}
		if (type != null) {
			element.addAttribute("type", type.toString());
		}
	}
}
