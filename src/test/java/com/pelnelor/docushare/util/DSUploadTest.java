/*
 * Tests DSUpload, built once from a properties file read at the first getInstance. After dsLogin
 * returns 0, addDocument puts a local file into a collection. The document takes the file name as
 * title, each map entry as a property, the given user as owner and the file's bytes as content.
 * Without an owner the logged-in admin, User-1, owns the document, and a null file yields null.
 */
package com.pelnelor.docushare.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.pelnelor.TestSupport;
import com.xerox.docushare.DSContentElement;
import com.xerox.docushare.DSHandle;
import com.xerox.docushare.DSSelectSet;
import com.xerox.docushare.DSSession;
import com.xerox.docushare.object.DSDocument;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DSUploadTest {

    @Test
    void addsDocumentsWithTheirPropertiesAndOwner(@TempDir File dir) throws Exception {
        TestSupport.repository(dir, "Collection-5.title=inbox");
        File props = new File(dir, "upload.properties");
        Files.write(props.toPath(), List.of("dshost=localhost", "dsdomain=DocuShare", "dsuser=admin",
                "dspassword=e+Ek5vxVypA=", "logfiledir=" + dir.getPath(), "upload.logfilename=upload.log", "loglevel=9"));
        File upload = new File(dir, "report.pdf");
        Files.write(upload.toPath(), "pdf bytes".getBytes());

        DSUpload up = DSUpload.getInstance(props.getPath());
        // The manager already exists, so the path given here is not read and the same object comes
        // back.
        assertSame(up, DSUpload.getInstance("ignored"));
        assertEquals(0, up.dsLogin());
        HashMap extra = new HashMap();
        extra.put("summary", "quarterly");
        // Here the type argument is null and the owner is User-11. The next call passes the type
        // Document and no owner.
        String owned = up.addDocument(upload, new DSHandle("Collection-5"), extra, null, "User-11");
        String plain = up.addDocument(upload, new DSHandle("Collection-5"), new HashMap(), "Document", null);

        DSSession session = TestSupport.session();
        DSDocument doc = (DSDocument) session.getObject(new DSHandle(owned));
        assertEquals("report.pdf", doc.getTitle());
        assertEquals("quarterly", doc.get("summary"));
        assertEquals("User-11", doc.getOwner().getHandle().toString());
        assertEquals("User-1", session.getObject(new DSHandle(plain)).getOwner().getHandle().toString());
        // Reads the first content element of the preferred rendition of the preferred version,
        // which must hold the uploaded bytes.
        DSContentElement content = doc.getPreferredVersion(new DSSelectSet()).getPreferredRendition(null).getContentElements()[0];
        content.open();
        assertEquals("pdf bytes", new String(content.read(100)));
        assertNull(up.addDocument(null, new DSHandle("Collection-5"), extra, null, null));
    }
}
