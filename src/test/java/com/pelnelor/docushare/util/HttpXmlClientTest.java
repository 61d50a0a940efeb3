/*
 * Drives the HTTP/XML client classes against an HttpXmlServer started in the same process on a
 * free port, over a temporary repository seeded once for the whole class. connectionCommands goes
 * through DSHttpXmlConnection: it logs in, creates a collection, patches its properties and reads
 * them back, searches users and uploads a file twice. It then checks the stored versions directly
 * through TestSupport.session(). interfaceUtilities calls the lower-level HTTPXMLInterfaceUtil
 * helpers, which look up command URLs in a Properties map and are expected to log failures rather
 * than throw them. Both tests rely on the server that start() opens and stop() closes.
 */
package com.pelnelor.docushare.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelor.TestSupport;
import com.pelnelor.util.LogWriter;
import com.xerox.docushare.DSContentElement;
import com.xerox.docushare.DSHandle;
import com.xerox.docushare.object.DSDocument;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.HttpXmlServer;

class HttpXmlClientTest {

    /**
     * Static, so JUnit creates a single directory before start(), and every test and the server
     * share it.
     */
    @TempDir
    static File dir;
    static Server server;
    static int port;

    @BeforeAll
    static void start() throws Exception {
        // Seeds a root collection and a user whose notes hold an escaped form feed; that value
        // later makes the PROPFIND reply for User-12 unreadable.
        TestSupport.repository(dir, "Collection-1.title=root", "User-12.notes=page one\\fpage two");
        // Port 0 lets the system choose a free port. The bound port is read back from the first
        // connector, because the clients need the real number.
        server = HttpXmlServer.start(0);
        port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    @Test
    void connectionCommands() throws Exception {
        LogWriter log = new LogWriter(new File(dir, "client.log").getPath(), LogWriter.LOGLEVEL_DEBUG3);
        DSHttpXmlConnection ds = new DSHttpXmlConnection("localhost", port, "docushare", log);
        // Before any login the PROPFIND is expected to fail and give null.
        assertNull(ds.propFind("Collection-1", "<propfind/>"));
        assertFalse(ds.dsLogin("admin", "wrong"));
        assertTrue(ds.dsLogin("admin", "pw"));

        // Only Collection-1 exists, so the new collection is expected to get the next handle,
        // Collection-2.
        String col = ds.dsMkCol("Collection-1", "Reports", "Yearly", "All the reports");
        assertEquals("Collection-2", col);
        // The values test XML escaping both ways: '&' and ']]>' must come back unchanged, and an
        // empty value must come back as an empty string. The property sent as entityowner is read
        // back under the key owner.
        assertTrue(ds.dsPropPatch(col, new String[] { "entityowner", "privilege", "keywords", "notes" },
                new String[] { "User-11", "read,write", "a & b ]]> c", "" }));
        HashMap props = ds.propFind(col, "<propfind/>");
        assertEquals("Reports", props.get("title"));
        assertEquals("Yearly", props.get("summary"));
        assertEquals("All the reports", props.get("description"));
        assertEquals("User-11", props.get("owner"));
        assertEquals("read,write", props.get("privilege"));
        assertEquals("a & b ]]> c", props.get("keywords"));
        assertEquals("", props.get("notes"));

        assertEquals("User-12", ds.dsUsernameSearch("rroe"));
        assertNull(ds.dsUsernameSearch("nobody"));
        // An empty third argument is expected to serve login and user search as well as
        // "docushare" does.
        DSHttpXmlConnection noRoot = new DSHttpXmlConnection("localhost", port, "", log);
        assertTrue(noRoot.dsLogin("admin", "pw"));
        assertEquals("User-12", noRoot.dsUsernameSearch("rroe"));
        // the server answers a form feed in a value as it is, which is no XML
        assertNull(ds.propFind("User-12", "<propfind/>"));

        File upload = new File(dir, "plan.txt");
        Files.write(upload.toPath(), "version one".getBytes());
        // Uploading the same file name into the same collection twice is expected to return the
        // same handle and add a version, not a second document.
        assertEquals("Document-1", ds.dsUpload(upload.getPath(), col, "plan.txt"));
        Files.write(upload.toPath(), "version\ntwo".getBytes());
        assertEquals("Document-1", ds.dsUpload(upload.getPath(), col, "plan.txt"));
        DSDocument doc = (DSDocument) TestSupport.session().getObject(new DSHandle("Document-1"));
        assertEquals(2, doc.getVersionCount());
        DSContentElement content = doc.getPreferredVersion(null).getPreferredRendition(null).getContentElements()[0];
        // The content element's read throws unless open() came first; read(100) then returns all
        // 11 bytes of "version\ntwo", newline included.
        content.open();
        assertEquals("version\ntwo", new String(content.read(100)));
        assertEquals("plan.txt", content.getPreferredFileName());
    }

    @Test
    void interfaceUtilities() throws Exception {
        File log = new File(dir, "util.log");
        // The logger is static state of HTTPXMLInterfaceUtil; printMap and printResponseBody below
        // write to it, which is how their output gets checked.
        HTTPXMLInterfaceUtil.setLogger(new LogWriter(log.getPath(), LogWriter.LOGLEVEL_DEBUG3));
        String base = "http://localhost:" + port + "/dscgi/ds.py/";
        // processCmd finds its URL by the command name it is given, so at first only login and
        // propfind can be sent.
        Properties urls = new Properties();
        urls.setProperty("login", base + "Login");
        urls.setProperty("propfind", base + "PROPFIND");
        File request = new File(dir, "loginreq.xml");
        Files.write(request.toPath(), "<authorization><username>jdoe</username><password>pw11</password></authorization>".getBytes());
        String body = HTTPXMLInterfaceUtil.readFileIntoString(request.getPath());
        // readFileIntoString must close the file it read, and a missing file gives an empty string
        // rather than null.
        assertFalse(TestSupport.isOpen(request));
        assertEquals("", HTTPXMLInterfaceUtil.readFileIntoString(new File(dir, "none.xml").getPath()));

        HttpURLConnection login = HTTPXMLInterfaceUtil.processCmd(urls, "login", null, null, body);
        assertEquals(200, login.getResponseCode());
        // The session cookie from the login reply authorizes the PROPFIND; 207 is the WebDAV
        // Multi-Status code.
        HttpURLConnection find = HTTPXMLInterfaceUtil.processCmd(urls, "propfind", login.getHeaderField("Set-Cookie"),
                "Collection-1", "<propfind/>");
        assertEquals(207, find.getResponseCode());
        HTTPXMLInterfaceUtil.printMap(find.getHeaderFields());
        HTTPXMLInterfaceUtil.printResponseBody(find);
        String logged = new String(Files.readAllBytes(log.toPath()));
        // Header values are logged as lists, hence the bracket after Content-Type.
        assertTrue(logged.contains("Content-Type [text/xml"), logged);
        assertTrue(logged.contains("<title>root</title>"), logged);
        // The same request without the cookie is expected to be refused with 401.
        assertEquals(401, HTTPXMLInterfaceUtil.processCmd(urls, "propfind", null, "Collection-1", "<propfind/>")
                .getResponseCode());

        // No URL is set for mkcol, so processCmd is expected to return null.
        assertNull(HTTPXMLInterfaceUtil.processCmd(urls, "mkcol", null, null, "<propertyupdate/>"));
        // Nothing is expected to listen on port 1, so this request fails; the test expects both
        // failures to appear in the log instead of being thrown.
        urls.setProperty("closed", "http://localhost:1/dscgi/ds.py/Login");
        HTTPXMLInterfaceUtil.processCmd(urls, "closed", null, null, body);
        logged = new String(Files.readAllBytes(log.toPath()));
        assertTrue(logged.contains("Exception in getHttpConnection, URL is null"), logged);
        assertTrue(logged.contains("Exception in sendRequestBody"), logged);
    }
}
