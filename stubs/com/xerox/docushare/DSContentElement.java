/* Stand-in for the DocuShare Java API (see README): the real library and server cannot be had here. */
package com.xerox.docushare;

import java.util.Arrays;

/** The content of a rendition, held in memory. */
public class DSContentElement {
    final byte[] data;
    final String fileName;
    private int position = -1;

    DSContentElement(byte[] data, String fileName) {
        this.data = data;
        this.fileName = fileName;
    }

    public void open() throws DSException {
        position = 0;
    }

    public void close() throws DSException {
        position = -1;
    }

    public long getContentLength() {
        return data.length;
    }

    /** The next n bytes at most; the element must be open. */
    public byte[] read(int n) throws DSException {
        if (position < 0) {
            throw new DSContentElementException("Content element is not open");
        }
        int end = Math.min(data.length, position + n);
        byte[] result = Arrays.copyOfRange(data, position, end);
        position = end;
        return result;
    }

    public String getPreferredFileName() {
        return fileName;
    }
}
