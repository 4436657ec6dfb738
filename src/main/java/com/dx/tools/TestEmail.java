/*
 * Entry point whose body is empty, so running it does nothing.
 */
package com.dx.tools;

public class TestEmail {
    public static void main(String[] args) throws Exception {
    }
}
