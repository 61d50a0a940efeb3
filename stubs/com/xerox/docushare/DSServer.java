/* Stand-in for the DocuShare Java API (see README): the real library and server cannot be had here. */
package com.xerox.docushare;

import com.xerox.docushare.object.DSUser;

/** A server of the stand-in: every server works on the one in-memory Repository. */
public class DSServer {
    private final String host;
    private final int port;

    DSServer(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** Succeeds for a user whose username and password match; the domain is not checked. */
    public DSSession createSession(String domain, String user, String password) throws DSException {
        Repository repo = Repository.get();
        DSUser principal = repo.findUser(user, password);
        if (principal == null) {
            throw new DSAuthorizationException("Login failed for " + user + " at " + host + ":" + port);
        }
        return new DSSession(repo, principal);
    }
}
