/*
 * Pageable wrapper that passes the page count, page formats and printables straight through to the
 * Pageable given to the constructor. The wrapped object sits in a protected field, so a subclass
 * can override one method and still reach it.
 */
package com.dx.tools;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

public class PageableProxy implements Pageable {
    protected Pageable pageable;

    public PageableProxy(Pageable pageable) {
        this.pageable = pageable;
    }

    public int getNumberOfPages() {
        return pageable.getNumberOfPages();
    }

    public PageFormat getPageFormat(int pageIndex)
            throws IndexOutOfBoundsException {
        return pageable.getPageFormat(pageIndex);
    }

    public Printable getPrintable(int pageIndex)
            throws IndexOutOfBoundsException {
        return pageable.getPrintable(pageIndex);
    }
}
