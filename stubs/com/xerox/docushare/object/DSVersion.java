/* Stand-in for the DocuShare Java API (see README): the real library and server cannot be had here. */
package com.xerox.docushare.object;

import com.xerox.docushare.DSException;
import com.xerox.docushare.DSHandle;
import com.xerox.docushare.DSSelectSet;

public class DSVersion {
    private final DSHandle handle;
    private final DSRendition rendition;

    DSVersion(DSHandle handle, DSRendition rendition) {
        this.handle = handle;
        this.rendition = rendition;
    }

    public DSHandle getHandle() {
        return handle;
    }

    public DSRendition getPreferredRendition(DSSelectSet select) throws DSException {
        return rendition;
    }
}
