/*
 * Tests DateChangeOwner with a cut of 2021-01-01. Each call changes, to the given user, the owner
 * of objects whose modified or create date falls on one side of the cut, within a collection or,
 * for null or "", the whole repository. In these calls true picks objects dated after the cut and
 * false those before. owners() prints the owners of Collection-1, Document-1 and Document-2, in
 * that order, after each step.
 */
package com.pelnelor.docushare.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelnelor.TestSupport;
import com.pelnelor.util.LogWriter;
import com.xerox.docushare.DSHandle;
import com.xerox.docushare.DSSession;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DateChangeOwnerTest {

    /**
     * Joins the owner handles of the three objects with spaces, trimming the last one.
     */
    private static String owners(DSSession s) throws Exception {
        StringBuilder got = new StringBuilder();
        for (String h : new String[] { "Collection-1", "Document-1", "Document-2" }) {
            got.append(s.getObject(new DSHandle(h)).getOwner().getHandle()).append(' ');
        }
        return got.toString().trim();
    }

    @Test
    void changesTheOwnersOfTheObjectsFoundByDate(@TempDir File dir) throws Exception {
        TestSupport.repository(dir, "Collection-1.owner=User-1", "Collection-1.modified_date=2020-06-01 00:00",
                "Collection-1.create_date=2020-06-01 00:00", "Document-1.parent=Collection-1",
                "Document-1.owner=User-1", "Document-1.modified_date=2022-01-01 00:00",
                "Document-1.create_date=2018-01-01 00:00", "Document-2.owner=User-1",
                "Document-2.modified_date=2019-01-01 00:00", "Document-2.create_date=2021-06-01 00:00",
                "Group-1.title=staff", "Collection-2.title=team", "Document-3.parent=Collection-2",
                "Document-3.owner=Group-1", "Document-3.modified_date=2022-01-01 00:00", "Document-4.parent=Collection-2",
                "Document-4.owner=User-1", "Document-4.modified_date=2022-01-01 00:00");
        LogWriter log = new LogWriter(new File(dir, "date.log").getPath(), LogWriter.LOGLEVEL_DEBUG3);
        Date cut = new SimpleDateFormat("yyyy-MM-dd").parse("2021-01-01");
        DSSession s = TestSupport.session();

        // a document of a group gets the new owner and no author, and the walk goes on past it
        new DateChangeOwner("localhost", "DocuShare", 80, "admin", "pw", log, false, "User-12", true, false)
                .processByModifiedDate(cut, "Collection-2", true);
        assertEquals("User-12", s.getObject(new DSHandle("Document-4")).getOwner().getHandle().toString());

        new DateChangeOwner("localhost", "DocuShare", 80, "admin", "pw", log, false, "User-11", false, false)
                .processByModifiedDate(cut, null, true);
        // Only Document-1, modified 2022, is after the cut; Collection-1 (2020) and Document-2
        // (2019) keep User-1.
        assertEquals("User-1 User-11 User-1", owners(s));
        new DateChangeOwner("localhost", "DocuShare", 80, "admin", "pw", log, false, "User-12", false, false)
                .processByModifiedDate(cut, "", false);
        // With "" the whole repository is searched: Collection-1 and Document-2, both modified
        // before the cut, go to User-12. Document-2 is not inside Collection-1.
        assertEquals("User-12 User-11 User-12", owners(s));
        new DateChangeOwner("localhost", "DocuShare", 80, "admin", "pw", log, false, "User-11", false, false)
                .processByCreateDate(cut, null, true);
        // By create date only Document-2 (2021-06) is after the cut; Collection-1 (2020) and
        // Document-1 (2018) are before it.
        assertEquals("User-12 User-11 User-11", owners(s));
        new DateChangeOwner("localhost", "DocuShare", 80, "admin", "pw", log, false, "User-12", false, false)
                .processByCreateDate(cut, "Collection-1", false);
        // Restricted to Collection-1, the objects created before the cut are Collection-1 and
        // Document-1. Document-2 lies outside and keeps User-11.
        assertEquals("User-12 User-12 User-11", owners(s));
    }
}
