/* Stand-in for the DocuShare Java API (see README): the real library and server cannot be had here. */
package com.xerox.docushare;

import com.xerox.docushare.property.DSPropDesc;
import com.xerox.docushare.property.DSProperties;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** The classes of the stand-in: Collection, Document, Version, Rendition, User and Group; none is cloned. */
public class DSClass {
    private static final Map<String, DSClass> CLASSES = new LinkedHashMap<>();
    static {
        for (String name : new String[] { "Collection", "Document", "Version", "Rendition", "User", "Group" }) {
            CLASSES.put(name, new DSClass(name));
        }
    }

    private final String name;
    private final Map<String, DSPropDesc> descs = new HashMap<>();

    private DSClass(String name) {
        this.name = name;
        descs.put("create_date", new DSPropDesc(true));
    }

    /** The class of that name, or null. */
    static DSClass find(String name) {
        return CLASSES.get(name);
    }

    public static DSClass named(String name) throws DSException {
        DSClass c = CLASSES.get(name);
        if (c == null) {
            throw new DSException("No class " + name);
        }
        return c;
    }

    static DSClass[] all() {
        return CLASSES.values().toArray(new DSClass[0]);
    }

    public String getName() {
        return name;
    }

    public String getOriginalClassName() {
        return name;
    }

    public boolean isClonedFrom(DSClass other) {
        return this == other;
    }

    public DSProperties createPrototype() {
        return new DSProperties(this);
    }

    /** The descriptor of the property, shared by every object of the class. */
    public synchronized DSPropDesc getPropDesc(String propName) {
        return descs.computeIfAbsent(propName, n -> new DSPropDesc(false));
    }

    public String toString() {
        return name;
    }
}
