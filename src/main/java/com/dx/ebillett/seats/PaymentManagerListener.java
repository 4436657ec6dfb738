/*
 * Callback for objects told when the current payment method changes.
 */
package com.dx.ebillett.seats;

public interface PaymentManagerListener {
	void methodChanged(PaymentMethod newMethod);
}
