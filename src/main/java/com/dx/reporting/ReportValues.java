package com.dx.reporting;

import java.util.Iterator;

/**
 * Provides values which the report utilises when filling out the report.
 */
public interface ReportValues {
	
	/**
	 * Returns an iterator which returns maps of values to be utilised when filling out the report.
	 * @param name which defines the iterator source
	 * @return iterator which returns maps to be utilised
	 */
	public Iterator iterator(String name);
}
