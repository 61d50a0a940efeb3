/* Stand-in for the DocuShare Java API (see README): the real library and server cannot be had here. */
package com.xerox.docushare.query;

import com.xerox.docushare.DSObject;

import java.util.Date;

/** A test of one property, such as "Object.title", against a value. */
public class DSQueryExp {
    private final String property;
    private final String operator;
    private final Object value;

    DSQueryExp(String property, String operator, Object value) {
        this.property = property;
        this.operator = operator;
        this.value = value;
    }

    static String propName(String property) {
        return property.substring(property.lastIndexOf('.') + 1);
    }

    boolean accepts(DSObject o) {
        Object v = o.get(propName(property));
        if (v == null) {
            return false;
        } else if (operator.equals("matches")) {
            return v.toString().equals(value.toString());
        } else if (operator.equals("contains")) {
            return v.toString().contains(value.toString());
        } else if (!(v instanceof Date)) {
            return false;
        }
        int c = ((Date) v).compareTo((Date) value);
        return operator.equals("ge") ? c >= 0 : c < 0;
    }

    public String toString() {
        return property + " " + operator + " " + value;
    }

    String toXML() {
        return "<" + operator + " prop=\"" + property + "\">" + value + "</" + operator + ">";
    }
}
