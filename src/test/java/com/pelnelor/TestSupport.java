package com.pelnelor;

import com.xerox.docushare.DSException;
import com.xerox.docushare.DSFactory;
import com.xerox.docushare.DSSession;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Helpers shared by the tests. */
public class TestSupport {

    /**
     * Writes a stand-in repository of the users admin (User-1, password "pw"), jdoe (User-11) and
     * rroe (User-12) and the given lines into dir, with a file for each ".file=" line, and makes it
     * the repository of this JVM.
     */
    public static File repository(File dir, String... lines) throws IOException {
        List<String> all = new ArrayList<>(List.of("User-1.username=admin", "User-1.password=pw",
                "User-11.username=jdoe", "User-11.password=pw11", "User-12.username=rroe", "User-12.password=pw12"));
        all.addAll(Arrays.asList(lines));
        for (String line : lines) {
            if (line.contains(".file=")) {
                String name = line.substring(line.indexOf('=') + 1);
                Files.write(new File(dir, name).toPath(), ("content of " + name).getBytes());
            }
        }
        File file = new File(dir, "repository.properties");
        Files.write(file.toPath(), all);
        System.setProperty("docushare.repository", file.getPath());
        return file;
    }

    /** A session of admin on the stand-in repository. */
    public static DSSession session() throws DSException {
        return DSFactory.createServer("localhost").createSession("DocuShare", "admin", "pw");
    }

    /** Whether this JVM holds the file open (Linux). */
    public static boolean isOpen(File file) throws IOException {
        java.nio.file.Path path = file.toPath().toRealPath();
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).equals(path)) {
                    return true;
                }
            } catch (IOException closedMeanwhile) {
            }
        }
        return false;
    }

    /** Runs a main in a child JVM started as the README starts it, and returns what it printed. */
    public static String runMain(List<String> jvmArgs, Class<?> main, String... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.addAll(jvmArgs);
        cmd.add("-cp");
        cmd.add("target/classes" + File.pathSeparator + "target/lib/*");
        cmd.add(main.getName());
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            in.transferTo(out);
        }
        p.waitFor();
        return out.toString();
    }
}
