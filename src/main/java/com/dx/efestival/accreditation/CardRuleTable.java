package com.dx.efestival.accreditation;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * Table for editing the rules of a card element: "Og/Eller", field, operator and value. The last
 * row is empty and adds a rule when edited.
 */
public class CardRuleTable extends JTable {
	private CardRuleSet ruleSet = new CardRuleSet();

	public CardRuleTable() {
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Typing in a cell moves focus into the editor, so the keystroke goes to the editor.
		setSurrendersFocusOnKeystroke(true);
		setRowHeight(20);
		setRuleSet(ruleSet);
	}

	public void setRuleSet(CardRuleSet ruleSet) {
		// Cancelling discards the pending edit instead of writing it into the outgoing set.
		if (isEditing()) {
			getCellEditor().cancelCellEditing();
		}
		this.ruleSet = ruleSet;
		// setModel rebuilds the column model, so headers and editors must be set again after it on
		// every call.
		setModel(ruleSet);
		getColumnModel().getColumn(0).setHeaderValue("");
		getColumnModel().getColumn(0).setPreferredWidth(60);
		getColumnModel().getColumn(1).setHeaderValue("Felt");
		getColumnModel().getColumn(1).setPreferredWidth(150);
		getColumnModel().getColumn(2).setHeaderValue("Operator");
		getColumnModel().getColumn(2).setPreferredWidth(120);
		getColumnModel().getColumn(3).setHeaderValue("Verdi");
		getColumnModel().getColumn(3).setPreferredWidth(200);

		JComboBox cmbRuleOperator = new JComboBox(CardRuleSet.Operator.values());
		cmbRuleOperator.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				// The combo holds Operator constants, which setValueAt casts; the text matches
				// getValueAt.
				Object text = value == CardRuleSet.Operator.AND ? "Og" : value == CardRuleSet.Operator.OR ? "Eller" : "";
				return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
			}
		});
		getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(cmbRuleOperator));

		// Values are Field constants, as setValueAt expects for column 1.
		JComboBox cmbField = new JComboBox(CardElementRule.Field.values());
		cmbField.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				return super.getListCellRendererComponent(list, CardElementRule.getFieldName((CardElementRule.Field) value), index, isSelected, cellHasFocus);
			}
		});
		getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(cmbField));

		JComboBox cmbOperator = new JComboBox(CardElementRule.Operator.values());
		cmbOperator.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				return super.getListCellRendererComponent(list, CardElementRule.getOperatorName((CardElementRule.Operator) value), index, isSelected, cellHasFocus);
			}
		});
		getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(cmbOperator));

		// A plain text field hands a String to setValueAt for column 3.
		getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(new JTextField()));
	}

	/**
	 * The rule set as edited; an edit in progress is committed first.
	 */
	public CardRuleSet getRuleSet() {
		if (isEditing()) {
			// Stopping commits the edit into the rule set before it is returned.
			getCellEditor().stopCellEditing();
		}
		return ruleSet;
	}
}
