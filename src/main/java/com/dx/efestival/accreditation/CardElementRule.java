/*
 * Holds one condition that decides whether a card element is shown for a person: a person field,
 * an operator and a stored string value. matches reads the field from the person and turns the
 * stored value into a Long for the numeric fields or keeps it as a string. It then applies the
 * operator with equals or compareTo. Age is worked out from the birth date using the calendar
 * field. Rules are saved to and loaded from XML attributes, and static helpers give display names
 * for fields and operators.
 */
package com.dx.efestival.accreditation;

import com.dx.efestival.model.Person;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.dom4j.Element;

public class CardElementRule {
    private Field field;
    private String value;
    private Operator operator;

    public static enum Operator {
        EQUALS, NOT_EQUALS, GREATER, LESSER, GREATER_EQUALS, LESSER_EQUALS
    }

    public static enum Field {
        AGE, CATEGORY, GROUP, ACCESSLEVEL, FIRSTNAME, LASTNAME, NAME
    }

    /**
     * Scratch calendar for the age calculation, which sets its time twice on each call.
     */
    private GregorianCalendar calendar = new GregorianCalendar();

    public CardElementRule() {
    }

    public CardElementRule(Field field, String value, Operator operator) {
        this.field = field;
        this.value = value;
        this.operator = operator;
    }

    /**
     * Copies field, operator and value; the copy gets its own new calendar.
     */
    public CardElementRule copy() {
        CardElementRule newRule = new CardElementRule();
        newRule.field = field;
        newRule.operator = operator;
        newRule.value = value;
        return newRule;
    }

    public String getValue() {
        return value;
    }

    /**
     * Uses raw compareTo: for the four numeric fields the rule side is a Long, and for the name
     * fields both sides are strings. NOT_EQUALS falls to the default branch.
     */
    public boolean matches(Person person) {
        Comparable v = getValue(person);
            Comparable ruleValue = getRuleValue();
            switch (operator) {
              case EQUALS:
              return v.equals(ruleValue);
            case GREATER:
                 return v.compareTo(ruleValue) > 0;
            case GREATER_EQUALS:
                 return v.compareTo(ruleValue) >= 0;
            case LESSER:
                 return v.compareTo(ruleValue) < 0;
            case LESSER_EQUALS:
                 return v.compareTo(ruleValue) <= 0;
             default:
                 return !v.equals(ruleValue);
         }
    }

    /**
     * Long.valueOf throws NumberFormatException at match time if value is not numeric for these
     * four fields.
     */
    private Comparable getRuleValue() {
        switch (field) {
            case ACCESSLEVEL:
            case CATEGORY:
            case GROUP:
            case AGE:
                return Long.valueOf(value);
            default:
                return value;
        }
    }

    public Field getTheField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    public GregorianCalendar getCalendar() {
        return calendar;
    }

    public void setCalendar(GregorianCalendar calendar) {
        this.calendar = calendar;
    }

    /**
     * Writes the three attributes that load reads back.
     */
    public void save(Element element) {
        element.addAttribute("field", field.toString());
        element.addAttribute("operator", operator.toString());
        element.addAttribute("value", value);
    }

    public void load(Element element) {
        field = Field.valueOf(element.attributeValue("field"));
        operator = Operator.valueOf(element.attributeValue("operator"));
        value = element.attributeValue("value");
    }

    public String getOperatorName() {
        return getOperatorName(operator);
    }

    public String getFieldName() {
        return getFieldName(field);
    }

    /**
     * A null operator gives an empty string, and NOT_EQUALS uses the default branch.
     */
    public static String getOperatorName(CardElementRule.Operator operator) {
        if (operator == null)
            return "";
        switch (operator) {
            case EQUALS:
                return "lik";
            case GREATER:
                return "større";
            case GREATER_EQUALS:
                return "større eller lik";
            case LESSER:
                return "mindre";
            case LESSER_EQUALS:
                return "mindre eller lik";
            default:
                return "ulik";
        }
    }

    /**
     * A null field gives an empty string, and NAME uses the default branch.
     */
    public static String getFieldName(CardElementRule.Field field) {
        if (field == null)
            return "";
        switch (field) {
            case ACCESSLEVEL:
                return "Tilgangsnivå";
            case CATEGORY:
                return "Kategori";
            case GROUP:
                return "Gruppe/organisasjon";
            case AGE:
                return "Alder";
            case FIRSTNAME:
                return "Fornavn";
            case LASTNAME:
                return "Etternavn";
            default:
                return "Navn";
        }
    }

    private Comparable getValue(Person person) {
        switch (field) {
            case ACCESSLEVEL:
                return person.getAccessLevelID();
            case CATEGORY:
                return person.getCategoryID();
            case GROUP:
                return person.getOrganizationID();
            case AGE:
                Date birth = person.getBirth();
                // A missing birth date is treated as the epoch instant, so the age is counted from
                // that year.
                if (birth == null)
                    birth = new Date(0);
                calendar.setTime(birth);
                int birthYear = calendar.get(Calendar.YEAR);
                int birthMonth = calendar.get(Calendar.MONTH);
                int birthDay = calendar.get(Calendar.DAY_OF_MONTH);

                calendar.setTime(new Date());
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                // Takes off a year if the birthday has not come yet this year: same month, birth
                // day 15, today day 10, so a year difference of 30 becomes 29.
                int theYear = year - birthYear;
                if (birthMonth > month) {
                    theYear--;
                } else if (birthMonth == month && birthDay > day) {
                    theYear--;
                }
                // Boxed as Long so it compares with the Long that getRuleValue makes for AGE.
                return (long) theYear;
            case FIRSTNAME:
                return person.getFirstName();
            case LASTNAME:
                return person.getLastName();
            case NAME:
                return person.getName();
        }
        return null;
    }

    /**
     * Compares field, operator and value only; the calendar is ignored.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CardElementRule rule = (CardElementRule) o;

        if (field != rule.field) return false;
        if (operator != rule.operator) return false;
        if (value != null ? !value.equals(rule.value) : rule.value != null) return false;

        return true;
    }

    public int hashCode() {
        int result = field != null ? field.hashCode() : 0;
        result = 31 * result + (value != null ? value.hashCode() : 0);
        result = 31 * result + (operator != null ? operator.hashCode() : 0);
        return result;
    }
}
