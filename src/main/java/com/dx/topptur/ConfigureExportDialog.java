/*
 * Empty class with no fields, constructors or methods.
 */
package com.dx.topptur;

public class ConfigureExportDialog {
}
