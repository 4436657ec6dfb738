/*
 * Declares an empty public class with no fields or methods.
 */
package com.dx.efestival.gui;

public class ActivityTreeArtistModel {
}
