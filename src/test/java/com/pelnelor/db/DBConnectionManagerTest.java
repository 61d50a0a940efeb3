/*
 * Checks DBConnectionManager against an in-memory H2 pool capped at one connection. It first
 * confirms that getInstance hands back one manager per properties file. It then checks that a
 * second request waits out its timeout and gets null, and that a connection freed by another
 * thread wakes a waiting request. Finally it checks that a closed connection put back is dropped
 * for a fresh one, and that an unknown pool or an unusable url both give null, with the unknown
 * pool written to the log.
 */
package com.pelnelor.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DBConnectionManagerTest {

    @Test
    void waitsForAFreedConnectionUpToTheTimeout(@TempDir File dir) throws Exception {
        File props = new File(dir, "db.properties");
        // Pool "bad" has only a url that no JDBC driver accepts, so DriverManager.getConnection
        // throws and the manager returns null. The logfile entry sends the manager's log into the
        // temp directory, where the last assertion reads it.
        Files.write(props.toPath(), List.of("one.url=jdbc:h2:mem:one", "one.user=sa", "one.maxconn=1",
                "bad.url=jdbc:nosuchdriver:x", "logfile=" + new File(dir, "db.log").getPath()));
        DBConnectionManager mgr = DBConnectionManager.getInstance(props.getPath());
        assertSame(mgr, DBConnectionManager.getInstance(props.getPath()));

        Connection first = mgr.getConnection("one", 100);
        assertNotNull(first);
        long start = System.currentTimeMillis();
        // With maxconn 1 and first still out, Pool.getConnection finds no idle connection and may
        // not open another, so it waits on the pool until the 300 ms deadline passes.
        assertNull(mgr.getConnection("one", 300));
        assertTrue(System.currentTimeMillis() - start >= 300);

        // After 200 ms this thread frees first; freeConnection's notifyAll wakes the waiting
        // getConnection below, which takes first off the idle list well within 5000 ms.
        new Thread(() -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            mgr.freeConnection("one", first);
        }).start();
        assertSame(first, mgr.getConnection("one", 5000));
        assertEquals(1, mgr.getConnectionsCheckedOut("one"));

        // The closed connection sits in the idle list, counted as 1, until the next getConnection
        // sees isClosed, drops it and, with checkedOut back at 0, opens a fresh one, leaving the
        // list empty.
        first.close();
        mgr.freeConnection("one", first);
        assertEquals(1, mgr.getConnectionsInPool("one"));
        Connection fresh = mgr.getConnection("one", 100);
        assertFalse(fresh.isClosed());
        assertEquals(0, mgr.getConnectionsInPool("one"));

        assertNull(mgr.getConnection("nosuchpool", 100));
        assertNull(mgr.getConnection("bad", 100));
        assertTrue(new String(Files.readAllBytes(new File(dir, "db.log").toPath())).contains("Unknown connection pool: nosuchpool"));
    }
}
