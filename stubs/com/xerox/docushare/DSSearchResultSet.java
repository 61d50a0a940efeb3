/* Stand-in for the DocuShare Java API (see README): the real library and server cannot be had here. */
package com.xerox.docushare;

import java.util.List;

public class DSSearchResultSet {
    private final List<DSObject> found;

    DSSearchResultSet(List<DSObject> found) {
        this.found = found;
    }

    public DSResultIterator iterator() {
        return new DSResultIterator(found);
    }

    public void close() {
    }
}
