/*
 * Callback interface for a completed basket sale and its amount.
 */
package com.dx.topptur;

public interface TopTourShoppingBasketListener {
    void transactionCompleted(int amount);
}
