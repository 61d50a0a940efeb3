/* Stand-in for the DocuShare Java API (see README): the real library and server cannot be had here. */
package com.xerox.docushare;

public class DSContentElementException extends DSException {
    public DSContentElementException(String message) {
        super(message);
    }
}
