/*
 * Contract for an editor that creates and edits one kind of card element, which getElementType
 * identifies.
 */
package com.dx.efestival.accreditation;

public interface CardElementEditor {

    String getElementName();

    String getElementDescription();

    CardElement create(double x, double y, double width, double height);

    void edit(CardElement element);

    Class<? extends CardElement> getElementType();
}
