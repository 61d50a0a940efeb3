/* Stand-in for the DocuShare Java API (see README): the real library and server cannot be had here. */
package com.xerox.docushare.object;

import com.xerox.docushare.DSClass;
import com.xerox.docushare.DSHandle;
import com.xerox.docushare.DSLoginPrincipal;
import com.xerox.docushare.Repository;

public class DSUser extends DSLoginPrincipal {
    public DSUser(Repository repo, DSHandle handle, DSClass dsClass) {
        super(repo, handle, dsClass);
    }

    public String getUserName() {
        return (String) get("username");
    }
}
