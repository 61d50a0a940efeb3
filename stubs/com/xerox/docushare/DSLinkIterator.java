/* Stand-in for the DocuShare Java API (see README): the real library and server cannot be had here. */
package com.xerox.docushare;

import java.util.List;

public class DSLinkIterator {
    private final List<DSObject> linked;
    private int next = 0;

    public DSLinkIterator(List<DSObject> linked) {
        this.linked = linked;
    }

    public int size() {
        return linked.size();
    }

    public boolean hasNext() {
        return next < linked.size();
    }

    public DSLinkPair nextObject() throws DSException {
        return new DSLinkPair(linked.get(next++));
    }
}
