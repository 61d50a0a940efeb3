/* Stand-in for the DocuShare Java API (see README): the real library and server cannot be had here. */
package com.xerox.docushare.property;

import com.xerox.docushare.DSClass;

import java.util.HashMap;
import java.util.Map;

/** The property values of an object still to be created, of one class. */
public class DSProperties {
    private final DSClass dsClass;
    private final Map<String, Object> values = new HashMap<>();

    public DSProperties(DSClass dsClass) {
        this.dsClass = dsClass;
    }

    public void setPropValue(String name, Object value) {
        values.put(name, value);
    }

    public DSClass getDSClass() {
        return dsClass;
    }

    public Map<String, Object> getValues() {
        return values;
    }
}
