/*
 * Table model holding an ordered list of card rules joined by AND or OR, where operator i sits
 * between rule i and rule i+1 and the first rule has none. The table shows one row per rule plus a
 * blank last row; setting a value in that row appends a rule, and column 0 shows the operator
 * before each rule. matches evaluates the rules against a person. save and load write and read
 * them as dom4j rule elements, with the operator stored as an attribute.
 */
package com.dx.efestival.accreditation;

import com.dx.efestival.model.Person;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

import org.dom4j.Element;

public class CardRuleSet extends AbstractTableModel {
	public enum Operator {AND, OR}

	private ArrayList<CardElementRule> rules = new ArrayList<>();
	private ArrayList<Operator> operators = new ArrayList<>();

	public CardRuleSet() {
	}

	/**
	 * Shares the same rule objects with the source; copy is the one that calls copy on each rule.
	 */
	public CardRuleSet(CardRuleSet ruleSet) {
		rules.addAll(ruleSet.rules);
		operators.addAll(ruleSet.operators);
	}

	public int getRowCount() {
		// The extra row past the rules is the blank row where a new rule is entered.
		return rules.size() + 1;
	}

	/**
	 * Calls copy on each rule; operators are enum values and can be shared.
	 */
	public CardRuleSet copy() {
		CardRuleSet newSet = new CardRuleSet();
		for (int i = 0; i < rules.size(); i++) {
			CardElementRule rule = rules.get(i);
			newSet.rules.add(rule.copy());
		}
		for (int i = 0; i < operators.size(); i++) {
			newSet.operators.add(operators.get(i));
		}
		return newSet;
	}

	public int getColumnCount() {
		return 4;
	}

	public CardElementRule.Field getField(int row) {
		return rules.size() > 0 ? rules.get(row).getTheField() : null;
	}
	
	public Object getValueAt(int rowIndex, int columnIndex) {
		// The blank entry row and the operator cell of the first rule show empty text.
		if (rowIndex == rules.size()) {
			return "";
		} else if (rowIndex == 0 && columnIndex == 0) {
			return "";
		} else if (columnIndex == 0) {
			// Row r shows the operator stored at r - 1, the one joining it to the previous rule.
			Operator operator = operators.get(rowIndex - 1);
			return operator == Operator.AND ? "Og" : "Eller";
		} else {
			CardElementRule rule = rules.get(rowIndex);
			switch (columnIndex) {
			case 1:
				return rule.getFieldName();
			case 2:
				return rule.getOperatorName();
			default:
				return rule.getValue();
			}
		}
	}

	/**
	 * Removing rule 0 also removes operator 0, so the new first rule has no preceding operator.
	 */
	public void remove(int row) {
		// Rows at or past the rule count, such as the blank row, are ignored. Example: with A OR B
		// AND C, removing row 1 drops B and the OR before it, which leaves A AND C.
		if (row < rules.size()) {
			rules.remove(row);
			if (row > 0)
				operators.remove(row - 1);
			else if (!operators.isEmpty())
				operators.remove(0);
			fireTableRowsDeleted(row, row);
		}
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// Editing the blank row creates a rule. For the first rule the edited column is set on it;
		// for later rules the value is taken as the joining operator, and the rule's other cells
		// are filled by later edits.
		if (rowIndex == rules.size()) {
			CardElementRule rule = new CardElementRule();
			if (rowIndex == 0) {
				addRule(null, rule);
				switch (columnIndex) {
				case 1:
					rule.setField((CardElementRule.Field)aValue);
					break;

				case 2:
					rule.setOperator((CardElementRule.Operator)aValue);
					break;

				case 3:
					rule.setValue((String)aValue);
					break;
				}
			} else {
				addRule((Operator)aValue, rule);
			}
			// After the append, rules.size() is the index of the new blank row.
			fireTableRowsInserted(rules.size(), rules.size());
		} else {
			CardElementRule rule = rules.get(rowIndex);
			switch (columnIndex) {
			case 0:
				operators.set(rowIndex - 1, (Operator)aValue);
				break;

			case 1:
				rule.setField((CardElementRule.Field)aValue);
				break;

			case 2:
				rule.setOperator((CardElementRule.Operator)aValue);
				break;
				
			case 3:
				rule.setValue((String)aValue);
				break;
			}
		}
	}
	
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Column 0 is editable on every row but the first, which has no operator before it.
		if (columnIndex == 0)
			return rowIndex > 0;
		// On later rows, rule cells are editable only for existing rules with an operator, so the
		// blank row accepts only an operator and a later rule is never added without one.
		if (rowIndex > 0)
			return rowIndex < rules.size() && operators.get(rowIndex - 1) != null;
		return true;
	}

	public void save(Element element) {
		for (int i = 0; i < rules.size(); i++) {
			CardElementRule rule = rules.get(i);
			Element ruleElement = element.addElement("rule");
			rule.save(ruleElement);
			// Rule i is written with the operator before it, so the first rule carries no
			// ruleoperator attribute; load rebuilds the operator list from that order.
			if (i > 0 && i - 1 < operators.size())
				ruleElement.addAttribute("ruleoperator", operators.get(i - 1).toString());
		}
	}

	/**
	 * Appends to the existing rules rather than replacing them; a rule without the attribute adds
	 * no operator. Operator.valueOf throws IllegalArgumentException for an unknown name.
	 */
	public void load(Element element) {
		for (Iterator ruleElements = element.elementIterator("rule"); ruleElements.hasNext(); ) {
			Element ruleElement = (Element)ruleElements.next();
			CardElementRule rule = new CardElementRule();
			rule.load(ruleElement);
			String strOperator = ruleElement.attributeValue("ruleoperator");
			rules.add(rule);
			if (strOperator != null)
				operators.add(Operator.valueOf(strOperator));
		}
	}

	/**
	 * Pass null for the first rule, which has no preceding operator.
	 */
	public void addRule(Operator operator, CardElementRule rule) {
		rules.add(rule);
		if (operator != null)
			operators.add(operator);
	}

	/**
	 * Skjekker om ruel-settet passer for gitt person.
	 */
	public boolean matches(Person person) {
		// AND binds tighter than OR: the set matches when every rule in some OR-separated group
		// holds. Example: A AND B OR C with B false and C true matches, because C holds.
		boolean groupHolds = true;
		for (int i = 0; i < rules.size(); i++) {
			CardElementRule rule = rules.get(i);
			if (!rule.matches(person))
				groupHolds = false;
			// The operator at i follows rule i, so an OR closes the group that rule i ends.
			if (i < operators.size() && operators.get(i) == Operator.OR) {
				if (groupHolds)
					return true;
				groupHolds = true;
			}
		}
		return groupHolds;
	}

	/**
	 * Returnerer sann om regel param index kan være false.
	 */
	private boolean canBeFalse(int i) {
		// Vi kan returnere sann hvis regelen er foregitt av eller
		if (i > 0)
			if (operators.get(i - 1) == Operator.OR)
				return true;
		// Vi kan returnere sann regelen er etterfulgt av eller
		return i < operators.size() && operators.get(i) == Operator.OR;
	}

	/**
	 * Both lists must be equal element by element, which relies on CardElementRule.equals;
	 * hashCode combines the same two lists.
	 */
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		CardRuleSet ruleSet = (CardRuleSet)o;

		if (!operators.equals(ruleSet.operators)) return false;
		if (!rules.equals(ruleSet.rules)) return false;

		return true;
	}

	public int hashCode() {
		int result;
		result = rules.hashCode();
		result = 31 * result + operators.hashCode();
		return result;
	}
}
