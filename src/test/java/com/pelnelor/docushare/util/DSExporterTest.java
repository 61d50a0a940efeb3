/*
 * Tests DSExporter, which writes a repository's documents to the local localrootdir, one directory
 * per collection title. The first test runs the main class in a child JVM from the root. It
 * expects document files named after their content files, nested by collection, and a document
 * without a parent placed at the top of the output. The second test walks from one collection with
 * settings that name files by document title. There it expects characters Windows rejects to be
 * replaced, a second file of the same name to get (2), and the forced extension to be appended.
 * Its contents land directly in the output directory.
 */
package com.pelnelor.docushare.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelor.TestSupport;
import com.xerox.docushare.DSHandle;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DSExporterTest {

    /**
     * Builds the exporter. settings for admin on localhost, with log level 9 and the out
     * directory, ending in a separator, as localrootdir. extra holds further key/value pairs.
     */
    private static Properties config(File dir, String... extra) throws Exception {
        File out = new File(dir, "out");
        out.mkdir();
        Properties p = new Properties();
        p.setProperty("exporter.dshost", "localhost");
        p.setProperty("exporter.dsdomain", "DocuShare");
        p.setProperty("exporter.dsuser", "admin");
        p.setProperty("exporter.dspassword", "e+Ek5vxVypA=");
        p.setProperty("exporter.logfile", new File(dir, "exporter.log").getPath());
        p.setProperty("exporter.loglevel", "9");
        p.setProperty("exporter.localrootdir", out.getPath() + File.separator);
        for (int i = 0; i < extra.length; i += 2) {
            p.setProperty("exporter." + extra[i], extra[i + 1]);
        }
        return p;
    }

    private static String read(File dir, String path) throws Exception {
        return new String(Files.readAllBytes(new File(dir, "out/" + path).toPath()));
    }

    @Test
    void mainExportsTheTreeFromTheRoot(@TempDir File dir) throws Exception {
        // The repository file is kept because the child JVM does not inherit the
        // docushare.repository property set in this JVM, so it is passed on the command line
        // below.
        File repo = TestSupport.repository(dir, "Collection-1.title=top", "Document-1.parent=Collection-1",
                "Document-1.title=First", "Document-1.file=first.txt", "Collection-2.title=sub",
                "Collection-2.parent=Collection-1", "Document-2.parent=Collection-2", "Document-2.file=second.txt",
                "Document-3.title=Loose", "Document-3.file=loose.txt");
        File props = new File(dir, "exporter.properties");
        try (FileOutputStream out = new FileOutputStream(props)) {
            config(dir).store(out, null);
        }

        // The arguments are the stored properties file and root, so the child exports every
        // top-level collection and document.
        String printed = TestSupport.runMain(List.of("-Ddocushare.repository=" + repo.getPath()), DSExporter.class,
                props.getPath(), "root");

        // printed holds the child's stdout and stderr, and it is shown if the assertion fails.
        assertTrue(printed.contains("Successfully completed."), printed);
        assertEquals("content of first.txt", read(dir, "top/first.txt"));
        assertEquals("content of second.txt", read(dir, "top/sub/second.txt"));
        assertEquals("content of loose.txt", read(dir, "loose.txt"));
    }

    @Test
    void exportsFromACollectionByTitleWithWindowsNamesAndAForcedExtension(@TempDir File dir) throws Exception {
        TestSupport.repository(dir, "Collection-1.title=start", "Collection-2.title=a:b?",
                "Collection-2.parent=Collection-1", "Document-1.parent=Collection-2", "Document-1.title=Q1/Q2",
                "Document-1.file=one.txt", "Document-2.parent=Collection-2", "Document-2.title=Q1/Q2",
                "Document-2.file=two.txt", "Document-3.parent=Collection-1", "Document-3.title=plain",
                "Document-3.file=three.txt");
        Properties config = config(dir, "filename_format", "document_title", "windows_format", "true",
                "forced_extension", "txt");

        new DSExporter(config, "exporter").walkCollectionHierarchy(new DSHandle("Collection-1"));

        assertEquals("content of three.txt", read(dir, "plain.txt"));
        // In windows_format the collection title a:b? becomes a b_, with the colon turned into a
        // space and ? into an underscore. The slash in the title Q1/Q2 becomes a space, and txt is
        // appended.
        assertEquals("content of one.txt", read(dir, "a b_/Q1 Q2.txt"));
        // Document-2 carries the same title in the same collection, so (2) goes before the
        // extension to keep the two files apart.
        assertEquals("content of two.txt", read(dir, "a b_/Q1 Q2(2).txt"));
    }
}
