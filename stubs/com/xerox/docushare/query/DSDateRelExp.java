/* Stand-in for the DocuShare Java API (see README): the real library and server cannot be had here. */
package com.xerox.docushare.query;

import java.util.Date;

public class DSDateRelExp extends DSQueryExp {
    DSDateRelExp(String property, String operator, Date date) {
        super(property, operator, date);
    }
}
