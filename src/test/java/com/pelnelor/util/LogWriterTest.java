/*
 * Checks that a LogWriter at INFO level drops debug lines, and that a level tag appears once
 * setShowLogLevel(true) is called.
 */
package com.pelnelor.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogWriterTest {

    @Test
    void filtersByLevelAndShowsTheLevel(@TempDir File dir) throws Exception {
        File log = new File(dir, "test.log");
        LogWriter writer = new LogWriter(log.getPath(), LogWriter.LOGLEVEL_INFO);
        writer.writeDebug("hidden debug");
        writer.writeInfo("plain info");
        writer.setShowLogLevel(true);
        writer.writeError("shown error");
        String text = new String(Files.readAllBytes(log.toPath()));
        assertFalse(text.contains("hidden debug"));
        // The info line was written before the flag was set, so no tag comes between the colon and
        // the text.
        assertTrue(text.contains(": plain info"));
        assertTrue(text.contains(": --ERROR--     shown error"));
    }
}
