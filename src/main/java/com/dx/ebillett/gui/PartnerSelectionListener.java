/*
 * Callback that PartnerCombo.fireSelected calls once for each accepted partner choice.
 */
package com.dx.ebillett.gui;

public interface PartnerSelectionListener {
	void partnerSelected(PartnerSelectionEvent event);
}
