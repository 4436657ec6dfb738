/*
 * Capability to export data to a file under a sheet name.
 */
package com.dx.gui.proxies;

import java.io.File;
import java.io.IOException;

public interface ExportExcelProxy extends Proxy {
    public void export(File file, String sheetName) throws IOException;
}
