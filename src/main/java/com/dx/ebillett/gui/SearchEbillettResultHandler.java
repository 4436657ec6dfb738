/*
 * Callback contract through which a list of Ebreceipt results is handed to an implementer.
 */
package com.dx.ebillett.gui;

import com.dx.ebillett.models.Ebreceipt;

import java.util.List;

public interface SearchEbillettResultHandler {
    public void handle(List<Ebreceipt> receipts);
}
