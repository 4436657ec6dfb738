/*
 * Printable that draws nothing and reports a page for every index except 1, so a normal job prints
 * only one blank page.
 */
package com.dx.efestival.accreditation;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

public class TestPrint implements Printable {

	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
			throws PrinterException {
		return pageIndex == 1 ? NO_SUCH_PAGE : PAGE_EXISTS;
	}

}
