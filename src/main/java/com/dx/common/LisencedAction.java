/*
 * Declares a single method, isLisenced, that an implementing action answers with a boolean.
 */
package com.dx.common;

public interface LisencedAction {
  
  boolean isLisenced();

}
