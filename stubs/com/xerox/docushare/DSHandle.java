/* Stand-in for the DocuShare Java API (see README): the real library and server cannot be had here. */
package com.xerox.docushare;

public class DSHandle {
    private final String handle;

    public DSHandle(String handle) {
        this.handle = handle;
    }

    public boolean equals(Object o) {
        return o instanceof DSHandle && ((DSHandle) o).handle.equals(handle);
    }

    public int hashCode() {
        return handle.hashCode();
    }

    public String toString() {
        return handle;
    }
}
