/* Stand-in for the DocuShare Java API (see README): the real library and server cannot be had here. */
package com.xerox.docushare.object;

import com.xerox.docushare.DSClass;
import com.xerox.docushare.DSException;
import com.xerox.docushare.DSHandle;
import com.xerox.docushare.DSLinkIterator;
import com.xerox.docushare.DSObject;
import com.xerox.docushare.DSObjectIterator;
import com.xerox.docushare.DSSelectSet;
import com.xerox.docushare.Repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DSCollection extends DSObject {
    public DSCollection(Repository repo, DSHandle handle, DSClass dsClass) {
        super(repo, handle, dsClass);
    }

    public DSObjectIterator children(DSSelectSet select) throws DSException {
        return new DSObjectIterator(repo.children(this));
    }

    /** The children whose class is named in classNames; the count argument is not used here. */
    public DSLinkIterator getDestinationsLinkPairs(String linkType, int count, String[] classNames,
            DSSelectSet select) throws DSException {
        checkContainment(linkType);
        List<DSObject> linked = new ArrayList<>();
        for (DSObject child : repo.children(this)) {
            if (Arrays.asList(classNames).contains(child.getDSClass().getName())) {
                linked.add(child);
            }
        }
        return new DSLinkIterator(linked);
    }
}
