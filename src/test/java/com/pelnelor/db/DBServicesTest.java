/*
 * Tests the static DBServices helpers on two in-memory H2 databases reached through pools: ww_db,
 * used by calls without a pool name, and other, named explicitly. Each database gets its own item
 * table, so a result shows which database a call reached. The tests cover update counts, typed
 * single-value getters, vectors and result sets, connection bookkeeping after failed updates,
 * product detection, HTML option output and date formatting. The pool counts asserted at the end
 * of tests show that each helper hands back its connection.
 */
package com.pelnelor.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import javax.servlet.jsp.JspWriter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DBServicesTest {

    @TempDir
    static File dir;

    @BeforeAll
    static void pools() throws Exception {
        File props = new File(dir, "db.properties");
        // DB_CLOSE_DELAY=-1 keeps each in-memory database alive after its last connection closes,
        // so the tables made here survive between tests. MODE=MSSQLServer and
        // DATABASE_TO_UPPER=FALSE make H2 take SQL Server style SQL and keep identifier case.
        String mode = ";DB_CLOSE_DELAY=-1;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE";
        // A maxconn of 2 per pool lets the test that holds two default connections at once get
        // both without waiting.
        Files.write(props.toPath(), List.of("ww_db.url=jdbc:h2:mem:main" + mode, "ww_db.user=sa",
                "ww_db.maxconn=2", "other.url=jdbc:h2:mem:other" + mode, "other.user=sa", "other.maxconn=2",
                "logfile=" + new File(dir, "db.log").getPath()));
        // This is set before the first DBServices call below, since those calls use the pools this
        // file names.
        DBServices.propertiesFile = props.getPath();
        DBServices.executeUpdate("CREATE TABLE item (id INT PRIMARY KEY, name NVARCHAR(20), price FLOAT, added DATE)");
        DBServices.executeUpdatePool("CREATE TABLE item (id INT PRIMARY KEY, name NVARCHAR(20))", "other");
    }

    @Test
    void queriesAndUpdatesOnTheDefaultAndANamedPool() throws Exception {
        // executeUpdate returns the affected row count. Extra arguments fill the ? placeholders in
        // order, as "nut" does for name on the next line.
        assertEquals(1, DBServices.executeUpdate("INSERT INTO item VALUES (1, 'bolt', 2.5, '2020-01-02')"));
        assertEquals(1, DBServices.executeUpdate("INSERT INTO item (id, name) VALUES (2, ?)", "nut"));
        // A single INSERT of two rows on pool other reports 2.
        assertEquals(2, DBServices.executeUpdatePool("INSERT INTO item VALUES (7, 'a'), (8, 'b')", "other"));

        assertEquals(2, DBServices.getInt("SELECT COUNT(*) FROM item"));
        assertEquals(7, DBServices.getIntPool("SELECT MIN(id) FROM item", "other"));
        // The query's ? is bound to "nut", which matches row 2.
        assertEquals(2, DBServices.getInt("SELECT id FROM item WHERE name = ?", "nut"));
        assertEquals(2.5, DBServices.getDouble("SELECT price FROM item WHERE id = 1"), 0.0);
        assertEquals("2020-01-02", DBServices.getDate("SELECT added FROM item WHERE id = 1").toString());
        assertEquals("bolt", DBServices.getString("SELECT name FROM item WHERE id = 1"));
        // A query that finds no row gives "" rather than null.
        assertEquals("", DBServices.getString("SELECT name FROM item WHERE id = 99"));
        // getIntVector collects the first column of each row in query order. getStringVector's
        // second argument is the pool name, so it reads a and b from other.
        assertEquals(new Vector<>(List.of(1, 2)), DBServices.getIntVector("SELECT id FROM item ORDER BY id"));
        assertEquals(new Vector<>(List.of("a", "b")), DBServices.getStringVector("SELECT name FROM item ORDER BY id", "other"));

        // Without a pool name the rows come from ww_db; with "other" they come from that database,
        // so the first names differ.
        ResultSet rs = DBServices.getResultSet("SELECT name FROM item ORDER BY id");
        assertTrue(rs.next());
        assertEquals("bolt", rs.getString(1));
        rs.close();
        rs = DBServices.getResultSet("SELECT name FROM item ORDER BY id", "other");
        assertTrue(rs.next());
        assertEquals("a", rs.getString(1));
        rs.close();
        // Once both result sets are closed, the default pool counts no connection as checked out.
        assertEquals(0, DBServices.getConnectionsCheckedOut());
    }

    @Test
    void failedUpdatesHandTheConnectionBackOnce() {
        // Each failing statement yields 0. A connection freed twice would drive Pool.checkedOut
        // below 0, and one never freed would leave it above 0, so both counts of 0 show each was
        // given back exactly once.
        assertEquals(0, DBServices.executeUpdate("UPDATE no_such_table SET x = 1"));
        assertEquals(0, DBServices.executeUpdate("UPDATE no_such_table SET x = ?", "1"));
        assertEquals(0, DBServices.executeUpdatePool("UPDATE no_such_table SET x = 1", "other"));
        assertEquals(0, DBServices.getConnectionsCheckedOut());
        assertEquals(0, DBServices.getConnectionsCheckedOut("other"));
        // This reports the maxconn of 2 written in pools().
        assertEquals(2, DBServices.getMaxConnectionsAllowed("other"));
        // Both default connections are out at once and are distinct objects. They are released so
        // later tests start with nothing checked out.
        Connection a = DBServices.getConnection();
        Connection b = DBServices.getConnection();
        assertFalse(a == b);
        DBServices.releaseConnection(a);
        DBServices.releaseConnection(b);
    }

    @Test
    void productOfTheConnection() {
        Connection c = DBServices.getConnection("other");
        assertFalse(DBServices.isOracle(c));
        // getProvider reports the database product name, here H2, and isOracle is false for it.
        assertEquals("H2", DBServices.getProvider(c));
        DBServices.releaseConnection(c, "other");
        // After release the connection waits in other's idle list, so the idle count is above 0.
        assertTrue(DBServices.getConnectionsInPool("other") > 0);
    }

    @Test
    void selectListMarksTheSelectedCategory() throws Exception {
        // printSelectList reads ww_category; the trailing space in 'Reports ' does not appear in
        // its output.
        DBServices.executeUpdate("CREATE TABLE ww_category (id INT PRIMARY KEY, name NVARCHAR(50), sequence INT)");
        DBServices.executeUpdate("INSERT INTO ww_category VALUES (1, 'Reports ', 2), (2, 'Contracts', 1)");
        StringWriter text = new StringWriter();
        // With "1" and true, the output starts with an empty-valued -Select- option. The
        // categories follow in sequence order, Contracts (1) before Reports (2), and the one with
        // id 1 is marked selected.
        DBServices.printSelectList(new TextJspWriter(text), "1", true);
        // Splitting on \n works because TextJspWriter.newLine writes a bare \n on every platform.
        String[] lines = text.toString().split("\n");
        assertEquals("<option value=\"\"> -Select- </option>", lines[0]);
        assertEquals(" <option value=\"2\">Contracts</option>", lines[1]);
        assertEquals(" <option value=\"1\" selected>Reports</option>", lines[2]);
    }

    @Test
    void dates() throws Exception {
        // getCalendar reads yyyy-MM-dd. Calendar.MONTH is zero-based, hence MARCH, and text that
        // does not parse gives null.
        Calendar cal = DBServices.getCalendar("2021-03-04");
        assertEquals(2021, cal.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, cal.get(Calendar.MONTH));
        assertEquals(4, cal.get(Calendar.DAY_OF_MONTH));
        assertNull(DBServices.getCalendar("not a date"));
        java.util.Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2021-03-04 15:06:07");
        // dbDate gives yyyyMMdd; dbDateTime adds a space and HH:mm:ss.
        assertEquals("20210304", DBServices.dbDate(d));
        assertEquals("20210304 15:06:07", DBServices.dbDateTime(d));
    }

    /** A JspWriter that writes to a StringWriter, lines ending in "\n". */
    static class TextJspWriter extends JspWriter {
        /**
         * A PrintWriter built on a Writer adds no buffer of its own, so the StringWriter holds the
         * text without a flush.
         */
        private final PrintWriter out;

        TextJspWriter(StringWriter target) {
            // A buffer size of 0 with autoFlush true matches a writer that keeps no buffer, which
            // is why getRemaining returns 0 and the clear methods do nothing.
            super(0, true);
            out = new PrintWriter(target);
        }

        public void newLine() { out.print('\n'); }
        public void print(boolean b) { out.print(b); }
        public void print(char c) { out.print(c); }
        public void print(int i) { out.print(i); }
        public void print(long l) { out.print(l); }
        public void print(float f) { out.print(f); }
        public void print(double d) { out.print(d); }
        public void print(char[] s) { out.print(s); }
        public void print(String s) { out.print(s); }
        public void print(Object o) { out.print(o); }
        public void println() { newLine(); }
        public void println(boolean x) { print(x); newLine(); }
        public void println(char x) { print(x); newLine(); }
        public void println(int x) { print(x); newLine(); }
        public void println(long x) { print(x); newLine(); }
        public void println(float x) { print(x); newLine(); }
        public void println(double x) { print(x); newLine(); }
        public void println(char[] x) { print(x); newLine(); }
        public void println(String x) { print(x); newLine(); }
        public void println(Object x) { print(x); newLine(); }
        public void clear() { }
        public void clearBuffer() { }
        public void flush() { out.flush(); }
        public void close() { out.close(); }
        public int getRemaining() { return 0; }
        /**
         * Every print and println overload forwards to the PrintWriter, and this method implements
         * the abstract Writer.write.
         */
        public void write(char[] buf, int off, int len) { out.write(buf, off, len); }
    }
}
