/*
 * Declares an empty class with no members.
 */
package com.dx.ebillett.seattool;

public class test {
}
