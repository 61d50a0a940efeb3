/*
 * Tests DSCollectionWalker with its database record turned on. The first walk from Collection-1
 * passes each collection once to processCollection as a full process, even Collection-3, which has
 * two parents. It writes one row per collection to the processed table and closes every Statement
 * it makes on its connection. A second walker with resume_walk reads that table back: the three
 * collections it lists get a light process, and a collection added since gets a full one and a new
 * row.
 */
package com.pelnelor.docushare.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelor.TestSupport;
import com.pelnelor.db.DBServices;
import com.pelnelor.util.DSUtilities;
import com.xerox.docushare.DSHandle;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DSCollectionWalkerTest {

    /** Records each processCollection call as "handle:full" or "handle:light". */
    static class RecordingWalker extends DSCollectionWalker {
        final List<String> calls = new ArrayList<>();

        /**
         * The prefix "walk" selects the walk. keys of the Properties, as set below.
         */
        RecordingWalker(Properties p) {
            super(p, "walk");
        }

        @Override
        public void processCollection(DSHandle handle, DSCollectionWalkerBean bean) {
            calls.add(handle + (bean.isFullProcess() ? ":full" : ":light"));
        }
    }

    @Test
    void recordsTheWalkAndResumesFromTheTable(@TempDir File dir) throws Exception {
        TestSupport.repository(dir, "Collection-1.title=top", "Collection-2.title=left", "Collection-2.parent=Collection-1",
                "Collection-3.title=shared", "Collection-3.parent=Collection-1,Collection-2");
        File db = new File(dir, "db.properties");
        // The H2 database lives in a file under dir instead of memory, so the resumed walker sees
        // the rows the first one wrote. With no maxconn the pool has no limit.
        Files.write(db.toPath(), List.of("ww_db.url=jdbc:h2:" + new File(dir, "walk").getAbsolutePath()
                + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE", "ww_db.user=sa", "logfile=" + new File(dir, "db.log")));
        Properties p = new Properties();
        String[] settings = { "dshost", "localhost", "dsdomain", "DocuShare", "dsuser", "admin",
                "dspassword", "e+Ek5vxVypA=", "logfile", new File(dir, "walk.log").getPath(), "loglevel", "9",
                "use_database", "true", "dbpropertiesfile", db.getPath(), "dbprocessedtable", "processed" };
        // settings holds key/value pairs; each key is stored under the walk. prefix.
        for (int i = 0; i < settings.length; i += 2) {
            p.setProperty("walk." + settings[i], settings[i + 1]);
        }

        RecordingWalker first = new RecordingWalker(p);
        // The walker's own connection is swapped for a proxy that passes every call through to it
        // by reflection and keeps each Statement it returns. The loop below can then check that
        // all of them were closed.
        Connection con = first.con;
        List<Statement> made = new ArrayList<>();
        first.con = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class },
                (proxy, method, args) -> {
                    Object result = method.invoke(con, args);
                    if (result instanceof Statement) {
                        made.add((Statement) result);
                    }
                    return result;
                });
        first.walkCollectionHierarchy(new DSHandle("Collection-1"));
        // Collection-3 is reached through both Collection-1 and Collection-2 but is reported once.
        assertEquals(List.of("Collection-1:full", "Collection-2:full", "Collection-3:full"), first.calls);
        for (Statement statement : made) {
            assertTrue(statement.isClosed());
        }
        // Three rows marked Processed = 1, one for each collection walked.
        assertEquals(3, DBServices.getInt("SELECT COUNT(*) FROM processed WHERE Processed = 1"));

        // This new collection under Collection-1 receives the handle Collection-4.
        DSUtilities.createCollection(TestSupport.session(), "added", "Collection-1");
        p.setProperty("walk.resume_walk", "true");
        RecordingWalker resumed = new RecordingWalker(p);
        resumed.walkCollectionHierarchy(new DSHandle("Collection-1"));
        // Collections already in the table come back as light; only the added one is full, and the
        // table then holds 4 rows.
        assertEquals(List.of("Collection-1:light", "Collection-2:light", "Collection-3:light", "Collection-4:full"),
                resumed.calls);
        assertEquals(4, DBServices.getInt("SELECT COUNT(*) FROM processed"));
    }
}
