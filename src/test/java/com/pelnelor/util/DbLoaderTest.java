/*
 * Runs DbLoader's main on a properties file and a four-statement SQL script against a file-based
 * H2 database. The failing second statement is expected to be logged and skipped, and the rest to
 * run.
 */
package com.pelnelor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelor.TestSupport;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DbLoaderTest {

    @Test
    void runsTheScriptAndSkipsTheFailingStatement(@TempDir File dir) throws Exception {
        // MSSQLServer mode lets H2 accept IDENTITY(1,1) and NVARCHAR, and DATABASE_TO_UPPER=FALSE
        // keeps the lowercase table name.
        String url = "jdbc:h2:" + new File(dir, "db").getAbsolutePath() + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE";
        File props = new File(dir, "db.properties");
        Files.write(props.toPath(), List.of("ww_db.url=" + url, "ww_db.user=sa", "ww_db.password=",
                "logfile=" + new File(dir, "db.log").getPath()));
        File script = new File(dir, "script.sql");
        Files.write(script.toPath(), List.of("CREATE TABLE t (id INT IDENTITY(1,1) PRIMARY KEY, name NVARCHAR(20));",
                "INSERT INTO missing_table VALUES (1);", "INSERT INTO t (name) VALUES ('x');",
                "INSERT INTO t (name) VALUES ('y');"));

        String out = TestSupport.runMain(List.of(), DbLoader.class, props.getPath(), script.getPath());

        assertTrue(out.contains("Got SQLException"), out);
        assertTrue(out.contains("Call to loadDbTable returned successfully."), out);
        try (Connection c = DriverManager.getConnection(url, "sa", "");
                ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM t")) {
            rs.next();
            // Two rows prove that both inserts after the failed statement ran.
            assertEquals(2, rs.getInt(1));
        }
    }
}
