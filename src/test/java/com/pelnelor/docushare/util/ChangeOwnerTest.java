/*
 * Tests owner changes on the repository written by TestSupport.repository, where rroe (User-12)
 * owns three collections and their documents. With ChangeOwner, each owner becomes User-11 and
 * rroe is written as author where none was set. A document owned by a group gets the new owner and
 * stays without an author. With CollectionChangeOwner and these arguments, an existing author is
 * replaced by the old owner. Other runs show that the true flag, an unknown new owner and a wrong
 * password each change nothing, and that a wrong password returns -1.
 */
package com.pelnelor.docushare.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelnelor.TestSupport;
import com.pelnelor.util.LogWriter;
import com.xerox.docushare.DSHandle;
import com.xerox.docushare.DSSession;
import com.xerox.docushare.object.DSDocument;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChangeOwnerTest {

    /**
     * Resolves the handle in session s and returns its owner's handle as text, such as User-11.
     */
    private static String owner(DSSession s, String handle) throws Exception {
        return s.getObject(new DSHandle(handle)).getOwner().getHandle().toString();
    }

    private static String author(DSSession s, String handle) throws Exception {
        return ((DSDocument) s.getObject(new DSHandle(handle))).getAuthor();
    }

    @Test
    void changesOwnersAndWritesTheOldOwnerAsAuthor(@TempDir File dir) throws Exception {
        // Document-2 and Document-3 already carry an author; Document-5 belongs to Group-1 instead
        // of a user.
        TestSupport.repository(dir, "Collection-1.owner=User-12", "Document-1.parent=Collection-1",
                "Document-1.owner=User-12", "Document-2.parent=Collection-1", "Document-2.owner=User-12",
                "Document-2.author=kept", "Collection-2.owner=User-12", "Document-3.parent=Collection-2",
                "Document-3.owner=User-12", "Document-3.author=old", "Collection-3.owner=User-12",
                "Document-4.parent=Collection-3", "Document-4.owner=User-12", "Group-1.title=staff",
                "Document-5.parent=Collection-1", "Document-5.owner=Group-1");
        LogWriter log = new LogWriter(new File(dir, "owner.log").getPath(), LogWriter.LOGLEVEL_DEBUG3);
        DSSession s = TestSupport.session();

        // Document-2 keeps its author kept, while Document-1 receives the old owner's username,
        // rroe.
        new ChangeOwner("localhost", "DocuShare", "admin", "pw", log, "User-11", true, false).processCollections(1, 1);
        assertEquals("User-11", owner(s, "Collection-1"));
        assertEquals("User-11", owner(s, "Document-1"));
        assertEquals("rroe", author(s, "Document-1"));
        assertEquals("kept", author(s, "Document-2"));
        assertEquals("User-11", owner(s, "Document-5"));
        assertEquals("", author(s, "Document-5"));

        // Unlike the ChangeOwner run, this call replaces Document-3's existing author old with
        // rroe.
        new CollectionChangeOwner("localhost", "DocuShare", "admin", "pw", log, false, "User-11", true, true)
                .processCollections(2, 1);
        assertEquals("User-11", owner(s, "Collection-2"));
        assertEquals("rroe", author(s, "Document-3"));

        // With the first boolean true, neither Collection-3 nor Document-4 changes owner, and
        // Document-4 gets no author.
        new CollectionChangeOwner("localhost", "DocuShare", "admin", "pw", log, true, "User-11", true, true)
                .processCollections(3, 5);
        assertEquals("User-12", owner(s, "Collection-3"));
        assertEquals("User-12", owner(s, "Document-4"));
        assertEquals("", author(s, "Document-4"));

        // User-99 is not among the users TestSupport.repository writes, and Document-4 keeps
        // User-12.
        new CollectionChangeOwner("localhost", "DocuShare", "admin", "pw", log, false, "User-99", true, true)
                .processCollections(3, 1);
        assertEquals("User-12", owner(s, "Document-4"));
        assertEquals(-1, new ChangeOwner("localhost", "DocuShare", "admin", "wrong", log, "User-11", true, false)
                .processCollections(3, 1));
    }
}
