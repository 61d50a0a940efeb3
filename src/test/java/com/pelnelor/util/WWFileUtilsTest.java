/*
 * Copies a file, reads the copy back line by line, and empties the temporary directory.
 */
package com.pelnelor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WWFileUtilsTest {

    @Test
    void copiesReadsAndCleans(@TempDir File dir) throws Exception {
        File from = new File(dir, "from.txt");
        Files.write(from.toPath(), "one\ntwo".getBytes());
        File to = new File(dir, "to.txt");
        WWFileUtils.copyFile(from, to);
        String sep = System.getProperty("line.separator");
        // Every line, the last included, is expected back followed by the platform line separator,
        // though the source ended without one. A missing file gives null.
        assertEquals("one" + sep + "two" + sep, WWFileUtils.readFileToString(to));
        assertNull(WWFileUtils.readFileToString(new File(dir, "missing.txt")));
        WWFileUtils.cleanDirectory(dir);
        // The directory itself remains, with no entries left in it.
        assertEquals(0, dir.listFiles().length);
    }
}
