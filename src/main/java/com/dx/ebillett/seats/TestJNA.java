/*
 * An entry point whose `main` does nothing.
 */
package com.dx.ebillett.seats;

public class TestJNA {

    public static void main(String[] args){
        
        
    }

}
