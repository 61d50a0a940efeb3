/*
 * Uploads a local file into a DocuShare collection as a new document, using the session and logger
 * that the DSApp base class holds. Construction hands the properties to DSApp and then reads the
 * log directory, log file name and log level, under an optional prefix, to build the logger.
 * addDocument checks its inputs, resolves the collection and document class, and builds document,
 * version and rendition prototypes. It then creates the document and returns its handle text, or
 * null on any failure, while main only loads a properties file and tries a login.
 */
package com.pelnelor.docushare.util;

import com.pelnelor.docushare.DSApp;
import com.pelnelor.util.LogWriter;
import com.xerox.docushare.DSClass;
import com.xerox.docushare.DSContentElement;
import com.xerox.docushare.DSHandle;
import com.xerox.docushare.DSLoginPrincipal;
import com.xerox.docushare.FileContentElement;
import com.xerox.docushare.object.DSCollection;
import com.xerox.docushare.property.DSProperties;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class DSUpload extends DSApp {
	/**
	 * Set by the first getInstance call that succeeds, and null until then.
	 */
	private static DSUpload instance = null;	
	String logfiledir = null;

	/**
	 * Only the call that builds the instance reads pfile, and later calls return that instance and
	 * ignore their argument. A missing file or load error is printed and returns null, so the next
	 * call tries again.
	 */
	public static synchronized DSUpload getInstance(String pfile){
		try{
			if(instance == null){
				FileInputStream fileIn = new FileInputStream(pfile);
				Properties p = new Properties();
				p.load(fileIn);
				fileIn.close();
				instance = new DSUpload(p);				
			}
		}catch(Exception e){ e.printStackTrace(); }
		return instance;
	}
	
	
	private void initializeClass(Properties p){
		try{
			String prefix = null;
			// With propPrefix "x" the keys read are "x.logfiledir", "x.upload.logfilename" and
			// "x.loglevel", and without a prefix the bare names are read.
			if(propPrefix != null && propPrefix.length() > 0){
				prefix = propPrefix + ".";
			}else{
				prefix = "";
			}
			
			logfiledir = p.getProperty( prefix + "logfiledir" );
			String logfilename = p.getProperty(prefix + "upload.logfilename");
			// Stays LOGLEVEL_INFO when loglevel is absent or not a number, since Integer.parseInt
			// throws NumberFormatException for both.
			int iLogLevel = LogWriter.LOGLEVEL_INFO;
			try{
				iLogLevel = Integer.parseInt( p.getProperty(prefix + "loglevel") );
			}catch(NumberFormatException nfe){
				System.out.println("Unable to parse loglevel value in properties file");
			}
			logger = new LogWriter( logfiledir + File.separator + logfilename, iLogLevel );
		}catch(Exception e){
			logger.write("Exception in DSUpload() :", LogWriter.LOGLEVEL_ERROR, e);
		}
		
	}
	
	
	
	public DSUpload(Properties p){
		super(p);
		initializeClass(p);
	}

	
	public DSUpload(Properties p, String pPrefix){
		super(p, pPrefix);
		initializeClass(p);
	}


	/**
	 * The loop runs once and works as a block that can be left early. Each failed check breaks
	 * with dsh still null, so the caller gets null for any failure and the handle string on
	 * success.
	 */
	public String addDocument(File uploadFile, DSHandle destCollection, HashMap props, String documentType, String owner){
		DSHandle dsh = null;
		DSCollection destDSCollection = null;
		DSLoginPrincipal ownerObj = null;
		
		logger.writeDebug2("Entering addDocument");
		logger.writeDebug3("Point A");
		while(true){
			if(uploadFile == null){
				logger.writeError("In addDocument, uploadFile is null");
				break;
			}
			
			if(destCollection == null){
				logger.writeError("In addDocument, destCollection is null");
				break;
			}
			
			if(dssession == null){
				logger.writeError("In addDocument, dssession is null");
				break;
			}
		
			logger.writeDebug3("Point B");
			try{
				// A handle that does not resolve, or resolves to something other than a
				// collection, throws here and ends the call with null.
				destDSCollection = (DSCollection)dssession.getObject(destCollection);
			}catch(Exception e){
				logger.writeError("In addDocument, could not get object for collection " + destCollection.toString());
				break;				
			}
			
			logger.writeDebug3("Point C");
			try{
				logger.writeDebug2("File: " + uploadFile.getCanonicalPath() + "  Exists: " + uploadFile.exists() );
			}catch(Exception e){
				logger.writeError("In addDocument, error in accessing uploadFile");
				break;
			}
			
			logger.writeDebug3("Point D");
			DSClass dsc = null;
			try{
				if(documentType == null || documentType.length() == 0){
					documentType = "Document";
				}
				
				dsc = dssession.getDSClass(documentType);
				if(dsc == null){
					logger.writeCritical("ERROR: Unable to get DocuShare class object for class " + documentType);
					break;
				}
				logger.writeDebug3("Successfully got class for document type " + documentType);
			}catch(Exception e){
				logger.writeError("In addDocument, could not get the class for document type " + documentType);
				break;
			}


			logger.writeDebug3("Point E");
			try{
				

				String docTitle = null;
				
				//get a class prototype so we can set some values
				DSProperties dsp = dsc.createPrototype();
				logger.writeDebug3("Point F");
				
				// docTitle is always null at this point, so the title is the file's name, such as
				// report.pdf for a file at /tmp/report.pdf.
				if(docTitle == null){
					docTitle  = uploadFile.getName();
				}
				logger.writeDebug3("Point G");
				
				dsp.setPropValue("title", docTitle);

				logger.writeDebug2("Doc Title: " + docTitle);
				
				dsp.setPropValue("original_file_name", uploadFile.getName());
				logger.writeDebug3("Point H");
				
				
				//copy the supplied properties onto the prototype
				Iterator iter = props.entrySet().iterator();
				while(iter.hasNext()){
					Map.Entry entry = (Map.Entry) iter.next();
					logger.writeDebug3("Assigning properties: " + entry.getKey() + "-->" + entry.getValue());
					dsp.setPropValue( (String)entry.getKey(), entry.getValue() );
				}
				logger.writeDebug3("Point I");
				

				DSClass dsVersion_Class = dssession.getDSClass("Version");
				DSProperties dsVersionProp = dsVersion_Class.createPrototype();
				dsVersionProp.setPropValue("title", docTitle);
				dsVersionProp.setPropValue("revision_comments", "");
				logger.writeDebug3("Point J");
				
				
				DSClass dsRendition = dssession.getDSClass("Rendition");
				DSProperties dsRenditionProp = dsRendition.createPrototype();
				
				logger.writeDebug3("Point K");

				
				//since this is the file that we are uploading, we will have to use a FileContentElement.
				FileContentElement fileContent = new FileContentElement( uploadFile.getPath(), false );
				
				//if an owner was specified, try to find the object
				if(owner != null){
					// A lookup failure throws into the catch below, and then no document is
					// created. With owner null, ownerObj stays null and null is passed to
					// createDocument.
					ownerObj = (DSLoginPrincipal) dssession.getObject( new DSHandle(owner) );
				}
				
				if(ownerObj != null){
						logger.writeDebug3("owner is " + ownerObj.getHandle().toString() );
				}else{
					logger.writeDebug3("owner is null, using principal of logged in session");			
				}

				//and do the deed
				logger.writeDebug2("About to call createDocument");
				logger.writeDebug3("Point L");
				
				// The document is created in one call from the three prototypes and a single
				// content element, and it is linked into destDSCollection by containment.
				dsh = dssession.createDocument(dsp, dsVersionProp, dsRenditionProp, 
						new DSContentElement[] {fileContent}, null, "containment", 
						destDSCollection, ownerObj, null);
				logger.writeDebug3("Point M");
				
				
			}catch(Exception e){			
				logger.write("Exception in addDocument: ", LogWriter.LOGLEVEL_ERROR, e);
			}
			logger.writeDebug3("Point N");
			break;
		}
		return (dsh != null ? dsh.toString() : null);
	}
	
	
	
	/**
	 * Loads the properties named by the first argument and attempts a login, and never uploads
	 * anything.
	 */
	public static void main(String[] args) {
		System.out.println("================ Begin ==============");

		if(args.length < 1){
			System.out.println("Usage: DSUpload properties_file \n\n   Ex: DSUpload upload.properties");
			
		}else{

			try{
				//get the properties for the application
				FileInputStream fileIn = new FileInputStream(args[0]);
				Properties p = new Properties();
				p.load(fileIn);
				fileIn.close();
	
				DSUpload up = new DSUpload(p);

				// A return of 0 from dsLogin counts as success, and any other value counts as
				// failure.
				if( up.dsLogin() == 0 ){
					System.out.println("Login Succeeded");
				}else{
					System.out.println("Login Failed");
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			
		}
		System.out.println("================= End ================");
		// The exit status is 0 even when loading the properties or the login failed.
		System.exit(0);		
	}


}
