/* Stand-in for the DocuShare Java API (see README): the real library and server cannot be had here. */
package com.xerox.docushare;

import java.util.Iterator;
import java.util.List;

public class DSObjectIterator {
    private final Iterator<DSObject> it;

    public DSObjectIterator(List<DSObject> objects) {
        this.it = objects.iterator();
    }

    public boolean hasNext() {
        return it.hasNext();
    }

    public DSObject nextObject() throws DSException {
        return it.next();
    }
}
