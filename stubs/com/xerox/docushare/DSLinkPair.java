/* Stand-in for the DocuShare Java API (see README): the real library and server cannot be had here. */
package com.xerox.docushare;

/** A link from a collection to one of its children. */
public class DSLinkPair {
    private final DSObject linked;

    DSLinkPair(DSObject linked) {
        this.linked = linked;
    }

    public DSObject getLinkedObject() {
        return linked;
    }
}
