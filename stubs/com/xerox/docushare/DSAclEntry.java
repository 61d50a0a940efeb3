/* Stand-in for the DocuShare Java API (see README): the real library and server cannot be had here. */
package com.xerox.docushare;

/** One access right of a principal on an object. */
public class DSAclEntry {
    private final DSHandle principal;
    private final String right;

    public DSAclEntry(DSHandle principal, String right) {
        this.principal = principal;
        this.right = right;
    }

    public String toString() {
        return principal + ":" + right;
    }
}
