package com.pelnelor.util;

import com.xerox.docushare.DSAclEntry;
import com.xerox.docushare.DSAuthorizationException;
import com.xerox.docushare.DSClass;
import com.xerox.docushare.DSContentElement;
import com.xerox.docushare.DSException;
import com.xerox.docushare.DSFactory;
import com.xerox.docushare.DSHandle;
import com.xerox.docushare.DSInvalidLicenseException;
import com.xerox.docushare.DSLinkIterator;
import com.xerox.docushare.DSLoginPrincipal;
import com.xerox.docushare.DSObject;
import com.xerox.docushare.DSObjectIterator;
import com.xerox.docushare.DSResultIterator;
import com.xerox.docushare.DSSearchResultSet;
import com.xerox.docushare.DSSelectSet;
import com.xerox.docushare.DSSession;
import com.xerox.docushare.FileContentElement;
import com.xerox.docushare.object.DSCollection;
import com.xerox.docushare.object.DSDocument;
import com.xerox.docushare.property.DSPropDesc;
import com.xerox.docushare.property.DSProperties;
import com.xerox.docushare.query.DSCollectionScope;
import com.xerox.docushare.query.DSQuery;
import com.xerox.docushare.query.DSSortSpec;
import com.xerox.docushare.query.DSTextMatchExp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Statement;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class DSUtilities {

    /**
     * Sets up a DOCUSHARE session using the dshost, dsuser, dspassword and
     * dsdomain context parameters of the web application.
     *
     * @param request
     *            the HttpServletRequest containing context parameters
     * @return the DOCUSHARE session if successful, null if not
     */
    public static DSSession getDSSession(HttpServletRequest request) {
	ServletContext context = request.getSession().getServletContext();

	// grab these from servlet context properties
	String dshost = context.getInitParameter("dshost");
	String dsuser = context.getInitParameter("dsuser");
	String dspassword = context.getInitParameter("dspassword");
	String dsdomain = context.getInitParameter("dsdomain");

	return getDSSession(dshost, dsdomain, dsuser, dspassword);
    }

    /**
     * Sets up and returns a DOCUSHARE session using the parameters passed in.
     *
     * @param dshost
     *            the name of the server where DocuShare is running
     * @param dsdomain
     *            the domain of the authenticating user
     * @param dsuser
     *            the user name of the authenticating user
     * @param dspassword
     *            the password of the authenticating user
     * @return the DOCUSHARE session if successful, null if not
     *
     */
    public static DSSession getDSSession(String dshost, String dsdomain, String dsuser, String dspassword) {
	DSSession dssession = null;

	try {
	    dssession = DSFactory.createServer(dshost).createSession(dsdomain, dsuser, dspassword);
	} catch (DSException e) {
	    System.out.println("DSUtilities DSException: " + e.getMessage());
	} catch (Exception ex) {
	    System.out.println("DSUtilities Exception: " + ex.getMessage());
	}

	return dssession;
    }

    public static DSSession getDSSession(InputStream properties) {

	String dsHost = null;
	DSSession dssession = null;

	String dsPort = null;
	String dsUser = null;
	String dsPassword = null;
	String dsDomain = null;

	// Load the properties file
	Properties props = new Properties();
	try {
	    props.load(properties);
	} catch (Exception e) {
	    System.err.println("Can't read the properties file. " + "Make sure the properties file is in the CLASSPATH");
	    return null;
	}

	try {
	    dsHost = props.getProperty("dshost");
	    dsPort = props.getProperty("dsport");
	    dsUser = props.getProperty("dsuser");
	    dsPassword = props.getProperty("dspassword");
	    dsDomain = props.getProperty("dsdomain");

	    LogWriter.cWrite("dsHost :" + dsHost + "  dsPort  :" + dsPort + "  dsUser :" + dsUser + "  dsPassword :"
		    + "****" + "  dsDomain  :" + dsDomain);

	    int dsPortInt = 80;
	    if (dsPort != null) {
		try {
		    dsPortInt = Integer.parseInt(dsPort);
		} catch (NumberFormatException e) {
		}
	    }
	    dssession = DSFactory.createServer(dsHost + ":" + dsPortInt).createSession(dsDomain, dsUser, dsPassword);
	    LogWriter.cWrite("DSSession :" + dssession);
	    if (dssession == null) {
		return null;
	    }
	} catch (DSException e) {
	    LogWriter.cWrite("DocuShare error", e);
	    LogWriter.cWrite("Could not obtain DOCUSHARE Session at " + dsHost + " for " + dsUser);
	    return null;
	} catch (Exception e) {
	    LogWriter.cWrite("Java error", e);
	    return null;
	}

	return dssession;
    }

    public static DSSession getDSSession(String propertyFile, String prefix) {
	DSSession dssession = null;

	String dsPort = null;
	String dsUser = null;
	String dsPassword = null;
	String dsDomain = null;
	String dsHost = null;

	try {
	    dsUser = getParameter(propertyFile, prefix + ".dsuser");
	    dsPassword = getParameter(propertyFile, prefix + ".dspassword");
	    dsHost = getParameter(propertyFile, prefix + ".dshost");
	    dsPort = getParameter(propertyFile, prefix + ".dsport");
	    dsDomain = getParameter(propertyFile, prefix + ".dsdomain");

	    // try to get a session
	    System.out.println("Trying to set up proxy session");
	    System.out.println("dsuser is " + dsUser);
	    System.out.println("dspassword is " + "****");
	    System.out.println("dshost is " + dsHost);
	    System.out.println("dsport is " + dsPort);

	    if ((dsUser != null) && (dsPassword != null) && (dsHost != null) && (dsPort != null)) {
		StringEncrypter encrypter = new StringEncrypter("DES");
		// the stored password is DES encrypted
		String decryptedPassword = encrypter.decrypt(dsPassword);
		dssession = DSFactory.createServer(dsHost, Integer.parseInt(dsPort)).createSession(dsDomain, dsUser,
			decryptedPassword);
		System.out.println("ScanManager: Successfully created proxy session for user " + dsUser);

	    } else {
		System.out.println("DSUtilities: Could not read proxy information from the properties file");
	    }

	} catch (Exception e) {
	    System.out.println("Exception in static intializer of ScanManager(): " + e);
	    e.printStackTrace();
	}

	return dssession;
    }

    /**
     * Get parameter from a properties file
     *
     * @param propertyFile
     *            properties file name
     * @param key
     *            name of the property
     * @return value of the property
     */
    public static String getParameter(String propertyFile, String key) {
	InputStream is = null;
	Properties props = null;

	try {
	    // Load the properties file
	    is = new FileInputStream(propertyFile);
	    props = new Properties();
	    props.load(is);
	} catch (Exception e) {
	    System.err.println("Can't read the properties file. ");
	    return null;
	} finally {
	    try {
		if (is != null)
		    is.close();
	    } catch (IOException e) {
	    }
	}

	try {
	    return props.getProperty(key);
	} catch (Exception e) {
	    LogWriter.cWrite("Java error", e);
	    return null;
	}
    }

    /**
     * Retrieve a parameter stored in the servlet context of a web application.
     *
     * @param request
     *            the HttpServletRequest
     * @param param
     *            the name of the parameter (in web.xml)
     * @return the contents of the parameter (empty string "" if not found)
     */
    public static String getContextParam(HttpServletRequest request, String param) {
	ServletContext context = null;
	String retVal = null;

	// grab the context
	context = request.getSession().getServletContext();

	retVal = context.getInitParameter(param);

	if (retVal == null) {
	    retVal = "";
	}

	return retVal;
    }

    /**
     * Creates a collection as a child of parentCollection. The other arguments
     * should only be null if you know what you are doing and you want to change
     * the default behavior of the operation.
     *
     * @param ds
     *            session to use to do the operation
     * @param collectionTitle
     *            title to give the collection
     * @param parentHandle
     *            handle of the collection to put the new collection in
     * @param collectionType
     *            the name of the DOCUSHARE class of the desired collection type.
     * @param login
     *            login principal passed on to the new object
     * @param acls
     *            additional acls to add to the newly created object
     *
     * @return the handle of the new collection, null on failure.
     */
    public static String createCollection(DSSession ds, String collectionTitle, String parentHandle,
	    String collectionType, DSLoginPrincipal login, DSAclEntry[] acls) {

	String newHandle = null;

	try {
	    DSClass dsc = ds.getDSClass(collectionType);
	    DSProperties props = dsc.createPrototype();
	    props.setPropValue("title", collectionTitle);

	    DSCollection parent = (DSCollection) ds.getObject(new DSHandle(parentHandle), DSSelectSet.NO_PROPERTIES);

	    DSHandle handle = ds.createObject(props, "containment", parent, login, acls);

	    LogWriter.cWrite("Created " + handle + " (" + collectionTitle + ") in " + parent);

	    newHandle = handle.toString();
	} catch (DSInvalidLicenseException e) {
	    LogWriter.cWrite("The DocuShare server does not have the require license.");
	} catch (DSAuthorizationException e) {
	    LogWriter.cWrite("You do not have the proper permissions for this operation.");
	} catch (Exception ex) {
	    ex.printStackTrace();
	}

	return newHandle;
    }

    /**
     * Creates a collection of class Collection as a child of parentCollection.
     *
     * @param ds
     *            session to use to do the operation
     * @param collectionTitle
     *            title to give the collection
     * @param parentHandle
     *            handle of the collection to put the new collection in
     *
     * @return the handle of the new collection, null on failure.
     */
    public static String createCollection(DSSession ds, String collectionTitle, String parentHandle) {
	return createCollection(ds, collectionTitle, parentHandle, "Collection", null, null);
    }

    /**
     * Creates a collection as a child of parentCollection. A null
     * collectionType defaults to Collection.
     *
     * @param ds
     *            session to use to do the operation
     * @param collectionTitle
     *            title to give the collection
     * @param parentHandle
     *            handle of the collection to put the new collection in
     * @param collectionType
     *            the name of the DOCUSHARE class of the desired collection type.
     *
     * @return the handle of the new collection, null on failure.
     */
    public static String createCollection(DSSession ds, String collectionTitle, String parentHandle,
	    String collectionType) {
	if (collectionType != null) {
	    return createCollection(ds, collectionTitle, parentHandle, collectionType, null, null);
	} else {
	    return createCollection(ds, collectionTitle, parentHandle, "Collection", null, null);
	}
    }

    public static DSHandle getCollection(DSSession ds, String title) throws DSException {
	DSHandle colHandle = null;

	DSQuery query = new DSQuery(DSQuery.matches("Object.title", title), DSSelectSet.ALL_PROPERTIES, null,
		"Collection", "Object.title", Integer.MAX_VALUE);
	LogWriter.cWrite("collectionExists: " + query.toString());
	DSSearchResultSet result = ds.search(query);
	DSResultIterator it = result.iterator();
	LogWriter.cWrite("collectionExists: items found: " + it.size());
	if (it.hasNext()) {
	    DSObject o = it.nextObject().getObject();
	    colHandle = o.getHandle();
	}
	it.close();
	result.close();

	return colHandle;
    }

    public static DSHandle getCollection(DSSession ds, String title, DSCollection dscollection, boolean recursive)
	    throws DSException {
	DSHandle colHandle = null;
	try {
	    DSTextMatchExp filter = DSQuery.contains("Object.title", title);

	    DSSelectSet select = new DSSelectSet(new String[] { "title", "owner" });

	    DSHandle[] containers = new DSHandle[1];
	    containers[0] = dscollection.getHandle();
	    DSCollectionScope scope = new DSCollectionScope(containers, recursive);

	    DSSortSpec sort = new DSSortSpec("Object.title", 1);
	    DSQuery search = new DSQuery(filter, select, scope, "Collection", sort, Integer.MAX_VALUE);
	    DSSearchResultSet results = ds.search(search);

	    DSResultIterator it = results.iterator();

	    if (it.hasNext()) {

		DSObject o = it.nextObject().getObject();
		colHandle = o.getHandle();
	    }
	    it.close();
	    results.close();
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return colHandle;
    }

    public static DSHandle getCollection(String title, DSCollection dscollection) throws DSException {
	DSHandle colHandle = null;

	DSObjectIterator objectIterator = dscollection.children(DSSelectSet.ALL_PROPERTIES);


	while (objectIterator.hasNext()) {
	    DSObject object = objectIterator.nextObject();
	    if (object.isInstanceOf("Collection")) {
		if (title.equalsIgnoreCase(object.getTitle())) {
		    colHandle = object.getHandle();
		    break;
		}
	    }
	}



	return colHandle;
    }


    public static boolean collectionExists(DSSession ds, String title) throws DSException {

	boolean exists = false;

	DSQuery query = new DSQuery(DSQuery.matches("Object.title", title), DSSelectSet.ALL_PROPERTIES, null,
		"Collection", "Object.title", Integer.MAX_VALUE);
	LogWriter.cWrite("collectionExists: " + query.toString());
	DSSearchResultSet result = ds.search(query);
	DSResultIterator it = result.iterator();
	LogWriter.cWrite("collectionExists: items found: " + it.size());
	if (it.hasNext()) {
	    exists = true;
	}
	it.close();
	result.close();

	return exists;
    }

    public static boolean collectionExists(String title, DSCollection dscollection) throws DSException {

	DSObjectIterator objectIterator = dscollection.children(DSSelectSet.ALL_PROPERTIES);

	boolean exists = false;
	while (objectIterator.hasNext()) {
	    DSObject object = objectIterator.nextObject();
	    if (object.isInstanceOf("Collection")) {
		if (title.equals(object.getTitle())) {
		    exists = true;
		    break;
		}
	    }
	}

	return exists;
    }

    public static boolean collectionExists(DSSession ds, String title, DSCollection dscollection, boolean recursive)
	    throws DSException {
	try {
	    DSTextMatchExp filter = DSQuery.contains("Object.title", title);

	    DSSelectSet select = new DSSelectSet(new String[] { "title", "owner" });

	    DSHandle[] containers = new DSHandle[1];
	    containers[0] = dscollection.getHandle();
	    DSCollectionScope scope = new DSCollectionScope(containers, recursive);

	    DSSortSpec sort = new DSSortSpec("Object.title", 1);
	    DSQuery search = new DSQuery(filter, select, scope, "Collection", sort, Integer.MAX_VALUE);
	    LogWriter.cWrite("collectionExists DSQuery : " + search.toXML());
	    DSSearchResultSet results = ds.search(search);

	    DSResultIterator it = results.iterator();
	    LogWriter.cWrite("collectionExists Search results : " + it.size());
	    boolean exists = it.hasNext();
	    it.close();
	    results.close();
	    return exists;
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return false;
    }

    public static boolean collectionExists(DSSession ds, String title, DSCollection dscollection) throws DSException {
	return collectionExists(ds, title, dscollection, true);
    }

    public static DSHandle addDocument(DSSession ds, DSHandle parentHandle, String documentType, String title,
	    File myFile, String summary) {
	DSHandle result = null;
	DSProperties docProp = null;
	DSProperties versionProperties = null;
	DSProperties renditionProperties = null;
	DSContentElement myContentElement = null;

	try {

	    DSCollection parent = (DSCollection) ds.getObject(parentHandle);
	    DSClass dsc = ds.getDSClass(documentType);
	    docProp = dsc.createPrototype();

	    docProp.setPropValue("title", title);
	    docProp.setPropValue("summary", summary);
	    docProp.setPropValue("original_file_name", myFile.getName());


	    dsc = ds.getDSClass("Version");

	    versionProperties = dsc.createPrototype();

	    versionProperties.setPropValue("title", title);
	    versionProperties.setPropValue("revision_comments", "New Version");
	    dsc = ds.getDSClass("Rendition");

	    renditionProperties = dsc.createPrototype();
	    myContentElement = new FileContentElement(myFile.getPath(), false);

	    result = ds.createDocument(docProp, versionProperties, // new
		    // version
		    renditionProperties, // new rendition
		    new DSContentElement[] { myContentElement }, null, // source
		    // content
		    // elements
		    "containment", // containment type link
		    parent, // parent is the target collection
		    null,
		    null); // ACL settings


	} catch (Exception ex) {
	    ex.printStackTrace();
	}
	return result;
    }

    public DSHandle uploadNewVersion(DSSession ds, DSHandle handle, String destFileName) {
	DSHandle retVal = null;

	try {
	    DSDocument document = (DSDocument) ds.getObject(handle);

	    DSClass dsc = ds.getDSClass("Version");

	    DSProperties versionProperties = dsc.createPrototype();

	    // Fill the properties for the new version.
	    versionProperties.setPropValue("title", document.getTitle());
	    versionProperties.setPropValue("revision_comments", "Stamped Version");

	    // Create the properties for the new rendition.
	    dsc = ds.getDSClass("Rendition");
	    DSProperties renditionProperties = dsc.createPrototype();

	    renditionProperties.setPropValue("title", "Appended Rendition");

	    // File content
	    File myFile = new File(destFileName);
	    DSContentElement myContentElement = new FileContentElement(myFile.getPath(), false);

	    // Add version to document
	    DSHandle newVersionHandle = document.addVersion(versionProperties, renditionProperties,
		    new DSContentElement[] { myContentElement });

	    myFile.delete();
	    retVal = newVersionHandle;
	} catch (Exception ex) {
	    ex.printStackTrace();
	}

	return retVal;
    }


    public static boolean moveObject(DSSession ds, DSHandle srcObject, DSHandle srcParent, boolean updatePermissions) {
	boolean retVal = false;

	try {
	    DSObject srcObjectDs = ds.getObject(srcObject);
	    DSObject srcParentDS = ds.getObject(srcParent);

	    DSObjectIterator parentItr = srcObjectDs.getParents(new DSSelectSet("title"));

	    while (parentItr.hasNext()) {
		srcObjectDs.removeSource("containment", parentItr.nextObject());
	    }

	    srcObjectDs.addSource("containment", srcParentDS);

	    if (updatePermissions) {
		DSAclEntry[] newEntries = srcParentDS.getAclEntries();
		DSAclEntry[] oldEntries = srcObjectDs.getAclEntries();
		srcObjectDs.modifyAclEntries(newEntries, oldEntries, null, true, false);
		srcObjectDs.save();
	    }
	    retVal = true;
	} catch (Exception ex) {
	    ex.printStackTrace();
	}

	return retVal;
    }

    /**
     * Returns the handles of the given collection and of the collections
     * linked to it by containment.
     *
     * @param session
     * @param parentCollection
     * @return Vector of DSHandle
     */
    public static Vector getChildCollections(DSSession session, DSCollection parentCollection, LogWriter logWriter) {
	Vector collectionHandles = new Vector();
	DSLinkIterator dsli = null;
	Statement stmt = null;
	DSClass dsc[] = null;
	String clsNames[];
	Vector collectionClassNames = new Vector();
	logWriter.write("######### getChildCollections Method ############", LogWriter.LOGLEVEL_DEBUG3);
	try {
	    dsc = session.getDSClasses();
	    for (int i = 0; i < dsc.length; i++) {
		DSClass tempDsc = dsc[i];

		logWriter.write("Class Name :" + tempDsc.getOriginalClassName() + " Is Cloned From Collection :"
			+ tempDsc.isClonedFrom(session.getDSClass("Collection")));
		// find Collection derived classes
		if (tempDsc.isClonedFrom(session.getDSClass("Collection"))) {
		    collectionClassNames.addElement(tempDsc.getOriginalClassName());
		}
	    }
	    clsNames = new String[collectionClassNames.size()];
	    for (int i = 0; i < collectionClassNames.size(); i++) {
		clsNames[i] = (String) collectionClassNames.elementAt(i);
	    }
	    logWriter.write("Target Class Names :" + collectionClassNames + " No of Collection Classes :"
		    + clsNames.length, LogWriter.LOGLEVEL_DEBUG);

	    if (parentCollection != null && parentCollection.toString().length() > 0) {
		collectionHandles.add(parentCollection.getHandle());

		dsli = parentCollection.getDestinationsLinkPairs("containment", 0, clsNames, DSSelectSet.ALL_PROPERTIES);
		if (dsli != null) {
		    logWriter.write("The number of Collection Objects in the root collection :" + dsli.size(), LogWriter.LOGLEVEL_DEBUG);
		}
		while (dsli.hasNext()) {
		    DSObject collectionObject = null;
		    collectionObject = dsli.nextObject().getLinkedObject();
		    if (collectionObject != null && collectionObject.getHandle().toString().length() > 0) {
			collectionHandles.add(collectionObject.getHandle());
		    }
		}
	    }
	    if (stmt != null)
		stmt.close();

	} catch (Exception e) {
	    e.printStackTrace();
	    logWriter.write("Exception in getChildCollections :", LogWriter.LOGLEVEL_ERROR, e);
	}
	logWriter.write("Total number of Collection Objects being returned :" + collectionHandles.size(), LogWriter.LOGLEVEL_DEBUG);
	return collectionHandles;
    }

    /**
     * @param session
     *            dssession
     * @param sourceHandle
     *            dshandle of the object whose properties are to be updated
     * @param vList
     *            vector of vectors, each holding the name, type and value of
     *            a property to be updated
     * @return boolean return boolean status
     */
    public static boolean updateDSObjectProperties(DSSession session, DSHandle sourceHandle, Vector vList) {
	DSObject dsoSource = null;
	DSPropDesc propDesc = null;
	String propertyName = null;
	String propertyType = null;
	Object propertyValue = null;
	boolean isReadOnlyUpdated = false;
	boolean updated = true;
	try {
	    dsoSource = session.getObject(sourceHandle);
	    if (dsoSource != null) {
		for (int i = 0; i < vList.size(); i++) {
		    try {
			Vector tempList = (Vector) vList.elementAt(i);
			propertyName = (String) tempList.elementAt(0);
			propertyType = (String) tempList.elementAt(1);
			propertyValue = tempList.elementAt(2);
			isReadOnlyUpdated = false;
			propDesc = dsoSource.getDSClass().getPropDesc(propertyName);
			// set it to be read write property
			if (propDesc != null && propDesc.isReadOnly()) {
			    isReadOnlyUpdated = true;
			    propDesc.setReadOnly(false); // set it to be
			    // temporarily
			    // write
			}

			if (propertyType != null && propertyType.equalsIgnoreCase("String") && propertyValue != null) {
			    dsoSource.set(propertyName, (String) propertyValue);
			} else if (propertyType != null && propertyType.equalsIgnoreCase("Integer") && propertyValue != null) {
			    dsoSource.set(propertyName, (Integer) propertyValue);
			} else if (propertyType != null && propertyType.equalsIgnoreCase("Float") && propertyValue != null) {
			    dsoSource.set(propertyName, (Float) propertyValue);
			} else if (propertyType != null && propertyType.equalsIgnoreCase("Boolean") && propertyValue != null) {
			    dsoSource.set(propertyName, (Boolean) propertyValue);
			} else if (propertyType != null && propertyType.equalsIgnoreCase("Date") && propertyValue != null) {
			    dsoSource.set(propertyName, (java.util.Date) propertyValue);
			} else if (propertyType != null && propertyType.equalsIgnoreCase("Menu") && propertyValue != null) {
			    dsoSource.set(propertyName, (String) propertyValue);
			}
			dsoSource.save();
		    } catch (Exception e) {
			e.printStackTrace();
			updated = false;
		    } finally {
			// if property was temporarily set to have the write
			// permission
			if (isReadOnlyUpdated) {
			    propDesc.setReadOnly(true); // set back to read only
			}
		    }

		}
	    } else {
		System.out.println("Source handle " + sourceHandle + " either does not"
			+ " exist or the user does not have permissions on it.");
		return false;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    return false;
	}

	return updated;
    }
    
    /**
     * @param session dssession
     * @param sourceHandle dshandle of the object whose properties are to be updated
     * @param properties names, types and values of the properties to be updated
     * @return boolean return boolean status
     */
    public static boolean updateDSObjectProperties(DSSession session, DSHandle sourceHandle, List<DSProperty> properties) {
    	DSObject dsoSource = null;
    	DSPropDesc propDesc = null;
    	String name = null;
    	String type = null;
    	Object value = null;
    	boolean isReadOnlyUpdated = false;
    	boolean updated = true;
    	try {	    
    		dsoSource = session.getObject(sourceHandle);
    		if (dsoSource != null) {
    	    for (int i = 0; i < properties.size(); i++) {
    	    	try{
    	    		DSProperty prop = properties.get(i);
    			    name = prop.getDsPropertyName();
    			    type = prop.getDsPropertyType();
    			    value = prop.getDsPropertyValue();
    			    
    			    isReadOnlyUpdated = false;
    			    propDesc = dsoSource.getDSClass().getPropDesc(name);
    			    //set it to be read write property
    			    if (propDesc != null && propDesc.isReadOnly()) {
    				isReadOnlyUpdated = true;
    				propDesc.setReadOnly(false); //set it to be temporarily write
    			    }
    		
    			    if (type != null && type.equalsIgnoreCase("String") && value != null) {
    				dsoSource.set(name, (String) value);
    			    } else if (type != null && type.equalsIgnoreCase("Integer") && value != null) {
    			    	dsoSource.set(name, (Integer) value);
    			    } else if (type != null && type.equalsIgnoreCase("Float") && value != null) {
    			    	dsoSource.set(name, (Float) value);
    			    } else if (type != null && type.equalsIgnoreCase("Boolean") && value != null) {
    			    	dsoSource.set(name, (Boolean) value);
    			    } else if (type != null && type.equalsIgnoreCase("Date") && value != null) {
    		    		dsoSource.set(name, (java.util.Date) value);
    			    } else if (type != null && type.equalsIgnoreCase("Menu") && value != null) {
    			    	dsoSource.set(name, (String) value);
    			    }
    			    
    			    dsoSource.save(); 
		    	}catch(Exception e){
		    		e.printStackTrace();
		    		updated = false;
		    	}finally{
    			    //if property was temporarily set to have the write permission
    			    if (isReadOnlyUpdated) {
    			    	propDesc.setReadOnly(true); // set back to read only
    			    }
		    	}
    
    		    }
    		} else {
    	    System.out.println("Source handle " + sourceHandle
    		    + " either does not "+"exist or the user does not have permissions on it.");
    	    return false;
    		}
	    } catch (Exception e) {
    		e.printStackTrace();
    		return false;
    	}
    
    	return updated;
    }
}
