/* Stand-in for the DocuShare Java API (see README): the real library and server cannot be had here. */
package com.xerox.docushare.query;

public class DSTextMatchExp extends DSQueryExp {
    DSTextMatchExp(String property, String operator, String text) {
        super(property, operator, text);
    }
}
