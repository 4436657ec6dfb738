/*
 * Declares an empty class that adds no fields, methods or behaviour to the models package.
 */
package com.dx.ebillett.models;

public class TicketSale {
}
