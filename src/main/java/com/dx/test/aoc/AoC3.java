/*
 * Declares an empty public class with no fields or methods.
 */
package com.dx.test.aoc;

public class AoC3 {

}
