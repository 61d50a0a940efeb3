/* Stand-in for the DocuShare Java API (see README): the real library and server cannot be had here. */
package com.xerox.docushare;

import com.xerox.docushare.object.DSDocument;
import com.xerox.docushare.object.DSUser;
import com.xerox.docushare.property.DSProperties;
import com.xerox.docushare.query.DSQuery;

import java.util.ArrayList;
import java.util.List;

/** A login to the stand-in repository; it stays open. */
public class DSSession {
    private final Repository repo;
    private final DSUser principal;

    DSSession(Repository repo, DSUser principal) {
        this.repo = repo;
        this.principal = principal;
    }

    public boolean isClosed() {
        return false;
    }

    public DSHandle getLoginPrincipalHandle() {
        return principal.getHandle();
    }

    /** Throws for an unknown handle; a null handle gives null. */
    public DSObject getObject(DSHandle handle) throws DSException {
        return handle == null ? null : repo.getObject(handle);
    }

    public DSObject getObject(DSHandle handle, DSSelectSet select) throws DSException {
        return getObject(handle);
    }

    /** The class of that name, or null. */
    public DSClass getDSClass(String name) throws DSException {
        return DSClass.find(name);
    }

    public DSClass[] getDSClasses() throws DSException {
        return DSClass.all();
    }

    /** The objects in no container, users aside. */
    public DSObjectIterator rootObjects(DSSelectSet select) throws DSException {
        List<DSObject> roots = new ArrayList<>();
        for (DSObject o : repo.all()) {
            if (o.parents.isEmpty() && !(o instanceof DSUser)) {
                roots.add(o);
            }
        }
        return new DSObjectIterator(roots);
    }

    /**
     * Follows the path of values of the property (such as "Object.title") down from the root
     * objects; null where a step is missing.
     */
    public DSObject getResolvedObject(String property, String[] names, DSSelectSet select) throws DSException {
        String prop = property.substring(property.lastIndexOf('.') + 1);
        DSObjectIterator level = rootObjects(select);
        DSObject found = null;
        for (String name : names) {
            found = null;
            while (found == null && level.hasNext()) {
                DSObject o = level.nextObject();
                if (name.equals(o.get(prop))) {
                    found = o;
                }
            }
            if (found == null) {
                return null;
            }
            level = new DSObjectIterator(repo.children(found));
        }
        return found;
    }

    /** A null owner makes the login principal the owner. */
    public DSHandle createObject(DSProperties props, String linkType, DSObject parent, DSLoginPrincipal owner,
            DSAclEntry[] acls) throws DSException {
        return repo.create(props, linkType, parent, owner == null ? principal : owner, acls).getHandle();
    }

    /** Creates the document with one version; sourceElements is not used by the stand-in. */
    public DSHandle createDocument(DSProperties doc, DSProperties version, DSProperties rendition,
            DSContentElement[] content, DSContentElement[] sourceElements, String linkType, DSObject parent,
            DSLoginPrincipal owner, DSAclEntry[] acls) throws DSException {
        DSContentElement[] loaded = Repository.load(content);
        DSDocument created = (DSDocument) repo.create(doc, linkType, parent, owner == null ? principal : owner, acls);
        created.addVersion(version, rendition, loaded);
        return created.getHandle();
    }

    public DSSearchResultSet search(DSQuery query) throws DSException {
        return new DSSearchResultSet(query.run(repo));
    }
}
