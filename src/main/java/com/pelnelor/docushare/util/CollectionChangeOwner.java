/*
 * Reassigns ownership of the documents directly inside a DocuShare collection, then of the
 * collection itself, to a principal given by its handle, with an optional dry run. The inherited
 * constructor opens the session, and this constructor then resolves the new owner through it.
 * processCollection visits each child, passes Document children to changeOwnerOnDocument and ends
 * with changeOwnerOnCollection. In test mode every read still happens, but each change is replaced
 * by a "Would have" log line and nothing is saved.
 */
package com.pelnelor.docushare.util;

import com.pelnelor.util.LogWriter;
import com.xerox.docushare.DSAuthorizationException;
import com.xerox.docushare.DSClass;
import com.xerox.docushare.DSException;
import com.xerox.docushare.DSHandle;
import com.xerox.docushare.DSLoginPrincipal;
import com.xerox.docushare.DSObject;
import com.xerox.docushare.DSObjectIterator;
import com.xerox.docushare.DSSelectSet;
import com.xerox.docushare.object.DSCollection;
import com.xerox.docushare.object.DSDocument;
import com.xerox.docushare.object.DSUser;

public class CollectionChangeOwner extends CollectionProcessor
{
    /**
     * Checked separately before every setOwner, setAuthor and save call, so a dry run still reads
     * owners and authors from the server.
     */
    private boolean testOnly = false;
	private String newOwnerHandle=null;
	/**
	 * Null if the session is missing or the handle cannot be resolved; processCollection then
	 * stops before making any change, even in test mode.
	 */
	private DSLoginPrincipal newOwner=null;
	/**
	 * Set once in the constructor and passed unchanged for every document.
	 */
	private boolean writeToAuthor=false;
	private boolean overwriteAuthor=false;

	//
	// If testOnly is true, changes are only logged, not made.
	//
	public CollectionChangeOwner(	String strHost, String strDomain, String strUserID, String strUserPassword, LogWriter _logger, boolean _bTestOnly
                         , String newOwnerHdl, boolean bProp, boolean bOverwrite)
	{
		super(strHost, strDomain, strUserID, strUserPassword, _logger);
		testOnly=_bTestOnly;
		newOwnerHandle=newOwnerHdl;
		writeToAuthor=bProp;
		overwriteAuthor=bOverwrite;

		try {
			// Skips the lookup when the superclass failed to open a session.
			if (dssession != null)
				newOwner=(DSLoginPrincipal)dssession.getObject(new DSHandle(newOwnerHdl));
		}
		catch (DSAuthorizationException authEx){
			_logger.writeError("CollectionChangeOwner constructor: tried to get object for handle "+newOwnerHdl+" but do not have permission.");
		}
		catch (DSException dsEx) {
			_logger.writeError("CollectionChangeOwner constructor: tried to get object for handle "+newOwnerHdl+", object does not exist");
		}

		_logger.writeInfo("Constructing CollectionChangeOwner");
	}


//
//  changeOwnerOnDocument
//    - writeToAuthor: if true, the previous owner's user name is written to the author property
//                   (an owner that is not a DSUser has none, and the author is left as it is)
//    - overwriteAuthor: if value is false, only changes the author if it is not
//                   currently set.
//
    private int changeOwnerOnDocument (DSDocument doc, boolean writeToAuthor, boolean overwriteAuthor)
    {
        logger.writeDebug("Entering CollectionChangeOwner.changeOwnerOnDocument. docHandle: "+doc.getHandle().toString());
		DSLoginPrincipal owner=null;

		try {
			// The old owner is read first because setOwner replaces it, and it is later copied
			// into the author property.
			owner=doc.getOwner();
            // In a dry run the owner is only reported, so the document object in memory keeps its
            // old owner.
            if (!testOnly) {
                logger.writeInfo("Setting owner on "+doc.getHandle().toString()+" to "+newOwner.getHandle().toString());
                doc.setOwner(newOwner);
            }
            else
                logger.writeInfo("Would have set owner on "+doc.getHandle().toString()+" to "+newOwner.getHandle().toString());

			if (writeToAuthor)
			{
				// Read the author and if not set (or overwriteAuthor is true), write out the previous owner
                logger.writeDebug2("Property value for "+doc.getHandle().toString()+" is "+doc.getAuthor());
                String curValue = doc.getAuthor();
				// Example: with an empty author and a previous owner that is a DSUser, the author
				// becomes that user's name; with a non-empty author and overwriteAuthor false, or
				// with an owner that is not a DSUser, the author is not changed.
				if ((curValue.length() == 0 || overwriteAuthor) && owner instanceof DSUser) {
                    // The same dry-run split as for the owner, so the log shows what would be
                    // written.
                    if (!testOnly) {
                        logger.writeInfo("Setting author on "+doc.getHandle().toString()+" to "+((DSUser)owner).getUserName());
    					doc.setAuthor(((DSUser)owner).getUserName());
                    }
                    else
                        logger.writeInfo("Would have set author on "+doc.getHandle().toString()+" to "+((DSUser)owner).getUserName());
				}
			}
			// One save stores the owner and the author together; in test mode nothing is saved at
			// all.
			if (!testOnly)
               doc.save();
		}
		catch (DSAuthorizationException authEx){
			logger.writeError("CollectionChangeOwner.changeOwnerOnDocument: tried to set owner for document "+doc.getHandle().toString()+" but do not have permission");
		}
		catch (DSException dsEx) {
			logger.writeError("CollectionChangeOwner.changeOwnerOnDocument: exception in setting owner for document "+doc.getHandle().toString());
		}

		// Always 0, whatever happened, so per-document errors appear only in the log.
		return 0;
    }

    private int changeOwnerOnCollection(DSCollection col)
    {
        logger.writeDebug("Entering CollectionChangeOwner.changeOwnerOnCollection. Processing "+col.getHandle().toString());

		try {
            // setOwner and save are kept together inside the test so that a dry run never saves a
            // partly changed collection.
            if (!testOnly) {
                logger.writeInfo("Setting owner on "+col.getHandle().toString());
                col.setOwner(newOwner);
                col.save();
            }
            else
                logger.writeInfo("Would have set owner on "+col.getHandle().toString());
        }
		catch (DSAuthorizationException authEx){
			logger.writeError("CollectionChangeOwner.changeOwnerOnCollection: tried to set owner for collection "+col.getHandle().toString()+" but do not have permission");
		}
		catch (DSException dsEx) {
			logger.writeError("CollectionChangeOwner.changeOwnerOnCollection: exception in setting owner for collection "+col.getHandle().toString());
		}

		return 0;
    }

	//
	// processCollection: changes the owner on all child documents, then on the collection itself.
	// (children that are not documents are skipped)
	//
	@Override
	public int processCollection(DSCollection col)
	{
	    // Checked before any child is listed, so a failed owner lookup leaves the whole collection
	    // unchanged.
	    if (newOwner == null) {
	        logger.writeError("CollectionChangeOwner.processCollection: no owner "+newOwnerHandle+" to set, collection "+col.getHandle().toString()+" is left as it is");
	        return -1;
	    }
	    logger.writeInfo("Processing collection "+col.toString());
		DSObject tmpObj=null;
		DSObjectIterator childIter=null;

        logger.writeDebug("Change owner on documents within collection "+col.toString());

		//
		//  - Step through all the children documents and change the owner.
		//
		DSSelectSet  select = new DSSelectSet("author");  // a small selectSet
		try {
			// Only direct children are returned; nested collections are skipped below and not
			// descended into.
			childIter=col.children(select);
			logger.writeDebug("In collection "+col.toString()+", obtained list of children");
		}
		catch (DSAuthorizationException authEx){
			logger.writeError("CollectionChangeOwner.processCollection: tried to get children for collection "+col.getHandle().toString()+" but do not have permission");
			return -1;
		}
		catch (DSException dsEx) {
			logger.writeError("CollectionChangeOwner.processCollection: tried to get children for collection "+col.getHandle().toString());
			return -1;
		}

		try {
			while (childIter.hasNext())
			{
				tmpObj=null;
				DSClass	tmpClass=null;

				tmpObj=childIter.nextObject();
				tmpClass=tmpObj.getDSClass();

				// Only objects whose class name is "Document" in any case are changed; other
				// children are logged at DEBUG2 and skipped.
				if("Document".equalsIgnoreCase(tmpClass.getName()) )
				{
				    logger.writeInfo("Processing document "+tmpObj.toString());
				    changeOwnerOnDocument( (DSDocument)tmpObj, writeToAuthor, overwriteAuthor );
				}
				else
                {
                    logger.writeDebug2("skipping object "+tmpObj.getHandle().toString()+" because it is of class type "
				                                +tmpClass.getName());
                }
			} // endwhile
		}
		catch (DSException dsEx) {
			// Documents already changed before the error stay changed, while the collection's own
			// owner is skipped.
			logger.writeError("CollectionChangeOwner.processCollection: error in processing children for collection "+col.getHandle().toString());
			return -1;
		}

        logger.writeDebug("Change owner on collection itself: "+col.toString());
	    // The collection is done last, and any failure here is only logged, not returned.
	    changeOwnerOnCollection(col);

        logger.writeInfo("Successfully changed owner on collection "+col.toString());

		// Returned even when individual documents or the collection itself failed and were only
		// logged.
		return 0;

	}

}
