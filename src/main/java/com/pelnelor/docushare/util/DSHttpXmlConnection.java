package com.pelnelor.docushare.util;

import com.pelnelor.util.LogWriter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * The DSHttpXmlConnection class exposes the interface for sending HTTPXML poll
 * commands to the DocuShare server using Java and HttpUrlConnection
 *
 */

public class DSHttpXmlConnection {
    
    public final static String progName = "DSHttpXmlConnection";
    private String amberCookie = null;
    private java.net.HttpURLConnection conn;

    private java.util.Properties settings = new java.util.Properties();
    private String hostname = null;
    private int port = 80;
    private String docushareRoot = null;
    private LogWriter logger = null;

    /**
     * Constructs a DSHttpXmlConnection instance using the provided input.
     * 
     * @param host The hostname where the DocuShare server resides.
     * @param port The port number where HTTP traffic is serviced by the DocuShare server.
     * @param docushareRoot The root branch of the DocuShare repository.
     * @param lw The LogWriter used by the DSHttpXmlConnection instance and any
     * utility classes (e.g., HTTPXMLInterfaceUtil) it uses. 
     */
    public DSHttpXmlConnection(String host, int port, String docushareRoot, LogWriter lw) {
        configureSettingsProperties(host, port, docushareRoot);
        if (lw == null) {System.out.println("In contstructor of DSHttpXmlConnection, no valid logger");}
        this.logger = lw;
        HTTPXMLInterfaceUtil.setLogger(lw);
        this.hostname = host;
        this.port = port;
        this.docushareRoot = docushareRoot;
    }

    /**
     * Configures the necessary DocuShare values (in a Properties instance).
     * 
     * @param host The hostname where the DocuShare server resides.
     * @param port The port number where HTTP traffic is serviced by the DocuShare server.
     * @param docushareRoot The root branch of the DocuShare repository.
     */
    private void configureSettingsProperties(String host, int port, String docushareRoot) {
        String pollLoc = null;
        String serverLocation = host + ":" + port;
        if ((docushareRoot != null) && (docushareRoot.length() > 0)) {
            serverLocation = serverLocation + "/" + docushareRoot;
        }

        pollLoc = "http://" + serverLocation + "/dscgi/ds.py/Login";
        settings.put("login", pollLoc);

        pollLoc = "http://" + serverLocation + "/dscgi/ds.py/MkCol";
        settings.put("mkcol", pollLoc);
        
        pollLoc = "http://" + serverLocation + "/dscgi/ds.py/PROPFIND";
        settings.put("propfind", pollLoc);
        
        pollLoc = "http://" + serverLocation + "/dscgi/ds.py/ApplyUpload";
        settings.put("applyupload", pollLoc);
        
        pollLoc = "http://" + serverLocation + "/dscgi/ds.py/PROPPATCH";
        settings.put("proppatch", pollLoc);
        
        pollLoc = "http://" + serverLocation + "/dscgi/ds.py/Search";
        settings.put("search", pollLoc);
    }

    /**
     * Login to DocuShare.
     * 
     * @param username The username to login with.
     * @param password The password for the username.
     * 
     * @return Returns true/false to indicate whether the login was successful or not
     */
    public boolean dsLogin(String username, String password) {
        boolean returnCode = false;
        
        try {
            conn = HTTPXMLInterfaceUtil.processCmd(settings, "login", null, null, getLoginRequest(username, password));
            this.amberCookie = conn.getHeaderField("Set-Cookie");
            if (conn.getResponseCode() == 200) {
                returnCode = true;
                logger.writeDebug("dsLogin was successful");
            } else {
                logger.writeDebug("dsLogin was not successful");
            }
        } catch (java.io.IOException ioe) {
            logger.write("Exception in dsLogin", ioe);
        } 
        return returnCode;
    }
    
    /**
     * Create a new collection.
     * 
     * @param targetHandle The handle of the existing collection 
     *     where the new collection will reside.
     * @param colName The name of the new collection.
     * @param title The title of the new collection.
     * @param desc The description of the new collection.
     * 
     * @return Returns a collection handle on success and null otherwise.
     */
    public String dsMkCol(String targetHandle, String colName, String title, String desc) {
        
        String collectionHandleCreated = null;
        
        try {
            conn = HTTPXMLInterfaceUtil.processCmd(settings, "mkcol", amberCookie, targetHandle, getMkColRequest(colName, title, desc));
            if (conn.getResponseCode() == 201) {
                logger.writeDebug("dsMkCol was successful");
                // Get the handle of the new collection from the DocuShare-handle header
                java.util.List handleList = conn.getHeaderFields().get("DocuShare-handle");
                if (handleList.isEmpty()) {
                    logger.writeError("In dsMkCol, supposedly created a collection, but could not retrieve name of created collection");
                } else {
                    collectionHandleCreated = (String)handleList.get(0); 
                }
                logger.writeDebug("Created collection is " + collectionHandleCreated);
                
            } else {
                logger.writeDebug("dsMkCol was not successful");
            }
        } catch (java.io.IOException ioe) {
            logger.write("Exception in dsMkCol", ioe);
        }
        return collectionHandleCreated;
    }
    
    /**
     * Perform a PROPPATCH to update properties for the target object.
     * 
     * @param targetHandle The handle of the existing object 
     *     where the properties will be modified.
     * @param propNameList The names of the properties.
     * @param propValueList The values of the properties.
     * 
     * @return Returns true/false indicating if the operation completed (individual property response
     *         codes are not parsed).
     */
    public boolean dsPropPatch(String targetHandle, String[] propNameList, String[] propValueList) {
        
        boolean returnCode = false;
        logger.writeDebug2("In dsPropPatch, objHandle is " + targetHandle);
        
        try {
            conn = HTTPXMLInterfaceUtil.processCmd(settings, "proppatch", amberCookie, targetHandle, getPropPatchRequest(propNameList, propValueList));
            if (logger.getLogLevel() >= LogWriter.LOGLEVEL_DEBUG3) {
                logger.writeDebug("Here is the response header");
                HTTPXMLInterfaceUtil.printMap(conn.getHeaderFields());
                logger.writeDebug("Here is the response body");
                HTTPXMLInterfaceUtil.printResponseBody(conn);
            }
            // individual responses for each property to be PROPPATCH'ed are not parsed -- only the
            // return code for the entire response is checked
            if (conn.getResponseCode() == 207) {
                returnCode = true;
                logger.writeDebug("dsPropPatch was possibly successful (individual response codes for each property in response body");
            } else {
                logger.writeDebug("dsPropPatch was not successful");
            }
        } catch (java.io.IOException ioe) {
            logger.write("Exception in dsPropPatch", ioe);
        }
        return returnCode;
    }

    /**
     * Search for existing DocuShare objects whose username property matches the 
     *     username passed as parameter.
     * 
     * @param username The username to search for.
     * 
     * @return Returns an object handle matching the username.
     */
    public String dsUsernameSearch(String username) {
        String objHandle = null;
        logger.writeDebug("In dsUsernameSearch");
        
        try {
            conn = HTTPXMLInterfaceUtil.processCmd(settings, "search", amberCookie, null, getUsernameSearchRequest(username));
            if (conn.getResponseCode() != 207) {
                logger.writeDebug("dsUsernameSearch was not successful");
                return objHandle;
            } else {
                logger.writeDebug("dsUsernameSearch was possibly successful");
            }
        } catch (java.io.IOException ioe) {
            logger.write("Exception in dsUsernameSearch", ioe);
            return objHandle;
        }

        // Now to parse the response from the server. Get the inputStream, read it line-by-line
        // and store it in a StringBuffer
        try {
            BufferedReader in =
                    new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            String inputLine = null;
            StringBuffer response = new StringBuffer();

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            logger.writeDebug2("Response: " + response.toString());

            // parse the document to find the dsref element in the XML response
            javax.xml.parsers.DocumentBuilderFactory dbf =
                    javax.xml.parsers.DocumentBuilderFactory.newInstance();
            org.w3c.dom.Document doc = null;
            try {
                // do not resolve external entities or DTDs from the server response
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
                org.xml.sax.InputSource is =
                        new org.xml.sax.InputSource(new java.io.StringReader(response.toString()));

                doc = db.parse(is);
                org.w3c.dom.NodeList nl = doc.getDocumentElement().getElementsByTagName("dsref");
                if ((nl != null) && (nl.getLength() > 0)) {
                    logger.writeDebug2("Found dsref in XML response");
                    org.w3c.dom.Element dsref =
                            (org.w3c.dom.Element) nl.item(0);
                    objHandle = dsref.getAttribute("handle");
                } else {
                    logger.writeDebug("Could not find handle in XML response");
                }
            } catch (Exception e) {
                logger.write("Exception in dsUsernameSearch.", e);
            }

        } catch (java.io.IOException ioe) {
            logger.write("Caught IOException in dsUsernameSearch.", ioe);
        }

        return objHandle;
    }

    public String dsUpload(String filename, String parent, String title) { 

        String newDocumentHandle = null;
        String requestStr = settings.getProperty("applyupload");

        if ( parent != null ) {
            requestStr = requestStr + "/" + parent;
        }

        logger.writeDebug("Posting to " + requestStr);

        try { 
            String boundary = "3a6b51ac76323835" ; 
            String uploadData = "";

            java.net.URL postUrl = new java.net.URL(requestStr); 

            // Open Connection 
            java.net.HttpURLConnection conn = (java.net.HttpURLConnection)postUrl.openConnection();  

            // Indicates that output is to be done on the connection, that is, 
            // a request body needs to be sent to the server.
            conn.setDoOutput(true);
            
            // Disable caching by default.
            conn.setDefaultUseCaches(false);

            // Sends a "method" header with the value POST.
            conn.setRequestProperty("method","POST"); 

            // Session cookie from the login.
            conn.setRequestProperty("Cookie", amberCookie); 

            // Specified Content Type. 
            conn.setRequestProperty("Content-Type" , "multipart/form-data; boundary=" + boundary); 

            // Specified Accept Fields.
            conn.setRequestProperty ("Accept" ,"text/xml"); 
        
            String parentData      = "";
            String titleData       = "";
            String maxVersionsData = "";

            maxVersionsData = "--" + boundary + "\n" + "Content-Disposition: form-data; name=\"max_versions\"\n\n" + "4"  + "\n";
            parentData      = "--" + boundary + "\n" + "Content-Disposition: form-data; name=\"parent\"\n\n"       + parent.toString() + "\n";
            titleData       = "--" + boundary + "\n" + "Content-Disposition: form-data; name=\"title\"\n\n"        + title+ "\n";

            String fileData      = "--" + boundary + "\n" + "Content-Disposition: form-data; name=\"file1_name\"\n\n"+ title + "\n";

            fileData = fileData + "--" + boundary + "\n" + "Content-Disposition: form-data; name=\"file1\"; filename=\""+ filename + "\"\n";
            
            // Extract from the title, throwing away everything but the suffix.
            String ext = title.replaceAll( ".*\\.", "" );
            
            fileData +=
                "Content-Type: " + getDocumentType(ext) + "\n"
                + "Content-Transfer-Encoding: binary\n\n";

            String contentlength = parentData + maxVersionsData + titleData + fileData;

            int lengthupload = contentlength.length();
            logger.writeDebug3("\nUpload data lenght: " + lengthupload); 
            logger.writeDebug3("----------------------------------");
            logger.writeDebug3("UploadData: \n" + contentlength);

            // Read the file into a byte array, and then set it up to 
            // be printed to the HTTP PrintStream. 
            java.io.FileInputStream fis = new java.io.FileInputStream(filename); 

            // Read the file length 
            int iFileLen = fis.available(); 
            logger.writeDebug3("Available Bytes: " + iFileLen); 

            byte[] b = new byte[iFileLen]; 

            // Read the file bytes 
            int bread = fis.read(b, 0, iFileLen); 

            logger.writeDebug3("File read bytes: " + bread); 
            logger.writeDebug3("lengthupload: " + lengthupload); 
      
            // Set the content length of the upload 
            conn.setRequestProperty("Content-Length",Integer.toString(lengthupload+bread));
                    
            // Create Output Stream. 
            java.io.PrintStream ps = new java.io.PrintStream (conn.getOutputStream());

            // Write the form data and the contents of the file to the PrintStream. 
            ps.write(contentlength.getBytes());
            ps.write(b);

            // Send endBoundary. 
            String endBoundary = "\n--" + boundary + "\n"; 
            ps.println (endBoundary); 

            // Send post request by establishing connection. 
            conn.connect(); 

            fis.close();
            ps.close(); 

            // Retrieve the response from the server back. 
            logger.writeDebug3("\nWaiting for response...."); 

            String strResult = new String();

            // Success codes are 201 when a new document has been created,
            // and 200 when a new version is added.
            if (conn.getResponseCode() == 201) {
                strResult = new String(conn.getResponseMessage()); 

                newDocumentHandle = conn.getHeaderField("DocuShare-handle"); 
                
                logger.write("dsUpload: new document handle: " + newDocumentHandle);

            } else if (conn.getResponseCode() == 200) {
                strResult = new String(conn.getResponseMessage()); 

                newDocumentHandle = conn.getHeaderField("DocuShare-handle"); 
                
                logger.write("dsUpload: new version uploaded to document handle: " + newDocumentHandle);

            } else {
                strResult = new String(conn.getResponseMessage()); 

                logger.writeDebug("Response: " + strResult);

                // Copy the response header map and print all the entries.
                java.util.Map m = new java.util.HashMap(conn.getHeaderFields());
                logger.write("Header Fields");
                for (java.util.Iterator i = m.entrySet().iterator(); i.hasNext(); ) {
                    java.util.Map.Entry e = (java.util.Map.Entry) i.next();
                    java.lang.Object k = e.getKey();
                    java.lang.Object v = e.getValue();
                    logger.write(k + " " + v);
                }
                
                return null;
            } 
            
            logger.writeDebug3(""+conn.getResponseCode()); 
            logger.writeDebug3(conn.getResponseMessage()); 
            
        } catch (Exception e) {
            e.printStackTrace(); 
            logger.write("Exception in dsUpload", e);
        } 
    
        return newDocumentHandle;
    } 
    
    /**
     * Returns the MIME document type based on the document suffix.
     * @param documentSuffix
     * @return String
     */
    protected String getDocumentType(String documentSuffix) {
        String documentType = null;
        if ( documentSuffix.trim().equalsIgnoreCase( "DOC" ) ) {
            documentType = "application/msword";
        } else if ( documentSuffix.trim().equalsIgnoreCase( "dot" ) ) {
            documentType = "application/msword";
        } else if ( documentSuffix.trim().equalsIgnoreCase( "txt" ) ) {
            documentType = "text/plain";
        } else if ( documentSuffix.trim().equalsIgnoreCase( "pdf" ) ) {
            documentType = "application/pdf";
        } else if ( documentSuffix.trim().equalsIgnoreCase( "gif" ) ) {
            documentType = "image/gif";
        } else if ( documentSuffix.trim().equalsIgnoreCase( "jpg" ) ) {
            documentType = "image/jpeg";
        } else if ( documentSuffix.trim().equalsIgnoreCase( "html" ) ) {
            documentType = "text/html";
        } else if ( documentSuffix.trim().equalsIgnoreCase( "xml" ) ) {
            documentType = "text/xml";
        } else if ( documentSuffix.trim().equalsIgnoreCase( "xls" ) ) {
            documentType = "application/vnd.ms-excel";
        } else {
            documentType = "";
        }
        
        return documentType;
    }
    
    /**
     * Create the HTTPXML request message for the DocuShare login.
     * 
     * @param username The username to login with.
     * @param password The password for the username.
     * 
     * @return Returns an HTTPXML login request in String form.
     */
    private String getLoginRequest(String username, String password) {
        String req = null;

        req = "<?xml version=\"1.0\"?>";
        req += "<authorization>";
        req += "<username>" + escapeXml(username) + "</username>";
        req += "<password>" + escapeXml(password) + "</password>";
        req += "</authorization>";
        
        return req;        
    }

    private String getMkColRequest(String descname, String title, String desc) {
        String req = null;

        req = "<?xml version=\"1.0\"?>";
        req += "<propertyupdate>";
        req += "  <set>";
        req += "    <prop>";
        req += "      <displayname><![CDATA[" + escapeCData(descname) + "]]></displayname>";
        req += "      <summary>" + escapeXml(title) + "</summary>";
        req += "      <description>" + escapeXml(desc) + "</description>";
        req += "      <c_int_maxviewers><![CDATA[0]]></c_int_maxviewers>";
        req += "    </prop>";
        req += "  </set>";
        req += "</propertyupdate>";

        return req;        
    }

    private String getPropPatchRequest(String[] propNameList, String[] propValueList) {
        String req = null;

        int numProps = propNameList.length;
        if (numProps != propValueList.length) {
            logger.writeError("In getPropPatchRequest, length of input arrays are not equal");
            return req;
        }

        req = "<?xml version=\"1.0\" ?>";
        req += "<propertyupdate>";
        req += "  <set>";
        req += "    <prop>";

        for (int i = 0; i < numProps; i++) {
            if ("entityowner".equalsIgnoreCase(propNameList[i])) {
                req += "      <" + propNameList[i] + "><dsref handle=\"" + escapeXml(propValueList[i]) + "\"/></" + propNameList[i] + ">";
            } else if ("privilege".equalsIgnoreCase(propNameList[i])) {
                req += getPrivilegePropRequest(propValueList[i]);
            } else {
                req += "      <" + propNameList[i] + "><![CDATA[" + escapeCData(propValueList[i]) + "]]></" + propNameList[i] + ">";
            }
            
        }
        req += "    </prop>";
        req += "  </set>";
        req += "</propertyupdate>";

        logger.writeDebug3("req for getPropPatchRequest is " + req);
        return req;        
    }

    private String getPrivilegePropRequest(String inputString) {
        String req = null;
        String[] currInputTokenList = null;
        // parse out the comma-separated string
        currInputTokenList = inputString.split(",");
        req = "<privilege>";

        for (int i = 0; i < currInputTokenList.length; i++) {
            String currValStr = "<value>" + escapeXml(currInputTokenList[i]) + "</value>";
            req += currValStr;
        }
        req += "</privilege>";
        logger.writeDebug2("getPrivilegePropRequest is returning " + req);
        return req;
    }

    private String getUsernameSearchRequest(String username) {
        String req = null;

        req = "<?xml version=\"1.0\" ?>";
        req += "<searchrequest>";
        req += "  <simplesearch>";
        req += "    <select>";
        req += "      <prop>";
        req += "        <displayname/>";
        req += "        <handle/>";
        req += "      </prop>";
        req += "    </select>";
        req += "    <from>";
        req += "      <scope>";

        // The href value must be set to the DocuShare instance where this application will be installed.
        String root = ((docushareRoot != null) && (docushareRoot.length() > 0)) ? docushareRoot + "/" : "";
        req += "        <href>http://" + hostname + ":" + port + "/" + root + "dscgi/ds.py/</href>";

        req += "      </scope>";
        req += "    </from>";
        req += "    <limit><nresults>50</nresults></limit>";
        req += "    <where>";
        req += "      <eq><prop><username/></prop><literal><![CDATA[" + escapeCData(username) + "]]></literal></eq>";
        req += "    </where>";
        req += "  </simplesearch>";
        req += "</searchrequest>";

        logger.writeDebug3("req for getUsernameSearchRequest is " + req);
        return req;        
    }

    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String escapeCData(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("]]>", "]]]]><![CDATA[>");
    }

    public HashMap propFind(String targetHandle, String requestBody) {
        /**
         * This method issues propfind requests to the DocuShare server using an HttpUrlConnection
         * 
         * That functionality is encapsulated by the HTTPXMLInterfaceUtil.processCmd() method. The
         * DSHttpXmlConnection.dsLogin() method return value (amberCookie) from that method is set to
         * the internal amberCookie field, which is then the source for the input amberCookie parameter for 
         * later calls.
         * 
         * This method places the response from the server (the property values for the handle name) into
         * a HashMap (property name = key, property value = value) and returns it to the caller.
         */
        String func = progName + ".propFind";
        HashMap valueHashMap = null;
        
        logger.writeDebug("Entering " + func);
        
        if (amberCookie == null) {
            logger.writeError("The " + progName + " instance has not been logged in to the DocuShare server.");
            return valueHashMap;
        }

        logger.writeDebug3(func + ": Printing response header from login");
        
        if (logger.getLogLevel() >= LogWriter.LOGLEVEL_DEBUG3) {
            HTTPXMLInterfaceUtil.printMap(conn.getHeaderFields());
        }
        
        logger.writeDebug(func + ": Performing propFind");
        
        conn = HTTPXMLInterfaceUtil.processCmd(settings, "propfind", amberCookie, targetHandle, requestBody);
        logger.writeDebug3(func + ": After call to propFind, printing response header");
        if (logger.getLogLevel() >= LogWriter.LOGLEVEL_DEBUG3) {
            HTTPXMLInterfaceUtil.printMap(conn.getHeaderFields());
        }
        
        // build the hashmap of handle properties/values from the response from the server (get the 
        // inputStream, read it line-by-line and store it in a StringBuffer)
        try {
            BufferedReader in =
                    new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            String inputLine = null;
            StringBuffer response = new StringBuffer();

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            logger.writeDebug2("Response: " + response.toString());

            // parse the document to find the prop elements in the XML response
            javax.xml.parsers.DocumentBuilderFactory dbf =
                    javax.xml.parsers.DocumentBuilderFactory.newInstance();
            org.w3c.dom.Document doc = null;
            try {
                // do not resolve external entities or DTDs from the server response
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
                org.xml.sax.InputSource is =
                        new org.xml.sax.InputSource(new java.io.StringReader(response.toString()));

                doc = db.parse(is);
                org.w3c.dom.NodeList nl = doc.getDocumentElement().getElementsByTagName("prop");
                if ((nl != null) && (nl.getLength() > 0)) {
                    logger.writeDebug2("Found props in XML response");
                    valueHashMap = new HashMap();

                    for (int i = 0; i < nl.getLength(); i++) {
                        // First check is there is anything in the item. Could be null.
                        if (nl.item(i) == null) {
                            logger.writeError("Element " + i + " of nl was null");
                            return null;
                        }
                        // Now grab a list of all the propNodes from the current element
                        org.w3c.dom.NodeList propNodes = nl.item(i).getChildNodes();

                        // Check first if there is anything there. Could be null
                        if (propNodes == null) {
                            logger.writeError("propNodes of element " + i + " of nl was null");
                            return null;
                        }
                        // Now lets try to build the HashMap. Its easy. 
                        // The name will always be the nodeName. The values are
                        // a bit trickier. We must not assume that the propNode 
                        // always have a child node. There are cases that the value
                        // is blank. In those cases the propNode will not have any 
                        // child node. Therefore we must do null checks for those too.
                        for (int a = 0; a < propNodes.getLength(); a++) {
                            org.w3c.dom.Node thisPropNode = propNodes.item(a);
                            logger.writeDebug2("name of this propNode is " + thisPropNode.getNodeName());
                            logger.writeDebug2("node type of this propNode is " + thisPropNode.getNodeType());
                            
                            org.w3c.dom.Node childNode = thisPropNode.getFirstChild();
                            
                            if (childNode != null) {
                                logger.writeDebug2("node type of child node is " + childNode.getNodeType());
                                if (childNode.getNodeType() == org.w3c.dom.Node.TEXT_NODE) {
                                    // Collect the property names and values for this handle and store them in a HashMap
                                    logger.writeDebug2("Inserting into hash -- name: " + thisPropNode.getNodeName() + ", value: " + childNode.getNodeValue());
                                    valueHashMap.put(thisPropNode.getNodeName(), childNode.getNodeValue());
                                } else {
                                    logger.writeDebug2("The child of the propNode is not a TEXT_NODE.");
                                }
                            } else {
                                logger.writeDebug2("There is no child node for this propNode. Could be blank value.");
                                logger.writeDebug2("We'll create the entry in the HashMap anyway with blank value");
                                valueHashMap.put(thisPropNode.getNodeName(), "");
                            }
                        }
                    } // end for (int i = 0; i < nl.getLength(); i++)
                } else {
                    logger.writeError("Could not find props in XML response");
                    return null;
                }
            } catch (Exception e) {
                logger.write("Exception in propFind.", e);
                return null;
            }

        } catch (java.io.IOException ioe) {
            logger.write("Caught IOException in propFind.", ioe);
            return null;
        }

        logger.writeDebug("Here are the contents of the HashMap:");
        logger.writeDebug(valueHashMap.toString());
        return valueHashMap; 
    }
    
    /**
     * The main class that allows this class to be run as an application.
     */
    public static void main(String[] args) {

        System.exit(0);
    }

}
