package com.pelnelor.docushare.util;

import com.pelnelor.util.DSUtilities;
import com.pelnelor.util.LogWriter;
import com.xerox.docushare.DSAuthorizationException;
import com.xerox.docushare.DSException;
import com.xerox.docushare.DSFactory;
import com.xerox.docushare.DSHandle;
import com.xerox.docushare.DSLoginPrincipal;
import com.xerox.docushare.DSObject;
import com.xerox.docushare.DSServer;
import com.xerox.docushare.DSSession;

import java.util.regex.PatternSyntaxException;

public class CollectionFetch
{
	LogWriter logger=null;
	DSSession dssession=null;
	String ownerHdl=null;
	private static CollectionFetch testCollectionFetch = null;

	public CollectionFetch (DSSession _dssession, LogWriter _logger, String _ownerHdl)
	{
        if (_logger == null)
        {
            System.out.println("Attempted to initialize CollectionFetch with null logger");
        }
        if (_dssession == null) _logger.writeCritical("Attempted to initialize CollectionFetch with null dssession.");
        if (_ownerHdl  == null) _logger.writeCritical("Attempted to initialize CollectionFetch with null ownerHdl.");
		ownerHdl=_ownerHdl;
		logger=_logger;
		dssession=_dssession;
	}


	//
	// lookup executes the "getResolvedObject" routine to retrieve the handle of an object based on the
	// title path provided.
	//
	// @param folderPath -- must start with /
	// each element of the path is matched against the titles of collections and documents
	public String lookup(String folderPath)
	{
		DSHandle objectHandle = null;
		String[] names = null;

		// confirm format
		if (folderPath == null || folderPath.length()==0 )
		{
			logger.writeError("Error in lookup. folderPath is null or zero length.");
			return null;
		}
		if (folderPath.charAt(0) != '/')
		{
			logger.writeError("Error in lookup. folderPath must start with \"/\". Actual value is " + folderPath);
			return null;
		}

        //  chew off lead '/'
		String workPath = folderPath.substring(1);

		try
		{
		    names = workPath.split("/");
		}
		catch (PatternSyntaxException exp) {
			logger.writeError("PatternSyntaxException in lookup.");
		}

		logger.writeDebug2("lookup(): Number of elements in names: "+names.length);

		DSObject child = null;
		try {
			child = dssession.getResolvedObject("Object.title", names, null);
		}
		catch (Exception ex) {
			logger.write("Exception in calling getResolvedObject", ex);
		}

		if (child != null)
		{
			objectHandle = child.getHandle();
			logger.writeDebug2("Match found for path "+folderPath);
			return objectHandle.toString();
		}
		else
		{
			logger.writeDebug2("No match found for path "+folderPath);
			return null;
		}
	}

	//  Returns the handle of the parent, i.e. the lookup of the path
	//  minus the terminal node.
	public String lookupParent (String terminalPath)
	{
		String workPath = terminalPath.replaceAll("/[^/]*$", "");
		return lookup(workPath);
	}

	//  returns the string for the working path minus the terminal node
	public String getParentPath(String terminalPath)
	{
		return terminalPath.replaceAll("/[^/]*$", "");
	}

	//  returns the terminal node of the working path
	public String getTerminalNode(String terminalPath)
	{
		String[] names;
		try
		{
		 names = terminalPath.split("/");
		}
		catch (PatternSyntaxException exp) {
			logger.write("PatterSyntaxException in getTerminalNode", exp);
			return null;
		}
		return names[names.length-1];
	}

	//  Conducts a recursive lookup in docushare.
	//  If not found, a new collection is created and the handle returned.
	public String lookupAndCreate(String pathStr)
	{
		String foundHdl = null;
		String trimmedString = null;
		String parentHdl = null;

		foundHdl=lookup(pathStr);
		if (foundHdl != null) return foundHdl;

		// Now go up a level and try again
		trimmedString=getParentPath(pathStr);
		if (trimmedString==null || trimmedString.length()==0)
		{
			logger.writeError("Could not get parent path of "+pathStr);
			return null;
		}
		parentHdl=lookupAndCreate(trimmedString);

		// recursion will attempt to create when there is no value, so
		// the only case left is where the leaf node does not exist.
		if (parentHdl==null || parentHdl.length() == 0)
		{
			logger.writeError("Could not get parent handle of "+pathStr);
			return null;
		}

		DSLoginPrincipal owner = null;
		try {
			DSHandle ownerHandle = null;
			if (ownerHdl==null)
			    ownerHandle = dssession.getLoginPrincipalHandle();
			else ownerHandle = new DSHandle(ownerHdl);
		    owner = (DSLoginPrincipal)dssession.getObject(ownerHandle);
		} catch (DSAuthorizationException exp1) {
			logger.write("DSAuthorizationException in trying to get object for user "+ownerHdl+".", exp1);
			return null;
		} catch (DSException exp2) {
			logger.write("DSException in trying to get object for user "+ownerHdl+".", exp2);
			return null;
		}
		String terminalNode=getTerminalNode(pathStr);
	    return DSUtilities.createCollection(dssession, terminalNode, parentHdl, "Collection", owner, null);
	}

	private static void testCreateSession()
	{
		DSServer _dsserver = null;
		DSSession _dssession = null;
		try
		{
			_dsserver = DSFactory.createServer("localhost", 1099);
			_dssession = _dsserver.createSession("DocuShare", "admin", "PASSWORD_PLACEHOLDER");
		}
		catch (DSException exp1) {}
		catch (Exception ex) {}

		LogWriter logger = new LogWriter("testlog.log");
		logger.setLogLevel(LogWriter.LOGLEVEL_DEBUG2);
		testCollectionFetch = new CollectionFetch(_dssession, logger, "User-11");
	}

	private static void testFindCollection()
	{
		String handle = null;
		testCreateSession();

		String pathname = "/a/b/c/real_test.pdf";
		handle = testCollectionFetch.lookup(pathname);
		System.out.println("Found match for "+pathname+". Handle is "+handle);

		String pathname2 = "/a/b/c";
		String parentHandle = testCollectionFetch.lookupParent(pathname2);
		System.out.println("Found match for parent of "+pathname2+". Handle is "+parentHandle);

		String pathname4 = "/a/b/d/s/u/v";
		String leafHandle = testCollectionFetch.lookupAndCreate(pathname4);
		System.out.println("Found match for "+pathname4+". Handle is "+leafHandle);
	}

	public static void main(String[] args)
	{
		System.out.println("Entering test harness for CollectionFetch");

		//  Harness to test chained methods
		testFindCollection();

		System.exit(0);
	}
}
