/* Stand-in for the DocuShare Java API (see README): the real library and server cannot be had here. */
package com.xerox.docushare;

/** One hit of a search. */
public class DSSearchResult {
    private final DSObject object;

    DSSearchResult(DSObject object) {
        this.object = object;
    }

    public DSObject getObject() {
        return object;
    }
}
