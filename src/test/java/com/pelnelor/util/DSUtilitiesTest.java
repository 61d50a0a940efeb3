/*
 * Checks DSUtilities against a temporary repository built by TestSupport. Sessions are opened four
 * ways: from servlet context parameters reached through a request; from host, domain, user and
 * password; from a properties stream; and from a properties file whose keys share a prefix. The
 * other tests create collections and look them up by title. They also add a document, upload a
 * version, and move it with or without the target's access entries. Finally they write typed
 * property rows, expecting false rather than an exception when a value's type does not fit or the
 * object is missing.
 */
package com.pelnelor.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelor.TestSupport;
import com.xerox.docushare.DSAclEntry;
import com.xerox.docushare.DSContentElement;
import com.xerox.docushare.DSHandle;
import com.xerox.docushare.DSObject;
import com.xerox.docushare.DSSession;
import com.xerox.docushare.object.DSCollection;
import com.xerox.docushare.object.DSDocument;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DSUtilitiesTest {

    /** A request whose session's servlet context has the given init parameters. */
    static HttpServletRequest request(Map<String, String> initParams) {
        ClassLoader loader = DSUtilitiesTest.class.getClassLoader();
        // Every method of the request proxy returns the session proxy, and every method of the
        // session returns the context. Any context call looks up its first argument in initParams,
        // so code must reach the parameters through request, session and context, passing the
        // parameter name first.
        Object context = Proxy.newProxyInstance(loader, new Class<?>[] { ServletContext.class },
                (p, m, args) -> initParams.get(args[0]));
        Object session = Proxy.newProxyInstance(loader, new Class<?>[] { HttpSession.class }, (p, m, args) -> context);
        return (HttpServletRequest) Proxy.newProxyInstance(loader, new Class<?>[] { HttpServletRequest.class },
                (p, m, args) -> session);
    }

    @Test
    void opensSessionsFromEachKindOfSettings(@TempDir File dir) throws Exception {
        TestSupport.repository(dir);
        HttpServletRequest request = request(Map.of("dshost", "localhost", "dsdomain", "DocuShare", "dsuser", "jdoe",
                "dspassword", "pw11"));
        // The context names jdoe, so the session is expected to belong to User-11.
        assertEquals("User-11", DSUtilities.getDSSession(request).getLoginPrincipalHandle().toString());
        assertEquals("jdoe", DSUtilities.getContextParam(request, "dsuser"));
        // A parameter that is not set is expected to give an empty string, not null.
        assertEquals("", DSUtilities.getContextParam(request, "missing"));

        // The host may carry a port after a colon; a wrong password is expected to give null
        // rather than throw.
        assertNotNull(DSUtilities.getDSSession("localhost:8080", "DocuShare", "admin", "pw"));
        assertNull(DSUtilities.getDSSession("localhost", "DocuShare", "admin", "wrong"));

        String props = "dshost=localhost\ndsport=8080\ndsuser=rroe\ndspassword=pw12\ndsdomain=DocuShare\n";
        assertEquals("User-12", DSUtilities.getDSSession(new ByteArrayInputStream(props.getBytes()))
                .getLoginPrincipalHandle().toString());

        // Every key carries the prefix scan., which getDSSession(path, "scan") is expected to add
        // when it reads the file.
        File file = new File(dir, "proxy.properties");
        Files.write(file.toPath(), List.of("scan.dshost=localhost", "scan.dsport=80", "scan.dsdomain=DocuShare",
                "scan.dsuser=admin", "scan.dspassword=e+Ek5vxVypA="));
        assertEquals("admin", DSUtilities.getParameter(file.getPath(), "scan.dsuser"));
        // getParameter must close the file, and a missing file gives null.
        assertFalse(TestSupport.isOpen(file));
        assertNull(DSUtilities.getParameter(new File(dir, "none").getPath(), "scan.dsuser"));
        assertEquals("User-1", DSUtilities.getDSSession(file.getPath(), "scan").getLoginPrincipalHandle().toString());
    }

    @Test
    void createsAndFindsCollections(@TempDir File dir) throws Exception {
        // Builds root (Collection-1) > Projects (Collection-2) > Old projects (Collection-3), so
        // new collections get handles from Collection-4 on.
        TestSupport.repository(dir, "Collection-1.title=root", "Collection-2.title=Projects",
                "Collection-2.parent=Collection-1", "Collection-3.title=Old projects", "Collection-3.parent=Collection-2");
        DSSession ds = TestSupport.session();
        DSCollection root = (DSCollection) ds.getObject(new DSHandle("Collection-1"));
        DSCollection projects = (DSCollection) ds.getObject(new DSHandle("Collection-2"));

        assertEquals("Collection-4", DSUtilities.createCollection(ds, "Archive", "Collection-1"));
        assertEquals("Collection-5", DSUtilities.createCollection(ds, "Drafts", "Collection-4", null));
        DSAclEntry entry = new DSAclEntry(new DSHandle("User-11"), "write");
        // This form also takes a class name, an owner and access entries; the test reads the owner
        // and entries back from the stored object.
        String owned = DSUtilities.createCollection(ds, "Team", "Collection-1", "Collection",
                (com.xerox.docushare.DSLoginPrincipal) ds.getObject(new DSHandle("User-12")), new DSAclEntry[] { entry });
        assertEquals("User-12", ds.getObject(new DSHandle(owned)).getOwner().getHandle().toString());
        assertArrayEquals(new DSAclEntry[] { entry }, ds.getObject(new DSHandle(owned)).getAclEntries());
        // An unknown parent is expected to give null.
        assertNull(DSUtilities.createCollection(ds, "Lost", "Collection-99"));

        // Titles are matched whole here: "Archive" finds Collection-4, but "Arch" finds nothing.
        assertEquals(new DSHandle("Collection-4"), DSUtilities.getCollection(ds, "Archive"));
        assertNull(DSUtilities.getCollection(ds, "Arch"));
        // With the last argument true, "projects" is expected to yield the grandchild
        // Collection-3. With false, "Old" is expected not to be found, as Old projects is not a
        // direct child of root.
        assertEquals(new DSHandle("Collection-3"), DSUtilities.getCollection(ds, "projects", root, true));
        assertNull(DSUtilities.getCollection(ds, "Old", root, false));
        // This overload is expected to ignore case, so "PROJECTS" finds Collection-2.
        assertEquals(new DSHandle("Collection-2"), DSUtilities.getCollection("PROJECTS", root));

        assertTrue(DSUtilities.collectionExists(ds, "Drafts"));
        // collectionExists with a parent is expected to be case-sensitive: "projects" is not found
        // under root but "Projects" is, unlike getCollection above.
        assertFalse(DSUtilities.collectionExists("projects", root));
        assertTrue(DSUtilities.collectionExists("Projects", root));
        // "Old" matches Old projects, a grandchild of root, when deeper levels are searched; with
        // false it is expected not to be found.
        assertTrue(DSUtilities.collectionExists(ds, "Old", root));
        assertFalse(DSUtilities.collectionExists(ds, "Old", root, false));

        LogWriter log = new LogWriter(new File(dir, "u.log").getPath(), LogWriter.LOGLEVEL_DEBUG3);
        // The list is expected to start with Projects itself, followed by its child Old projects,
        // in that order.
        assertEquals(List.of(new DSHandle("Collection-2"), new DSHandle("Collection-3")),
                DSUtilities.getChildCollections(ds, projects, log));
    }

    @Test
    void addsVersionsAndMovesDocuments(@TempDir File dir) throws Exception {
        TestSupport.repository(dir, "Collection-1.title=from", "Collection-2.title=to");
        DSSession ds = TestSupport.session();
        File file = new File(dir, "v1.txt");
        Files.write(file.toPath(), "first".getBytes());
        // The arguments are parent, class name, title, file and summary; the summary is read back
        // as the summary property.
        DSHandle doc = DSUtilities.addDocument(ds, new DSHandle("Collection-1"), "Document", "Plan", file, "the plan");
        DSDocument d = (DSDocument) ds.getObject(doc);
        assertEquals("Plan", d.getTitle());
        assertEquals("the plan", d.get("summary"));

        Files.write(file.toPath(), "second".getBytes());
        // uploadNewVersion is an instance method, and it is expected to delete the uploaded file
        // and leave two versions with the new content preferred.
        assertNotNull(new DSUtilities().uploadNewVersion(ds, doc, file.getPath()));
        assertFalse(file.exists());
        assertEquals(2, d.getVersionCount());
        DSContentElement content = d.getPreferredVersion(null).getPreferredRendition(null).getContentElements()[0];
        content.open();
        assertEquals("second", new String(content.read(100)));

        DSObject target = ds.getObject(new DSHandle("Collection-2"));
        DSAclEntry entry = new DSAclEntry(new DSHandle("User-11"), "read");
        // Gives the target collection one read entry for User-11, to see whether a move copies it.
        target.modifyAclEntries(new DSAclEntry[] { entry }, null, null, false, false);
        // Moving with false leaves the document's access entries empty. Moving again with true is
        // expected to copy the target's entry and leave Collection-2 as the first parent.
        assertTrue(DSUtilities.moveObject(ds, doc, new DSHandle("Collection-2"), false));
        assertEquals(0, d.getAclEntries().length);
        assertTrue(DSUtilities.moveObject(ds, doc, new DSHandle("Collection-2"), true));
        assertEquals("Collection-2", d.getParents(null).nextObject().getHandle().toString());
        assertArrayEquals(new DSAclEntry[] { entry }, d.getAclEntries());
    }

    @Test
    void updatesPropertiesReadOnlyOnesIncluded(@TempDir File dir) throws Exception {
        TestSupport.repository(dir, "Document-1.title=old");
        DSSession ds = TestSupport.session();
        DSHandle handle = new DSHandle("Document-1");
        Date created = new Date(0);
        // Each row holds a property name, a type name and a value, in that order.
        Vector<Vector<Object>> rows = new Vector<>();
        rows.add(new Vector<>(List.of("title", "String", "new")));
        rows.add(new Vector<>(List.of("pages", "Integer", 12)));
        rows.add(new Vector<>(List.of("create_date", "Date", created)));
        // create_date is expected to be written even though its class marks it read-only, as the
        // check below confirms.
        assertTrue(DSUtilities.updateDSObjectProperties(ds, handle, rows));
        DSObject o = ds.getObject(handle);
        assertEquals("new", o.getTitle());
        assertEquals(12, o.get("pages"));
        assertEquals(created, o.get("create_date"));
        assertTrue(o.getDSClass().getPropDesc("create_date").isReadOnly());
        // The string "13" does not fit type Integer, so the update is expected to report false.
        rows.set(1, new Vector<>(List.of("pages", "Integer", "13")));
        assertFalse(DSUtilities.updateDSObjectProperties(ds, handle, rows));

        // The same kind of update given as DSProperty beans, with a Float and a Boolean value.
        DSProperty rating = new DSProperty();
        rating.setDsPropertyName("rating");
        rating.setDsPropertyType("Float");
        rating.setDsPropertyValue(4.5f);
        DSProperty flag = new DSProperty();
        flag.setDsPropertyName("archived");
        flag.setDsPropertyType("Boolean");
        flag.setDsPropertyValue(true);
        List<DSProperty> update = List.of(rating, flag);
        assertTrue(DSUtilities.updateDSObjectProperties(ds, handle, update));
        assertEquals(4.5f, o.get("rating"));
        assertEquals(true, o.get("archived"));
        // A string for a Float property and a handle with no object are each expected to give
        // false.
        rating.setDsPropertyValue("high");
        assertFalse(DSUtilities.updateDSObjectProperties(ds, handle, update));
        assertFalse(DSUtilities.updateDSObjectProperties(ds, new DSHandle("Document-9"), update));
    }
}
