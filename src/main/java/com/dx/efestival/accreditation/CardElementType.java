/*
 * Element kind names, stored in the XML type attribute.
 */
package com.dx.efestival.accreditation;

public enum CardElementType {
    TEXT, IMAGE, VARIABLE, BOX, BARCODE, TICKETID_QR_CODE
}
