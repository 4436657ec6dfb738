/*
 * Declares an empty class with no members or behaviour.
 */
package com.dx.efestival.gui;

public class AboutDialog {
}
