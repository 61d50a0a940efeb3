/* Stand-in for the DocuShare Java API (see README): the real library and server cannot be had here. */
package com.xerox.docushare.object;

import com.xerox.docushare.DSClass;
import com.xerox.docushare.DSContentElement;
import com.xerox.docushare.DSException;
import com.xerox.docushare.DSHandle;
import com.xerox.docushare.DSObject;
import com.xerox.docushare.DSSelectSet;
import com.xerox.docushare.Repository;
import com.xerox.docushare.property.DSProperties;

import java.util.ArrayList;
import java.util.List;

public class DSDocument extends DSObject {
    private final List<DSVersion> versions = new ArrayList<>();

    public DSDocument(Repository repo, DSHandle handle, DSClass dsClass) {
        super(repo, handle, dsClass);
    }

    /** "" when unset. */
    public String getAuthor() throws DSException {
        Object author = get("author");
        return author == null ? "" : author.toString();
    }

    public void setAuthor(String author) throws DSException {
        set("author", author);
    }

    public int getVersionCount() throws DSException {
        return versions.size();
    }

    /** The latest version, or null when there is none. */
    public DSVersion getPreferredVersion(DSSelectSet select) throws DSException {
        return versions.isEmpty() ? null : versions.get(versions.size() - 1);
    }

    /** Adds a version holding the content as it is now and returns its handle. */
    public DSHandle addVersion(DSProperties version, DSProperties rendition, DSContentElement[] content)
            throws DSException {
        DSVersion v = new DSVersion(repo.newHandle("Version"),
                new DSRendition(rendition.getValues(), Repository.load(content)));
        versions.add(v);
        return v.getHandle();
    }
}
