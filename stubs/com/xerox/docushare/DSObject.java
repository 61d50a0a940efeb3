/* Stand-in for the DocuShare Java API (see README): the real library and server cannot be had here. */
package com.xerox.docushare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An object of the stand-in repository. set() stages a change that save() commits; links and
 * access control entries change at once.
 */
public class DSObject {
    protected final Repository repo;
    private final DSHandle handle;
    private final DSClass dsClass;
    final Map<String, Object> props = new HashMap<>();
    private final Map<String, Object> pending = new HashMap<>();
    final List<String> parents = new ArrayList<>();
    final List<DSAclEntry> acl = new ArrayList<>();

    public DSObject(Repository repo, DSHandle handle, DSClass dsClass) {
        this.repo = repo;
        this.handle = handle;
        this.dsClass = dsClass;
    }

    public DSHandle getHandle() {
        return handle;
    }

    public DSClass getDSClass() {
        return dsClass;
    }

    public boolean isInstanceOf(String className) {
        return dsClass.getName().equals(className);
    }

    public String getTitle() throws DSException {
        return (String) get("title");
    }

    /** The value of a property, with the changes not yet saved. */
    public Object get(String name) {
        return pending.containsKey(name) ? pending.get(name) : props.get(name);
    }

    /** The names of the saved properties. */
    public List<String> getPropertyNames() {
        return new ArrayList<>(props.keySet());
    }

    public void set(String name, String value) throws DSException {
        stage(name, value);
    }

    public void set(String name, Integer value) throws DSException {
        stage(name, value);
    }

    public void set(String name, Float value) throws DSException {
        stage(name, value);
    }

    public void set(String name, Boolean value) throws DSException {
        stage(name, value);
    }

    public void set(String name, Date value) throws DSException {
        stage(name, value);
    }

    private void stage(String name, Object value) throws DSException {
        if (dsClass.getPropDesc(name).isReadOnly()) {
            throw new DSException("Property " + name + " is read-only");
        }
        pending.put(name, value);
    }

    public DSLoginPrincipal getOwner() throws DSException {
        Object owner = get("owner");
        return owner == null ? null : (DSLoginPrincipal) repo.getObject(new DSHandle((String) owner));
    }

    public void setOwner(DSLoginPrincipal owner) throws DSException {
        if (owner == null) {
            throw new DSException("No owner given for " + handle);
        }
        stage("owner", owner.getHandle().toString());
    }

    public void save() throws DSException {
        props.putAll(pending);
        pending.clear();
    }

    public DSObjectIterator getParents(DSSelectSet select) throws DSException {
        List<DSObject> result = new ArrayList<>();
        for (String parent : parents) {
            result.add(repo.getObject(new DSHandle(parent)));
        }
        return new DSObjectIterator(result);
    }

    public void addSource(String linkType, DSObject source) throws DSException {
        checkContainment(linkType);
        if (!parents.contains(source.getHandle().toString())) {
            parents.add(source.getHandle().toString());
        }
    }

    public void removeSource(String linkType, DSObject source) throws DSException {
        checkContainment(linkType);
        parents.remove(source.getHandle().toString());
    }

    protected static void checkContainment(String linkType) throws DSException {
        if (!"containment".equals(linkType)) {
            throw new DSException("Unsupported link type " + linkType);
        }
    }

    public DSAclEntry[] getAclEntries() throws DSException {
        return acl.toArray(new DSAclEntry[0]);
    }

    /** Removes the entries of remove, then adds those of add; the other arguments are not used here. */
    public void modifyAclEntries(DSAclEntry[] add, DSAclEntry[] remove, DSAclEntry[] change, boolean b1, boolean b2)
            throws DSException {
        if (remove != null) {
            acl.removeAll(Arrays.asList(remove));
        }
        if (add != null) {
            acl.addAll(Arrays.asList(add));
        }
    }

    public String toString() {
        return handle.toString();
    }
}
