/* Stand-in for the DocuShare Java API (see README): the real library and server cannot be had here. */
package com.xerox.docushare.object;

import com.xerox.docushare.DSContentElement;
import com.xerox.docushare.DSException;

import java.util.Map;

public class DSRendition {
    private final Map<String, Object> props;
    private final DSContentElement[] content;

    DSRendition(Map<String, Object> props, DSContentElement[] content) {
        this.props = props;
        this.content = content;
    }

    /** The rendition_type property it was created with, else "original". */
    public String getRenditionType() throws DSException {
        Object type = props.get("rendition_type");
        return type == null ? "original" : type.toString();
    }

    public DSContentElement[] getContentElements() throws DSException {
        return content;
    }
}
