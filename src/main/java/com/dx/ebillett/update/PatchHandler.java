package com.dx.ebillett.update;

/**
 *
 * A PatchHandler is responsible for installing a patch on the system where 
 * ebillett is running.
 * 
 */
public interface PatchHandler {

    /**
     * Downloads and installs a patch.
     * 
     * @throws PatchException - if the patch could not be installed
     */
    public abstract void installPatch() throws PatchException;

}
