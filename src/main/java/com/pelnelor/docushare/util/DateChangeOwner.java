/*
 * Reassigns the owner of the documents and collections that DateProcessor's date searches pass to
 * it, and can copy the previous owner's user name into a document's author. The constructor opens
 * the session through the base class and then resolves newOwnerHandle once. Every later call
 * depends on that lookup, because without a new owner the overridden processCollection and
 * processDocument return -1 and change nothing. When testOnly is set, each change is only logged
 * as what would have happened and nothing is saved.
 */
package com.pelnelor.docushare.util;

import com.pelnelor.util.LogWriter;
import com.xerox.docushare.DSAuthorizationException;
import com.xerox.docushare.DSException;
import com.xerox.docushare.DSHandle;
import com.xerox.docushare.DSLoginPrincipal;
import com.xerox.docushare.object.DSCollection;
import com.xerox.docushare.object.DSDocument;
import com.xerox.docushare.object.DSUser;

public class DateChangeOwner extends DateProcessor {

	/**
	 * When true, no setter or save runs and each change is only logged.
	 */
	private boolean testOnly = false;
	private String newOwnerHandle = null;
	private DSLoginPrincipal newOwner = null;
	private boolean writeToAuthor = false;
	private boolean overwriteAuthor = false;
	
	
	public DateChangeOwner(String host, String domain, int port,
			String username, String password, LogWriter logger, boolean testOnly,
			String newOwnerHandle, boolean writeToAuthor, boolean overwriteAuthor) {
		
		super(host, domain, port, username, password, logger);
		this.testOnly = testOnly;
		this.newOwnerHandle = newOwnerHandle;
		this.writeToAuthor = writeToAuthor;
		this.overwriteAuthor = overwriteAuthor;
		
		// Runs once. If the lookup fails, newOwner stays null and construction still completes;
		// processCollection and processDocument then change nothing.
		while(true){
			
			try{
				// Without a session from the base constructor the lookup is skipped, and newOwner
				// stays null with no log entry.
				if(dssession != null){
					newOwner = (DSLoginPrincipal)dssession.getObject( new DSHandle( newOwnerHandle ) );
				}
			}catch( DSAuthorizationException dsae ){
				logger.writeError("DateChangeOwner constructor: tried to get object for handle " + newOwnerHandle + " but do not have permission.");
				break;				
			}catch(DSException dse){
				logger.writeError("DateChangeOwner constructor: tried to get object for handle " + newOwnerHandle + ", object does not exist");
				break;				
			}


			break;
		}
		
		logger.writeInfo("Constructing DateChangeOwner");
	}
	
	
	/**
	 * Always returns 0, and failures are only logged. The old owner is read before setOwner so it
	 * can still be used as the author, and one save at the end stores owner and author together.
	 * For example, with writeToAuthor set, an empty author becomes the old owner's user name,
	 * while a filled author is replaced only when overwriteAuthor is true.
	 */
	private int changeOwnerOnDocument(DSDocument doc, boolean writeToAuthor, boolean overwriteAuthor){
		int rc = 0;
		DSLoginPrincipal oldOwner = null;
		logger.writeDebug("Entering DateChangeOwner.changeOwnerOnDocument. docHandle: " + doc.getHandle().toString());
		
		while(true){
			try{
				oldOwner = doc.getOwner();
				
				if(!testOnly){
					logger.writeInfo("Setting owner on " + doc.getHandle().toString() );
					doc.setOwner(newOwner);
				}else{
					logger.writeInfo("Would have set owner on " + doc.getHandle().toString() );
				}


				if(writeToAuthor == true){
					String authValue = doc.getAuthor();
					logger.writeDebug2("Property value for " + doc.getHandle().toString() + " is " + authValue );
					// The author is written only when it is empty or overwriteAuthor is set, and
					// only a previous owner that is a DSUser has a user name to write.
					if( (authValue.length() == 0 || overwriteAuthor) && oldOwner instanceof DSUser ){
						if( !testOnly ){
							logger.writeInfo("Setting author on " + doc.getHandle().toString() + " to " + ((DSUser)oldOwner).getUserName() );
							doc.setAuthor( ((DSUser)oldOwner).getUserName());
						}else{
							logger.writeInfo("Would have set author on " + doc.getHandle().toString() + " to " + ((DSUser)oldOwner).getUserName() );							
						}
					}
				}
				
				
				if(!testOnly){
					doc.save();
				}
			}catch(DSAuthorizationException dsae){
				logger.writeError("DateChangeOwner.changeOwnerOnDocument: tried to set owner for document " + doc.getHandle().toString() + " but do not have permission");
				break;
			}catch(DSException dse){
				logger.writeError("DateChangeOwner.changeOwnerOnDocument: exception in setting owner for document " + doc.getHandle().toString() );
				break;
			}
			

			break;
		}
		
		return rc;
	}
	
	
	private int changeOwnerOnCollection(DSCollection col){
		int rc = 0;
		logger.writeDebug("Entering DateChangeOwner.changeOwnerOnCollection. Processing " + col.getHandle().toString() );
		while(true){
			try{
				// Collections only get a new owner, because the author options apply only to
				// documents.
				if(!testOnly){
					logger.writeInfo("Setting owner on " + col.getHandle().toString() );
					col.setOwner(newOwner);
					col.save();
				}else{
					logger.writeInfo("Would have set owner on " + col.getHandle().toString() );
				}
			}catch(DSAuthorizationException dsae){
				logger.writeError("DateChangeOwner.changeOwnerOnCollection: tried to set owner for collection " + col.getHandle().toString() + " but do not have permission");
				break;
			}catch(DSException dse){
				logger.writeError("DateChangeOwner.changeOwnerOnCollection: exception in setting owner for collection " + col.getHandle().toString() );
				break;
			}
			break;
		}
		return rc;
	}
	
	
	public int processCollection( DSCollection col ){
		// Returns -1 when the constructor could not resolve the new owner. The search loops in
		// DateProcessor ignore this value.
		if(newOwner == null){
			logger.writeError("DateChangeOwner: no owner " + newOwnerHandle + " to set, " + col.getHandle().toString() + " is left as it is");
			return -1;
		}
		return changeOwnerOnCollection(col);
		
	}

	
	public int processDocument( DSDocument doc ){
		if(newOwner == null){
			logger.writeError("DateChangeOwner: no owner " + newOwnerHandle + " to set, " + doc.getHandle().toString() + " is left as it is");
			return -1;
		}
		return changeOwnerOnDocument(doc, writeToAuthor, overwriteAuthor);
		
	}

	
}
