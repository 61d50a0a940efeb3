/* Stand-in for the DocuShare Java API (see README): the real library and server cannot be had here. */
package com.xerox.docushare;

import com.xerox.docushare.object.DSCollection;
import com.xerox.docushare.object.DSDocument;
import com.xerox.docushare.object.DSUser;
import com.xerox.docushare.property.DSProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The in-memory repository behind every stand-in server and session of the JVM. It is loaded from
 * the properties file named by the system property docushare.repository (default
 * stubs/repository.properties), one object per handle: Class-N.class, .title, .parent (container
 * handles, comma-separated), .owner, .author, .create_date, .modified_date (yyyy-MM-dd HH:mm),
 * .file (a Document's content, relative to the properties file), .username, .password; any other
 * key is a plain property. Changes stay in memory.
 */
public class Repository {
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

    private static Repository current = null;

    private final String path;
    private final Map<String, DSObject> objects = new TreeMap<>(Repository::compareHandles);
    private final Map<String, Integer> lastNumbers = new HashMap<>();

    /** The repository of the file that docushare.repository names now, loaded on first use. */
    public static synchronized Repository get() throws DSException {
        String path = System.getProperty("docushare.repository", "stubs/repository.properties");
        if (current == null || !current.path.equals(path)) {
            current = new Repository(path);
        }
        return current;
    }

    private Repository(String path) throws DSException {
        this.path = path;
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(path)) {
            p.load(in);
        } catch (IOException e) {
            throw new DSException("Cannot read repository " + path + ": " + e.getMessage());
        }
        Map<String, Map<String, String>> byHandle = new TreeMap<>(Repository::compareHandles);
        for (String key : p.stringPropertyNames()) {
            int dot = key.indexOf('.');
            byHandle.computeIfAbsent(key.substring(0, dot), h -> new HashMap<>())
                    .put(key.substring(dot + 1), p.getProperty(key).trim());
        }
        for (Map.Entry<String, Map<String, String>> e : byHandle.entrySet()) {
            String handle = e.getKey();
            Map<String, String> keys = e.getValue();
            String className = keys.getOrDefault("class", handle.substring(0, handle.lastIndexOf('-')));
            DSObject o = newObject(new DSHandle(handle), DSClass.named(className));
            for (Map.Entry<String, String> k : keys.entrySet()) {
                String name = k.getKey();
                String value = k.getValue();
                if (name.equals("parent")) {
                    for (String parent : value.split(",")) {
                        if (parent.trim().length() > 0) {
                            o.parents.add(parent.trim());
                        }
                    }
                } else if (name.endsWith("_date")) {
                    o.props.put(name, parseDate(value));
                } else if (!name.equals("class") && !name.equals("file")) {
                    o.props.put(name, value);
                }
            }
            add(o);
            if (keys.containsKey("file")) {
                File content = new File(new File(path).getAbsoluteFile().getParentFile(), keys.get("file"));
                ((DSDocument) o).addVersion(new DSProperties(DSClass.named("Version")),
                        new DSProperties(DSClass.named("Rendition")),
                        new DSContentElement[] { new FileContentElement(content.getPath(), false) });
            }
        }
    }

    private static int compareHandles(String a, String b) {
        int da = a.lastIndexOf('-');
        int db = b.lastIndexOf('-');
        int c = a.substring(0, da + 1).compareTo(b.substring(0, db + 1));
        return c != 0 ? c : Long.compare(number(a), number(b));
    }

    private static long number(String handle) {
        try {
            return Long.parseLong(handle.substring(handle.lastIndexOf('-') + 1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Date parseDate(String value) throws DSException {
        try {
            return new SimpleDateFormat(DATE_FORMAT).parse(value);
        } catch (ParseException e) {
            throw new DSException("Bad date " + value);
        }
    }

    private DSObject newObject(DSHandle handle, DSClass dsClass) {
        String name = dsClass.getName();
        if (name.equals("Collection")) {
            return new DSCollection(this, handle, dsClass);
        } else if (name.equals("Document")) {
            return new DSDocument(this, handle, dsClass);
        } else if (name.equals("User")) {
            return new DSUser(this, handle, dsClass);
        } else if (name.equals("Group")) {
            return new DSLoginPrincipal(this, handle, dsClass);
        }
        return new DSObject(this, handle, dsClass);
    }

    private void add(DSObject o) {
        String handle = o.getHandle().toString();
        objects.put(handle, o);
        String cls = handle.substring(0, handle.lastIndexOf('-'));
        lastNumbers.merge(cls, (int) number(handle), Math::max);
    }

    /** The next free handle of the class. */
    public synchronized DSHandle newHandle(String className) {
        return new DSHandle(className + "-" + lastNumbers.merge(className, 1, Integer::sum));
    }

    public DSObject getObject(DSHandle handle) throws DSException {
        DSObject o = objects.get(handle.toString());
        if (o == null) {
            throw new DSException("No object " + handle);
        }
        return o;
    }

    /** The user of that username and password, or null. */
    public DSUser findUser(String username, String password) {
        for (DSObject o : objects.values()) {
            if (o instanceof DSUser && username != null && username.equals(o.props.get("username"))
                    && password != null && password.equals(o.props.get("password"))) {
                return (DSUser) o;
            }
        }
        return null;
    }

    public List<DSObject> all() {
        return new ArrayList<>(objects.values());
    }

    public List<DSObject> children(DSObject parent) {
        List<DSObject> result = new ArrayList<>();
        for (DSObject o : objects.values()) {
            if (o.parents.contains(parent.getHandle().toString())) {
                result.add(o);
            }
        }
        return result;
    }

    /** Whether o lies in container, directly or, when recursive, through any chain of containers. */
    public boolean isInside(DSObject o, String container, boolean recursive) {
        return isInside(o, container, recursive, new ArrayList<>());
    }

    private boolean isInside(DSObject o, String container, boolean recursive, List<String> seen) {
        for (String parent : o.parents) {
            if (parent.equals(container)) {
                return true;
            }
            DSObject p = objects.get(parent);
            if (recursive && p != null && !seen.contains(parent)) {
                seen.add(parent);
                if (isInside(p, container, true, seen)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Creates an object of the prototype's class in parent, dated now. */
    public synchronized DSObject create(DSProperties props, String linkType, DSObject parent, DSLoginPrincipal owner,
            DSAclEntry[] acls) throws DSException {
        DSObject.checkContainment(linkType);
        DSClass dsClass = props.getDSClass();
        DSObject o = newObject(newHandle(dsClass.getName()), dsClass);
        o.props.putAll(props.getValues());
        Date now = new Date();
        o.props.put("create_date", now);
        o.props.put("modified_date", now);
        o.props.put("owner", owner.getHandle().toString());
        if (parent != null) {
            o.parents.add(parent.getHandle().toString());
        }
        if (acls != null) {
            o.acl.addAll(Arrays.asList(acls));
        }
        add(o);
        return o;
    }

    /** Copies of the elements that hold their bytes, read from the file of a FileContentElement now. */
    public static DSContentElement[] load(DSContentElement[] content) throws DSException {
        DSContentElement[] result = new DSContentElement[content.length];
        for (int i = 0; i < content.length; i++) {
            if (content[i] instanceof FileContentElement) {
                File f = new File(((FileContentElement) content[i]).path);
                try {
                    result[i] = new DSContentElement(Files.readAllBytes(f.toPath()), f.getName());
                } catch (IOException e) {
                    throw new DSContentElementException("Cannot read " + f + ": " + e.getMessage());
                }
            } else {
                result[i] = new DSContentElement(content[i].data, content[i].fileName);
            }
        }
        return result;
    }
}
