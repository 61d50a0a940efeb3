/*
 * Opens a DocuShare session for one login and walks the results of a date search, handing each
 * found object to hooks that subclasses can override. The constructor checks its arguments only by
 * logging them, then creates the server, the session and the logged-in principal, and leaves a
 * field null where its step fails. processByModifiedDate and processByCreateDate query on
 * modified_date or create_date, optionally within a scope handle. For every hit they call
 * processObject, then processCollection or processDocument by class name. The base hooks only log
 * and return 0, so the real work comes from a subclass.
 */
package com.pelnelor.docushare.util;

import com.pelnelor.util.LogWriter;
import com.xerox.docushare.DSClass;
import com.xerox.docushare.DSFactory;
import com.xerox.docushare.DSHandle;
import com.xerox.docushare.DSLoginPrincipal;
import com.xerox.docushare.DSObject;
import com.xerox.docushare.DSResultIterator;
import com.xerox.docushare.DSServer;
import com.xerox.docushare.DSSession;
import com.xerox.docushare.object.DSCollection;
import com.xerox.docushare.object.DSDocument;
import com.xerox.docushare.query.DSDateRelExp;
import com.xerox.docushare.query.DSQuery;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateProcessor {
	/**
	 * Set by the constructor and used by both searches and by subclasses such as DateChangeOwner.
	 * It stays null when session creation throws.
	 */
	protected DSSession dssession = null;
	/**
	 * The principal of the logged-in account, looked up from the session's login handle.
	 */
	protected DSLoginPrincipal adminAccount = null;
	protected LogWriter logger = null;
	
	/**
	 * The DateProcessor constructor.
	 *  
	 *  This constructor establishes a session with DocuShare based on information
	 *  supplied in the parameters.
	 *  
	 * @param host DocuShare host to connect to
	 * @param domain DocuShare domain of the user to connect as
	 * @param port Port to connect on 
	 * @param username Login name of user to connect as
	 * @param password Login password of user to connect as
	 * @param pLogger LogWriter instance already set-up
	 */
	public DateProcessor(String host, String domain, int port , String username, String password, LogWriter pLogger){
		// Runs once as a block that can break out early. Invalid arguments are logged as critical
		// but do not stop the attempt to connect.
		while(true){
			
			if(pLogger == null){
				System.out.println("Invalid logger passed in to DateProcessor");
			}
			logger = pLogger;
			
			if(host == null || host.length() == 0){
				logger.writeCritical("Invalid host specified in DateProcessor");				
			}

			if(domain == null || domain.length() == 0){
				logger.writeCritical("Invalid domain specified in DateProcessor");				
			}

			if(username == null || username.length() == 0){
				logger.writeCritical("Invalid username specified in DateProcessor");				
			}

			if(password == null || password.length() == 0){
				logger.writeCritical("Invalid password specified in DateProcessor");				
			}

			
			try{
				
				DSServer server = null;
				server = DSFactory.createServer( host, port);
				if(server == null){
					logger.writeCritical("Could not obtain dsserver in DateProcessor constructor -- value is null");
				}
				
				dssession = server.createSession( domain, username, password);
				if(dssession == null){
					logger.writeCritical("Could not obtain dssession in DateProcessor constructor");
				}
				
				try{
					// A failure here only sets adminAccount to null, and dssession stays set, so
					// the processor can still search.
					adminAccount = (DSLoginPrincipal)dssession.getObject( dssession.getLoginPrincipalHandle() );
					if(adminAccount == null){
						logger.writeCritical("Could not obtain adminAccount in DateProcessor constructor");
						break;
					}
				}catch(Exception e){
					logger.writeCritical("Exception in trying to obtain adminAccount in DateProcessor constructor");
					logger.write("Exception in trying to obtain adminAccount in DateProcessor constructor", e);
					adminAccount = null;
				}
				
			}
			catch(Exception e){
				logger.writeCritical("Exception in trying to establish dssession in DateProcessor constructor");
				logger.write("Exception in trying to establish dssession in DateProcessor constructor", e);
				break;
			}
			

			//exit loop
			break;
		}
		
		
		
	}

	
	/**
	 * Hook called first for every search hit, whatever its class. The callers ignore its return
	 * value.
	 */
	public int processObject(DSObject dso){
		
		logger.writeDebug("DateProcessor.processObject: processing " + dso.getHandle().toString());
		logger.writeDebug3("DateProcessor.processObject: this method does nothing and is expected to be overridden.");
		
		return 0;
	}
	
	
	
	
	public int processCollection(DSCollection col){
		
		logger.writeDebug("DateProcessor.processCollection: processing " + col.getHandle().toString());
		logger.writeDebug3("DateProcessor.processCollection: this method does nothing and is expected to be overridden.");

		return 0;
	}

	
	public int processDocument(DSDocument doc){
		
		logger.writeDebug("DateProcessor.processDocument: processing " + doc.getHandle().toString());
		logger.writeDebug3("DateProcessor.processDocument: this method does nothing and is expected to be overridden.");
		
		return 0;
	}

	
	
	/**
	 * With isLaterThan the query matches objects whose modified_date is on or after modifiedDate,
	 * without it those before modifiedDate. The method always returns 0.
	 */
	public int processByModifiedDate(Date modifiedDate, String scopeHandle, boolean isLaterThan){
		// The formatter is used only to show the date in the debug log.
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat( "yyyy-MM-dd HH:mm" );

		
		logger.writeDebug("Entering processByModifiedDate: modifiedDate: " + sdf.format(modifiedDate) + ", moreRecent: " + isLaterThan );
		
		try{
			DSDateRelExp dsDate = isLaterThan ? DSQuery.ge("Object.modified_date", modifiedDate, 1 ) : DSQuery.lt("Object.modified_date", modifiedDate, 1 );
			DSQuery dsQuery = null; 
			
			// A non-empty scopeHandle narrows the search to that handle, while null or empty
			// builds the query from the date expression alone.
			if(scopeHandle != null && scopeHandle.length() != 0){
				dsQuery = new DSQuery( dsDate, null, new DSHandle(scopeHandle), null, null );
			}else{
				dsQuery = new DSQuery( dsDate );
			}
			

			
			
			DSResultIterator iter = dssession.search( dsQuery ).iterator();

			
			// An exception from any result ends the loop and is only logged, so the results after
			// it are not processed.
			while( iter.hasNext() ){
				
				DSObject dso = iter.nextObject().getObject();
				
				logger.writeDebug("Search found object " + dso.getHandle().toString());

				
				processObject(dso);
				
				DSClass dsclass = dso.getDSClass();
				
				// Class names must match exactly. An object of class "Version", for example, gets
				// processObject and nothing else.
				if("Collection".compareTo(dsclass.getName()) == 0){
					processCollection( (DSCollection)dso );
				}
				
				else if("Document".compareTo(dsclass.getName()) == 0){
					processDocument( (DSDocument)dso );
				}
				

			}

			
		}catch(Exception e){
			logger.write("Exception in processByModifiedDate", e);
		}
		
		return 0;
	}
	
	
	
	/**
	 * Same search and dispatch as processByModifiedDate but on create_date. With isLaterThan it
	 * takes objects created on or after createDate, otherwise those created before it, and it
	 * always returns 0.
	 */
	public int processByCreateDate(Date createDate, String scopeHandle, boolean isLaterThan){
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat( "yyyy-MM-dd HH:mm" );

		
		logger.writeDebug("Entering processByCreateDate: createDate: " + sdf.format(createDate) + ", moreRecent: " + isLaterThan );
		
		try{
			DSDateRelExp dsDate = isLaterThan ? DSQuery.ge("Object.create_date", createDate, 1 ) : DSQuery.lt("Object.create_date", createDate, 1 );
			DSQuery dsQuery = null; 
			
			if(scopeHandle != null && scopeHandle.length() != 0){
				dsQuery = new DSQuery( dsDate, null, new DSHandle(scopeHandle), null, null );
			}else{
				dsQuery = new DSQuery( dsDate );
			}
			

			
			
			DSResultIterator iter = dssession.search( dsQuery ).iterator();

			
			while( iter.hasNext() ){
				
				DSObject dso = iter.nextObject().getObject();
				
				logger.writeDebug("Search found object " + dso.getHandle().toString());

				
				processObject(dso);
				
				DSClass dsclass = dso.getDSClass();
				
				if("Collection".compareTo(dsclass.getName()) == 0){
					processCollection( (DSCollection)dso );
				}
				
				else if("Document".compareTo(dsclass.getName()) == 0){
					processDocument( (DSDocument)dso );
				}
				

			}

			
		}catch(Exception e){
			logger.write("Exception in processByCreateDate", e);
		}
		
		return 0;
	}
	
	
}
