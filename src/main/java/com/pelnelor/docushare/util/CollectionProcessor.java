/*
 * Serves as the base for batch tools that act on DocuShare collections: the constructor opens a
 * session and loads the logged-in principal, and processCollections walks a numeric range of
 * collection handles. For each collection it can fetch, processCollections calls
 * processCollection, which subclasses override to do the real work. Constructor problems are
 * logged rather than thrown, so a failed connection leaves dssession null and processCollections
 * returns -1.
 */
package com.pelnelor.docushare.util;

import com.pelnelor.util.LogWriter;
import com.xerox.docushare.DSAuthorizationException;
import com.xerox.docushare.DSException;
import com.xerox.docushare.DSFactory;
import com.xerox.docushare.DSHandle;
import com.xerox.docushare.DSLoginPrincipal;
import com.xerox.docushare.DSServer;
import com.xerox.docushare.DSSession;
import com.xerox.docushare.object.DSCollection;

// ------------------------------------------
// - Base class used by DocuShare utilities
// ------------------------------------------

public class CollectionProcessor
{
	/**
	 * Shared with subclasses, whose own constructors use it after this constructor has finished.
	 */
	protected DSSession dssession = null;
	/**
	 * The logged-in principal, or null if the lookup failed.
	 */
	protected DSLoginPrincipal adminAccount = null;
	protected LogWriter logger = null;

	public CollectionProcessor( String hostName, String domain, String username, String password, LogWriter _logger )
	{
	    if (_logger == null)
	    {
	        System.out.println("Invalid logger passed in to CollectionProcessor");
	    }
	    logger = _logger;

	    // Bad arguments are only logged as critical; construction continues and the connection
	    // attempt below decides the outcome.
	    if (hostName == null || hostName.length() == 0) logger.writeCritical("Invalid host specified in CollectionProcessor");
	    if (domain == null || domain.length() == 0) logger.writeCritical("Invalid domain specified in CollectionProcessor");
	    if (username == null || username.length() == 0) logger.writeCritical("Invalid username specified in CollectionProcessor");
	    if (password == null || password.length() == 0) logger.writeCritical("Invalid password specified in CollectionProcessor");

		try {
  		  	// No port is given here, so the library's default is used.
  		  	DSServer server = DSFactory.createServer(hostName);
  		 	if (server == null)
  		 	    logger.writeCritical("Could not obtain dsserver in CollectionProcessor constructor -- value is null");

  		  	dssession = server.createSession(domain, username, password);
  		 	if (dssession == null)
  		 	    logger.writeCritical ("Could not obtain dssession in CollectionProcessor constructor");
  		 	try {
 		 	// Loads the principal of the account that opened the session, which may differ from
 		 	// the owner a subclass assigns.
 		 	adminAccount = (DSLoginPrincipal)dssession.getObject(dssession.getLoginPrincipalHandle());
  		  	if (adminAccount == null)
  		  	    logger.writeCritical("Could not obtain adminAccount in CollectionProcessor constructor");
  		 	}
  		  	catch (Exception err2)
  		  	{
   		 	    logger.writeCritical("Exception in trying to obtain adminAccount in CollectionProcessor constructor");
  		 	    logger.write("Exception in trying to obtain adminAccount in CollectionProcessor constructor", err2);
   		 	    adminAccount = null;
  		  	}
		}
		catch (Exception err) {
		    logger.writeCritical("Exception in trying to establish dssession in CollectionProcessor constructor");
		    logger.write("Exception in trying to establish dssession in CollectionProcessor constructor", err);
		}
	}

    //  returns 0 if the collection is successfully processed
    //  returns non-zero value otherwise
	public int processCollection(DSCollection src)
	{
	    // The default does nothing and returns 0, so calling processCollections on a plain
	    // CollectionProcessor only logs.
	    logger.writeDebug("CollectionProcessor.processCollection: processing "+src.getHandle().toString());
	    logger.writeDebug3("CollectionProcessor.processCollection: this method does nothing and is expected to be overridden.");
		return 0;
	}


	//
	//  Gets the specified collections and runs processCollection on each.
	//
	//  e.g. startHandleId=173, numCollections=3 will process collections 173, 174, 175
	public int processCollections(int startHandleId, int numCollections)
	{
	 	logger.writeDebug("Entering processCollections. startHandleID: "+startHandleId+", numCollections: "+numCollections);
		// Without a session no handle could be fetched, so the whole range is refused.
		if (dssession == null) {
			logger.writeError("CollectionProcessor: no DocuShare session, no collection processed");
			return -1;
		}
		String tmpHandleStr;
		DSCollection srcCol=null;
		int srcHdl=startHandleId;

		for (int i=0; i<numCollections; i++)
		{
			// Handles are built as "Collection-" plus a number; a numCollections of zero or less
			// makes no calls at all.
			tmpHandleStr="Collection-"+String.valueOf(srcHdl+i);
			logger.writeDebug2("CollectionProcessor: about to process "+tmpHandleStr);

			srcCol=null;
			// A handle that is missing or forbidden is logged and skipped, and the loop goes on to
			// the next number.
			try {
				srcCol=(DSCollection)dssession.getObject(new DSHandle(tmpHandleStr));
			}
			catch (DSAuthorizationException authEx){
				logger.writeError("CollectionProcessor: tried to get object for handle "+tmpHandleStr+" but do not have permission.");
			}
			catch (DSException dsEx) {
				logger.writeError("CollectionProcessor: tried to get object for handle "+tmpHandleStr+", object does not exist");
			}

			if (srcCol != null)
			{
				// Calls the subclass override; its return value is ignored, so one failed
				// collection does not stop the range.
				processCollection(srcCol);
			}

		} // endloop

		// 0 whenever a session exists, regardless of how many collections were skipped or failed.
		return 0;
	}

}
