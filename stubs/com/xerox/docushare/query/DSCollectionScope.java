/* Stand-in for the DocuShare Java API (see README): the real library and server cannot be had here. */
package com.xerox.docushare.query;

import com.xerox.docushare.DSHandle;

/** The collections a search looks in, with or without their subcollections. */
public class DSCollectionScope {
    final DSHandle[] containers;
    final boolean recursive;

    public DSCollectionScope(DSHandle[] containers, boolean recursive) {
        this.containers = containers;
        this.recursive = recursive;
    }
}
