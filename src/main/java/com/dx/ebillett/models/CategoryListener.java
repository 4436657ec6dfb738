package com.dx.ebillett.models;

/**
 * Lyttere som får beskjed om endringer i kategoriene til forestillinger.
 */
public interface CategoryListener {

    /**
     * The show identifies which show's categories changed, so listeners can ignore others.
     */
    public void categoryAdded(Show show, Category category);
    public void categoryRemoved(Show show, Category category);
    public void categoryChanged(Show show, Category category);


}
