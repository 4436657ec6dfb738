/*
 * Callbacks for partner list changes; PartnerModel implements all three.
 */
package com.dx.ebillett.models;

public interface PartnerListener
{
    void partnerAdded(Partner partner);

    void partnerRemoved(Partner partner);

    void partnerChanged(Partner partner);
}
