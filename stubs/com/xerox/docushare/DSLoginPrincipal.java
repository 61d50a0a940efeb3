/* Stand-in for the DocuShare Java API (see README): the real library and server cannot be had here. */
package com.xerox.docushare;

public class DSLoginPrincipal extends DSObject {
    public DSLoginPrincipal(Repository repo, DSHandle handle, DSClass dsClass) {
        super(repo, handle, dsClass);
    }
}
