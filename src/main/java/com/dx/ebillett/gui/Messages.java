/*
 * Shows a modal error dialog over the main frame with the given title and message.
 */
package com.dx.ebillett.gui;

import javax.swing.JOptionPane;

public class Messages {
  public static void showError(String tittel, String melding) {
    JOptionPane.showMessageDialog(MainFrame.getMainFrame(), melding, tittel, JOptionPane.ERROR_MESSAGE);
  }
}
