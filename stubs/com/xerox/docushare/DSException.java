/* Stand-in for the DocuShare Java API (see README): the real library and server cannot be had here. */
package com.xerox.docushare;

public class DSException extends Exception {
    public DSException(String message) {
        super(message);
    }
}
