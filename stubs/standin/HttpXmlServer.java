/*
 * Stand-in for the DocuShare HTTP-XML interface (see README): the real server cannot be had here.
 * It serves /dscgi/ds.py/<command>[/<handle>] under any root path, on 127.0.0.1, over the same
 * in-memory stand-in repository as the Java API stand-in.
 */
package standin;

import com.xerox.docushare.DSContentElement;
import com.xerox.docushare.DSException;
import com.xerox.docushare.DSFactory;
import com.xerox.docushare.DSHandle;
import com.xerox.docushare.DSLoginPrincipal;
import com.xerox.docushare.DSObject;
import com.xerox.docushare.DSObjectIterator;
import com.xerox.docushare.DSResultIterator;
import com.xerox.docushare.DSSession;
import com.xerox.docushare.FileContentElement;
import com.xerox.docushare.Repository;
import com.xerox.docushare.object.DSCollection;
import com.xerox.docushare.object.DSDocument;
import com.xerox.docushare.property.DSProperties;
import com.xerox.docushare.query.DSCollectionScope;
import com.xerox.docushare.query.DSQuery;
import com.xerox.docushare.query.DSSortSpec;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HttpXmlServer extends HttpServlet {
    private static final String PREFIX = "/dscgi/ds.py/";
    private static final String COOKIE = "AmberUser";

    /** The sessions of the logins, by cookie value. */
    private final Map<String, DSSession> sessions = new ConcurrentHashMap<>();

    /** Starts the server on 127.0.0.1 at the port (0: any free port). */
    public static Server start(int port) throws Exception {
        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new HttpXmlServer()), "/*");
        server.setHandler(context);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.out.println("Usage: java standin.HttpXmlServer port");
            System.exit(0);
        }
        Server server = start(Integer.parseInt(args[0]));
        System.out.println("HTTP-XML stand-in listening on 127.0.0.1:" + args[0]);
        server.join();
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String uri = req.getRequestURI();
        int at = uri.indexOf(PREFIX);
        if (at < 0) {
            resp.sendError(404);
            return;
        }
        String[] path = uri.substring(at + PREFIX.length()).split("/", 2);
        String handle = path.length > 1 ? path[1] : null;
        byte[] body = req.getInputStream().readAllBytes();
        resp.setContentType("text/xml");
        try {
            if (path[0].equals("Login")) {
                login(body, resp);
                return;
            }
            DSSession session = session(req);
            if (session == null) {
                resp.sendError(401);
            } else if (path[0].equals("MkCol")) {
                mkCol(session, handle, xml(body), resp);
            } else if (path[0].equals("PROPPATCH")) {
                propPatch(session, handle, xml(body), resp);
            } else if (path[0].equals("Search")) {
                search(session, xml(body), uri.substring(0, at + PREFIX.length()), resp);
            } else if (path[0].equals("ApplyUpload")) {
                applyUpload(session, handle, req.getContentType(), body, resp);
            } else if (path[0].equals("PROPFIND")) {
                propFind(session, handle, xml(body), resp);
            } else {
                resp.sendError(404);
            }
        } catch (DSException e) {
            resp.sendError(400, e.getMessage());
        }
    }

    private void login(byte[] body, HttpServletResponse resp) throws IOException, DSException {
        Element auth = xml(body);
        try {
            DSSession session = DSFactory.createServer("localhost").createSession("", text(auth, "username"),
                    text(auth, "password"));
            String token = UUID.randomUUID().toString();
            sessions.put(token, session);
            resp.setHeader("Set-Cookie", COOKIE + "=" + token);
            resp.setStatus(200);
        } catch (DSException e) {
            resp.sendError(401);
        }
    }

    private DSSession session(HttpServletRequest req) {
        if (req.getCookies() != null) {
            for (Cookie c : req.getCookies()) {
                if (c.getName().equals(COOKIE) && sessions.containsKey(c.getValue())) {
                    return sessions.get(c.getValue());
                }
            }
        }
        return null;
    }

    private void mkCol(DSSession session, String parent, Element update, HttpServletResponse resp)
            throws DSException {
        DSProperties props = session.getDSClass("Collection").createPrototype();
        props.setPropValue("title", text(update, "displayname"));
        props.setPropValue("summary", text(update, "summary"));
        props.setPropValue("description", text(update, "description"));
        DSHandle created = session.createObject(props, "containment", session.getObject(new DSHandle(parent)), null,
                null);
        resp.setHeader("DocuShare-handle", created.toString());
        resp.setStatus(201);
    }

    private void propPatch(DSSession session, String handle, Element update, HttpServletResponse resp)
            throws DSException, IOException {
        DSObject target = session.getObject(new DSHandle(handle));
        NodeList props = ((Element) update.getElementsByTagName("prop").item(0)).getChildNodes();
        for (int i = 0; i < props.getLength(); i++) {
            if (!(props.item(i) instanceof Element)) {
                continue;
            }
            Element prop = (Element) props.item(i);
            if (prop.getTagName().equals("entityowner")) {
                String owner = ((Element) prop.getElementsByTagName("dsref").item(0)).getAttribute("handle");
                target.setOwner((DSLoginPrincipal) session.getObject(new DSHandle(owner)));
            } else if (prop.getTagName().equals("privilege")) {
                NodeList values = prop.getElementsByTagName("value");
                String[] kept = new String[values.getLength()];
                for (int v = 0; v < kept.length; v++) {
                    kept[v] = values.item(v).getTextContent();
                }
                target.set("privilege", String.join(",", kept));
            } else {
                target.set(prop.getTagName(), prop.getTextContent());
            }
        }
        target.save();
        reply(resp, "<response><href>" + handle + "</href><status>HTTP/1.1 200 OK</status></response>");
    }

    /** Finds the users of the username, when the scope's href is the root this request came to. */
    private void search(DSSession session, Element request, String root, HttpServletResponse resp)
            throws DSException, IOException {
        if (!new java.net.URL(text(request, "href")).getPath().equals(root)) {
            reply(resp, "");
            return;
        }
        Element eq = (Element) request.getElementsByTagName("eq").item(0);
        DSQuery query = new DSQuery(DSQuery.matches("User.username", text(eq, "literal")), null,
                (DSCollectionScope) null, "User", (DSSortSpec) null, Integer.MAX_VALUE);
        StringBuilder found = new StringBuilder();
        for (DSResultIterator it = session.search(query).iterator(); it.hasNext();) {
            found.append("<response><dsref handle=\"").append(it.nextObject().getObject().getHandle())
                    .append("\"/></response>");
        }
        reply(resp, found.toString());
    }

    /**
     * Reads the multipart body as the client writes it: LF line ends, a quoted filename,
     * one LF before each boundary (not part of the value), and text fields in the platform charset.
     */
    private void applyUpload(DSSession session, String parent, String contentType, byte[] body,
            HttpServletResponse resp) throws DSException, IOException {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        Map<String, String> fields = new HashMap<>();
        String fileName = null;
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + boundary)) {
            part = part.replaceFirst("^\r?\n", "");
            int end = part.indexOf("\n\n");
            int name = part.indexOf("name=\"");
            if (end < 0 || name < 0 || name > end) {
                continue;
            }
            String headers = part.substring(0, end);
            String key = headers.substring(name + 6, headers.indexOf('"', name + 6));
            fields.put(key, part.substring(end + 2, part.length() - 1));
            int file = headers.indexOf("filename=\"");
            if (file >= 0) {
                fileName = new File(platform(headers.substring(file + 10, headers.indexOf('"', file + 10)))).getName();
            }
        }
        String title = platform(fields.get("title"));
        DSCollection collection = (DSCollection) session.getObject(new DSHandle(parent != null ? parent : fields.get("parent")));
        File dir = Files.createTempDirectory("upload").toFile();
        File content = new File(dir, fileName != null ? fileName : title);
        Files.write(content.toPath(), fields.getOrDefault("file1", "").getBytes(StandardCharsets.ISO_8859_1));
        try {
            DSContentElement[] elements = { new FileContentElement(content.getPath(), false) };
            DSProperties version = session.getDSClass("Version").createPrototype();
            DSProperties rendition = session.getDSClass("Rendition").createPrototype();
            for (DSObjectIterator it = collection.children(null); it.hasNext();) {
                DSObject child = it.nextObject();
                if (child instanceof DSDocument && title.equals(child.getTitle())) {
                    ((DSDocument) child).addVersion(version, rendition, elements);
                    resp.setHeader("DocuShare-handle", child.getHandle().toString());
                    resp.setStatus(200);
                    return;
                }
            }
            DSProperties doc = session.getDSClass("Document").createPrototype();
            doc.setPropValue("title", title);
            doc.setPropValue("original_file_name", content.getName());
            DSHandle created = session.createDocument(doc, version, rendition, elements, null, "containment",
                    collection, null, null);
            resp.setHeader("DocuShare-handle", created.toString());
            resp.setStatus(201);
        } finally {
            content.delete();
            dir.delete();
        }
    }

    /** Answers with the properties named in the request's prop list, or with all of them (allprop). */
    private void propFind(DSSession session, String handle, Element request, HttpServletResponse resp)
            throws DSException, IOException {
        DSObject target = session.getObject(new DSHandle(handle));
        Element asked = (Element) request.getElementsByTagName("prop").item(0);
        StringBuilder props = new StringBuilder();
        for (String name : target.getPropertyNames()) {
            Object value = target.get(name);
            if (name.equals("password") || value == null
                    || (asked != null && asked.getElementsByTagName(name).getLength() == 0)) {
                continue;
            }
            String text = value instanceof Date ? new SimpleDateFormat(Repository.DATE_FORMAT).format((Date) value)
                    : value.toString();
            props.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append('>');
        }
        reply(resp, "<response><href>" + handle + "</href><propstat><prop>" + props + "</prop></propstat></response>");
    }

    /** The text of the ISO-8859-1 read bytes, decoded in the platform charset the client wrote them in. */
    private static String platform(String latin1) {
        return latin1 == null ? null : new String(latin1.getBytes(StandardCharsets.ISO_8859_1), Charset.defaultCharset());
    }

    private static void reply(HttpServletResponse resp, String responses) throws IOException {
        resp.setStatus(207);
        resp.getWriter().write("<?xml version=\"1.0\"?><multistatus>" + responses + "</multistatus>");
    }

    private static Element xml(byte[] body) throws DSException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
        } catch (Exception e) {
            throw new DSException("Bad XML request: " + e.getMessage());
        }
    }

    /** The text of the first element of that name below root, "" when there is none. */
    private static String text(Element root, String tag) {
        Node n = root.getElementsByTagName(tag).item(0);
        return n == null ? "" : n.getTextContent().trim();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
