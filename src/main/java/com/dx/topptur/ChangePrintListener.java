/*
 * Receives the new print setting each time ChangePrintAction toggles.
 */
package com.dx.topptur;

public interface ChangePrintListener {
  void printingChanged(boolean option);
}
