/* Stand-in for the DocuShare Java API (see README): the real library and server cannot be had here. */
package com.xerox.docushare;

import java.util.List;

public class DSResultIterator {
    private final List<DSObject> found;
    private int next = 0;

    DSResultIterator(List<DSObject> found) {
        this.found = found;
    }

    public int size() {
        return found.size();
    }

    public boolean hasNext() {
        return next < found.size();
    }

    public DSSearchResult nextObject() throws DSException {
        return new DSSearchResult(found.get(next++));
    }

    public void close() {
    }
}
