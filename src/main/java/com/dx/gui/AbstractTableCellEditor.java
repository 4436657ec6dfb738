package com.dx.gui;

import javax.swing.AbstractCellEditor;
import javax.swing.table.TableCellEditor;

/**
 * Base for table cell editors: listener handling and stop/cancel come from AbstractCellEditor.
 */
public abstract class AbstractTableCellEditor extends AbstractCellEditor implements TableCellEditor {
}
