/*
 * Callbacks OrdreCache invokes after adding, changing or removing an Ordre.
 */
package com.dx.ebillett.backend.models;

public interface OrdreListener
{
	void ordreChanged(Ordre ordre);
	void ordreAdded(Ordre ordre);
	void ordreRemoved(Ordre ordre);
}
