/*
 * Event that carries the partner chosen in a PartnerCombo, with the combo as its source; the
 * partner is null when nothing is selected.
 */
package com.dx.ebillett.gui;

import com.dx.ebillett.models.Partner;

import java.util.EventObject;

public class PartnerSelectionEvent extends EventObject {
  private Partner partner;
  public PartnerSelectionEvent(Object source, Partner partner) {
    super(source);
    this.partner = partner;
  }
  public Partner getPartner() {
    return partner;
  }
}
