/*
 * Per-partner file storage operations: write, read, copy, test for and delete files by relative
 * path, store a partner logo and look up show logo URLs. Every method can throw IOException.
 */
package com.dx.ebillett.server;

import java.io.IOException;

public interface RemoteCustomerFiles {
    /**
     * Public base URL that show logo URLs are built on.
     */
    String HTTP_PREFIX = "https://pay.ticketshop.example/customerfiles";
	void writeFile(long partnerID, String path, byte[] content) throws IOException;
    void changeLogo(long partnerID, byte[] content) throws IOException;
	String getShowLogoURL(long partnerID, long showID) throws IOException;
    boolean hasLogo(long partnerID) throws IOException;

    byte[] readFile(long partnerID, String path) throws IOException;

    void copyFile(long partnerID, String path, String copyName) throws IOException;

	boolean exists(long partnerID, String path) throws IOException;

    void deleteFile(long partnerID, String filename) throws IOException;
}
