/* Stand-in for the DocuShare Java API (see README): the real library and server cannot be had here. */
package com.xerox.docushare;

/** Content to upload from a file; its bytes are read when the document or version is created. */
public class FileContentElement extends DSContentElement {
    final String path;

    /** The flag is not used by the stand-in. */
    public FileContentElement(String path, boolean flag) {
        super(null, null);
        this.path = path;
    }
}
