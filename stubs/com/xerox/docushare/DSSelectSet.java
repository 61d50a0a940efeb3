/* Stand-in for the DocuShare Java API (see README): the real library and server cannot be had here. */
package com.xerox.docushare;

/** The properties a call should fetch. The stand-in always holds them all, so it needs no names. */
public class DSSelectSet {
    public static final DSSelectSet NO_PROPERTIES = new DSSelectSet();
    public static final DSSelectSet ALL_PROPERTIES = new DSSelectSet();

    public DSSelectSet() {
    }

    public DSSelectSet(String name) {
    }

    public DSSelectSet(String[] names) {
    }
}
