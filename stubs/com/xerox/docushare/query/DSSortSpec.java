/* Stand-in for the DocuShare Java API (see README): the real library and server cannot be had here. */
package com.xerox.docushare.query;

/** Sort by the property, ascending for 1, else descending. */
public class DSSortSpec {
    final String property;
    final int order;

    public DSSortSpec(String property, int order) {
        this.property = property;
        this.order = order;
    }
}
