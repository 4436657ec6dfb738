/*
 * Receives notice when a Leietaker is changed, added or removed.
 */
package com.dx.ebillett.backend.models;

public interface LeietakerListener {
	public void leietakerChanged(Leietaker c);
	public void leietakerAdded(Leietaker c); 
	public void leietakerRemoved(Leietaker c);
}
