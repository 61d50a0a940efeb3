/* Stand-in for the DocuShare Java API (see README): the real library and server cannot be had here. */
package com.xerox.docushare.query;

import com.xerox.docushare.DSHandle;
import com.xerox.docushare.DSObject;
import com.xerox.docushare.DSSelectSet;
import com.xerox.docushare.Repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A search: the objects that pass the expression, inside the scope, of the class; sorted, then cut
 * to the maximum count.
 */
public class DSQuery {
    private final DSQueryExp where;
    private final DSCollectionScope scope;
    private final String className;
    private final DSSortSpec sort;
    private final int max;

    public DSQuery(DSQueryExp where) {
        this(where, null, (DSCollectionScope) null, null, (DSSortSpec) null, Integer.MAX_VALUE);
    }

    /** A handle scope is searched recursively. */
    public DSQuery(DSQueryExp where, DSSelectSet select, DSHandle scope, String className, DSSortSpec sort) {
        this(where, select, new DSCollectionScope(new DSHandle[] { scope }, true), className, sort, Integer.MAX_VALUE);
    }

    public DSQuery(DSQueryExp where, DSSelectSet select, DSCollectionScope scope, String className, String sortProperty,
            int max) {
        this(where, select, scope, className, new DSSortSpec(sortProperty, 1), max);
    }

    public DSQuery(DSQueryExp where, DSSelectSet select, DSCollectionScope scope, String className, DSSortSpec sort,
            int max) {
        this.where = where;
        this.scope = scope;
        this.className = className;
        this.sort = sort;
        this.max = max;
    }

    public static DSTextMatchExp matches(String property, String text) {
        return new DSTextMatchExp(property, "matches", text);
    }

    public static DSTextMatchExp contains(String property, String text) {
        return new DSTextMatchExp(property, "contains", text);
    }

    /** On or after the date; the third argument is not used by the stand-in. */
    public static DSDateRelExp ge(String property, Date date, int unused) {
        return new DSDateRelExp(property, "ge", date);
    }

    /** Before the date; the third argument is not used by the stand-in. */
    public static DSDateRelExp lt(String property, Date date, int unused) {
        return new DSDateRelExp(property, "lt", date);
    }

    public List<DSObject> run(Repository repo) {
        List<DSObject> found = new ArrayList<>();
        for (DSObject o : repo.all()) {
            if (where.accepts(o) && inScope(repo, o) && (className == null || o.isInstanceOf(className))) {
                found.add(o);
            }
        }
        if (sort != null) {
            String prop = DSQueryExp.propName(sort.property);
            found.sort((a, b) -> {
                Comparable va = (Comparable) a.get(prop);
                Comparable vb = (Comparable) b.get(prop);
                int c = va == null ? (vb == null ? 0 : 1) : vb == null ? -1 : va.compareTo(vb);
                return sort.order == 1 ? c : -c;
            });
        }
        return found.size() > max ? found.subList(0, max) : found;
    }

    private boolean inScope(Repository repo, DSObject o) {
        if (scope == null) {
            return true;
        }
        for (DSHandle container : scope.containers) {
            if (repo.isInside(o, container.toString(), scope.recursive)) {
                return true;
            }
        }
        return false;
    }

    public String toString() {
        return "DSQuery[" + where + (className == null ? "" : ", class " + className)
                + (scope == null ? "" : ", in " + Arrays.toString(scope.containers)) + "]";
    }

    public String toXML() {
        return "<query>" + where.toXML() + (className == null ? "" : "<class>" + className + "</class>") + "</query>";
    }
}
