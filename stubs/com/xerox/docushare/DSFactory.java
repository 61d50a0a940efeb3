/* Stand-in for the DocuShare Java API (see README): the real library and server cannot be had here. */
package com.xerox.docushare;

public class DSFactory {
    public DSFactory() {
    }

    /** host may be "host:port". */
    public static DSServer createServer(String host) throws DSException {
        int colon = host == null ? -1 : host.lastIndexOf(':');
        if (colon < 0) {
            return createServer(host, 80);
        }
        try {
            return createServer(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1)));
        } catch (NumberFormatException e) {
            throw new DSException("Bad port in " + host);
        }
    }

    public static DSServer createServer(String host, int port) throws DSException {
        if (host == null || host.length() == 0) {
            throw new DSException("No host given");
        }
        return new DSServer(host, port);
    }
}
