/*
 * Tests CollectionFetch path handling. lookup resolves a slash path starting at the root to the
 * handle of its last title and gives null for a missing title or a path without a leading slash.
 * lookupParent gives the handle of the path's second-to-last title. lookupAndCreate returns an
 * existing path's handle as is, or creates each missing collection along the path, owned by the
 * user passed to the constructor.
 */
package com.pelnelor.docushare.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pelnelor.TestSupport;
import com.pelnelor.util.LogWriter;
import com.xerox.docushare.DSHandle;
import com.xerox.docushare.DSSession;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CollectionFetchTest {

    @Test
    void looksUpAndCreatesPaths(@TempDir File dir) throws Exception {
        TestSupport.repository(dir, "Collection-1.title=a", "Collection-2.title=b", "Collection-2.parent=Collection-1",
                "Document-4.title=x.pdf", "Document-4.parent=Collection-2");
        DSSession session = TestSupport.session();
        // User-12 passed here becomes the owner of every collection lookupAndCreate makes.
        CollectionFetch fetch = new CollectionFetch(session, new LogWriter(new File(dir, "f.log").getPath(), LogWriter.LOGLEVEL_DEBUG3), "User-12");

        assertEquals("Document-4", fetch.lookup("/a/b/x.pdf"));
        // For /a/b the result is the handle of a, Collection-1.
        assertEquals("Collection-1", fetch.lookupParent("/a/b"));
        assertNull(fetch.lookup("/a/nothing"));
        assertNull(fetch.lookup("a/b"));

        // c and d are missing under /a/b, so both are made. They take the next free numbers after
        // Collection-2: c is Collection-3 and d, the returned handle, is Collection-4.
        String created = fetch.lookupAndCreate("/a/b/c/d");
        assertEquals(created, fetch.lookup("/a/b/c/d"));
        String parent = fetch.lookup("/a/b/c");
        assertEquals("Collection-3", parent);
        assertEquals("Collection-4", created);
        assertEquals("User-12", session.getObject(new DSHandle(created)).getOwner().getHandle().toString());
        assertEquals("User-12", session.getObject(new DSHandle(parent)).getOwner().getHandle().toString());
        // An existing path creates nothing and returns its own handle.
        assertEquals("Collection-2", fetch.lookupAndCreate("/a/b"));
    }
}
