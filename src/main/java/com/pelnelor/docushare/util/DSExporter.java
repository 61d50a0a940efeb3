/*
 * Exports a DocuShare collection tree to a local directory, turning each collection into a folder
 * and writing each document's content to files. main loads a properties file, builds the exporter
 * from its "exporter" section, then hands a starting handle (or null for "root") to the inherited
 * walkCollectionHierarchy. processCollection is called once per collection. It works out a
 * relative path from the parent's entry in collectionPaths, records its own, creates the folder
 * and passes it to processDocumentsInCollection, which calls dsDownload for each Document-class
 * child. A parent must be processed before its children, because a child's path is built from the
 * parent's recorded path.
 */
package com.pelnelor.docushare.util;

import com.xerox.docushare.DSAuthorizationException;
import com.xerox.docushare.DSClass;
import com.xerox.docushare.DSContentElement;
import com.xerox.docushare.DSContentElementException;
import com.xerox.docushare.DSException;
import com.xerox.docushare.DSHandle;
import com.xerox.docushare.DSObject;
import com.xerox.docushare.DSObjectIterator;
import com.xerox.docushare.DSSelectSet;
import com.xerox.docushare.object.DSCollection;
import com.xerox.docushare.object.DSDocument;
import com.xerox.docushare.object.DSRendition;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

public class DSExporter extends DSCollectionWalker {
    private final String classname = "DSExporter";

    /**
     * Value of localrootdir with one trailing separator stripped; relative paths, which start with
     * a separator, are appended to it.
     */
    String exportDir = null;
    /**
     * Regex-escaped form of File.separator, used both as a pattern and as a replaceAll
     * replacement.
     */
    String separator = null;

    public static final int FILENAME_FORMAT_ORIGINAL_FILE_NAME = 0;
    public static final int FILENAME_FORMAT_DOCUMENT_TITLE = 1;
    int filenameFormat = FILENAME_FORMAT_ORIGINAL_FILE_NAME;

    /**
     * Maps a collection handle string, or "topLevel" for the top-level collection, to its path
     * relative to exportDir, always using "/" (for example "/Reports/Q1"). The root maps to "/".
     */
    protected HashMap collectionPaths = null;

    boolean isWindows = false;

    // Optional extension appended to every exported file name
    protected String forcedExtension = null;

    public DSExporter(Properties config){
	super(config,"default");
	DSExporterBaseConstructor(config,"default");
    }

    public DSExporter(Properties config, String section){
	super(config,section);
	DSExporterBaseConstructor(config,section);
    }

    /**
     * Shared setup for both constructors. It ends the whole process with status 1 when
     * localrootdir is missing, empty, does not exist or is not writable.
     */
    private void DSExporterBaseConstructor(Properties config, String section){
	logger.setShowLogLevel(true);
	String property = "";

        exportDir = config.getProperty(section + "." + "localrootdir");
	if ((exportDir == null) || (exportDir.length() == 0)){
	    System.out.println("Missing or unreadable localrootdir property");
	    System.exit(1);
	}
        separator = File.separator;
	// The separator is used both as a regex, below, and as a replaceAll replacement, in
	// processCollection. A lone backslash would be an escape in both, so it is doubled to stand for
	// one literal backslash.
	if (separator.equalsIgnoreCase("\\")){
	    separator = "\\\\";
	}
	logger.writeDebug3("separator is " + separator);
	// Removes one trailing separator, so "/data/out/" becomes "/data/out", and relativePath
	// "/Reports" then gives "/data/out/Reports" rather than a double separator.
	exportDir = exportDir.replaceAll(separator + "$", "");
	logger.writeDebug("exportDir is " + exportDir);

	// Verify that localrootdir exists and is writable
	File ftestLocalRoot = new File(exportDir);
	if (!ftestLocalRoot.exists()){
	    System.out.println("localrootdir directory does not exist: " + exportDir);
	    System.exit(1);
	} else if (!ftestLocalRoot.canWrite()){
	    System.out.println("Cannot write to localrootdir directory: " + exportDir);
	    System.exit(1);
	}

	// Check if users wants filenames coming out in Windows format
	property = config.getProperty(section + "." + "windows_format");
	// Only the value "true", in any case, turns this on; any other value leaves Windows-safe
	// naming off.
	if ((property != null) && property.equalsIgnoreCase("true")){
	    isWindows = true;
	    logger.writeDebug("isWindows is set to true");
	}

        // Filename format
	property = config.getProperty(section + "." + "filename_format");

	// Only "document_title" selects titles; a missing, empty or unrecognised value falls back to
	// the original file name.
	if ((property == null) || (property.length() == 0)){
		logger.writeInfo("Missing filename_format in properties, defaulting to original_file_name");
		filenameFormat = FILENAME_FORMAT_ORIGINAL_FILE_NAME;
	} else if (property.compareToIgnoreCase("document_title") == 0){
		logger.writeDebug("Setting filenameFormat to document_title");
		filenameFormat = FILENAME_FORMAT_DOCUMENT_TITLE; 
	} else {
		logger.writeDebug("Setting filenameFormat to original_file_name");
		filenameFormat = FILENAME_FORMAT_ORIGINAL_FILE_NAME;
        }
	

	collectionPaths = new HashMap();

	// Forced extension gets used only in the dsDownload method
	forcedExtension = config.getProperty(section + "." + "forced_extension");
	// A blank or whitespace-only value becomes null, so dsDownload appends no dot.
	if ((forcedExtension == null) || (forcedExtension.trim().length() == 0)){
	    forcedExtension = null;
	}
	logger.writeDebug2("forced_extension parameter is " + forcedExtension);
    }

    /**
     * Loads the given file into a Properties object. On any failure it prints a message and exits,
     * so callers never receive a null.
     */
    private static Properties readInProperties(String propertiesFile){
	Properties config = null;
	FileInputStream fInputStream = null;

	try{
	    fInputStream = new FileInputStream(propertiesFile);
	    config = new Properties();
	    config.load(fInputStream);
	    fInputStream.close();
	} catch (java.io.FileNotFoundException fnfe){
	    System.out.println("Cannot load properties file: " + propertiesFile + ". File not found.");
	    System.exit(1);
	} catch (Exception e){
	    System.out.println("Cannot load properties file: " + propertiesFile);
	    System.exit(1);
	}
	return config;
    }

    @Override
    public void processCollection(DSHandle collectionDSH, DSCollectionWalkerBean dscwBean){
        DSCollection dsc = null;
	String parentPath = null;

        String parentHandle = dscwBean.getParentCollectionHandle();

        String currentHandle = null;
        if (dscwBean.isTopLevelCollection()){
            // The top-level collection is recorded under the fixed key "topLevel" rather than its
            // handle string. A child finds this path only if its parent handle equals that key.
            currentHandle = "topLevel";
        } else {
            currentHandle = collectionDSH.toString();
        }
        logger.writeDebug("In DSExporter: this is where I process " + currentHandle);
	logger.writeDebug3("Parent collection is " + parentHandle);

        if (dssession == null){
            logger.writeError("In processCollection, dssession is null!!!");
        }

	String collectionTitle = null;
	try{
	dsc = (DSCollection) dssession.getObject(collectionDSH);
	} catch (com.xerox.docushare.DSAuthorizationException dsae){
	    logger.write("In processCollection, received DSAuthorizationException in trying to get object for handle " + collectionDSH);
	    logger.writeError("ERROR: failed to process collection " + collectionDSH);
	    return;
	} catch (DSException dse){
	    logger.write("In processCollection, received DSException in trying to get object for handle " + collectionDSH);
	    logger.writeError("ERROR: failed to process collection " + collectionDSH);
	    return;
	}
	logger.writeDebug3("Retrieved the collection from the dssession");

        String relativePath = null;

        // A top-level collection must also be the root; any other combination ends the process.
        if ((dscwBean.isTopLevelCollection()) && (! dscwBean.isRootCollection())){
            logger.writeError("ERROR: collection is top level collection but not root collection");
	    System.exit(1);
        } else if (dscwBean.isRootCollection()){
            relativePath = "/";
        } else {
            // This is NOT a root collection and IS NOT a top level collection
            parentPath = (String) collectionPaths.get(parentHandle);
            if (parentPath == null){
                logger.writeError("ERROR: parentPath is null");
            } else {
                logger.writeDebug3("parentPath is not null. In fact, it's " + parentPath);
            }

	    try{
	        collectionTitle = dsc.getTitle();
		logger.writeDebug3("collectionTitle is " + collectionTitle);
	    } catch (com.xerox.docushare.DSAuthorizationException dsae){
		logger.write("In processCollection, received DSAuthorizationException in trying to get title for collection " + collectionDSH);
		logger.writeError("ERROR: failed to process collection " + collectionDSH);
		return;
	    } catch (DSException dse){
		logger.write("In processCollection, received DSException in trying to get title for collection " + collectionDSH);
		logger.writeError("ERROR: failed to process collection " + collectionDSH);
		return;
	    }
	    // The title becomes a directory name, so reserved characters, slashes included, are
	    // replaced.
	    if (isWindows == true){
		collectionTitle = winFileSanitize(collectionTitle);
	    }
	    logger.writeDebug3("After possible sanitization, collectionTitle is " + collectionTitle);
	    // Append to parent path, avoiding a double slash at the root
	    
	    if (parentPath.equalsIgnoreCase("/")){
	         logger.writeDebug3("Inside if");
	         relativePath = "/" + collectionTitle;
	    } else {
	         logger.writeDebug3("Inside else");
	         relativePath = parentPath + "/" + collectionTitle;
	    } 

        }
	logger.writeDebug3("relativePath is " + relativePath);

        // Recorded even when isFullProcess is false, so children can still find this path.
        collectionPaths.put(currentHandle, relativePath);

        if (dscwBean.isFullProcess()){
            // Example on Windows: exportDir "C:\out" and relativePath "/Reports/Q1" become
            // "C:\out\Reports\Q1", because the doubled replacement produces one literal backslash.
            String fullDirectoryPath = exportDir + relativePath.replaceAll("/", separator);
	    // A title such as ".." could resolve to a folder above exportDir. That collection is
	    // skipped, and its record in collectionPaths stays in place.
	    if (!isWithinDirectory(new File(exportDir), new File(fullDirectoryPath))){
		logger.writeError("ERROR: directory " + fullDirectoryPath + " resolves outside of " + exportDir);
		logger.writeError("ERROR: failed to process collection " + collectionDSH);
		return;
	    }
	    File f = new File(fullDirectoryPath);
	    if (f.exists()){
	        logger.writeDebug2("Directory already exists, no need to create " + fullDirectoryPath);
	    } else {
		logger.writeDebug2("About to create directory at " + fullDirectoryPath);

		File dirToCreate = new File(fullDirectoryPath);
		// mkdir creates only the last level, which works because the parent folder was made
		// earlier in the walk. A failure is only logged, and downloads are still attempted.
		if (!dirToCreate.mkdir()){
		    logger.writeError("ERROR: Failed to create directory at " + fullDirectoryPath);
		} else {
		    logger.writeDebug("Successfully created directory at " + fullDirectoryPath);
		}
            }
	    processDocumentsInCollection(collectionDSH, fullDirectoryPath);
        }

    }

    // The input parameter "directory" is a full directory path
    private void processDocumentsInCollection(DSHandle collectionHandle, String directory){
	DSCollection dsc = null;
	DSObjectIterator dso_iter = null;
	try {
	    if (collectionHandle == null){
		dso_iter = dssession.rootObjects(null);
	    } else {
		dsc = (DSCollection) dssession.getObject(collectionHandle);
		dso_iter = dsc.children(null);
	    }
	    while (dso_iter.hasNext()){
		String class_name = null;
		String object_name = null;
		DSClass document_class = dssession.getDSClass("Document");
		DSObject dso = dso_iter.nextObject();
		DSClass object_class = dso.getDSClass();
		class_name = object_class.getName();
		object_name = dso.getHandle().toString();
		logger.writeDebug3("Object " + object_name + " is a " + class_name);
		// Only objects whose class is cloned from "Document" are downloaded; other objects, such
		// as subcollections, are passed over here.
		if (object_class.isClonedFrom(document_class)){
		    logger.writeInfo("About to download " + object_name + " to " + directory);
		    dsDownload(dso.getHandle(), directory);
		}
	    }
	} catch (DSAuthorizationException dsae){
    	    logger.write("DSAuthorizationException in processDocumentsInCollection", dsae);
	} catch (DSException dse){
	    logger.write("DSException in processDocumentsInCollection", dse);
	}
    }

    /**
     * Writes every content element of the document's preferred rendition, taken from its preferred
     * version, into path. Each element is read whole in one read of its content length. Returns
     * the path built for the last element, or null if any exception ends the run.
     */
    protected String dsDownload(DSHandle dhs, String path){
	String filename = null;
	try {
	DSDocument doc = (DSDocument) dssession.getObject(dhs);
	logger.writeDebug3("Number of versions for this Document: " + doc.getVersionCount());
	DSRendition rendition = doc.getPreferredVersion(new DSSelectSet()).getPreferredRendition(new DSSelectSet());
	logger.writeDebug3("Preferred Rendition Type: " + rendition.getRenditionType());
	DSContentElement elements[] = rendition.getContentElements();	
	logger.writeDebug3("Elements length: " + elements.length);
	logger.writeDebug3("Downloading.... ");
	for (int i = 0; i < elements.length; i++){
	    elements[i].open();
	    int amount = (int) elements[i].getContentLength();
	    byte[] b = elements[i].read(amount);
	    elements[i].close();
	    String fileName = null;
	    // In title mode every element of a document gets the same title, so a multi-element
	    // document relies on noDupeFilename to keep the files apart.
	    if (filenameFormat == FILENAME_FORMAT_DOCUMENT_TITLE){
		fileName = doc.getTitle();
	    } else {
	        fileName = elements[i].getPreferredFileName();
	    }
            // The extension is added after the chosen name, so the original name "a.doc" with
            // extension "pdf" becomes "a.doc.pdf".
            if (forcedExtension != null){
                fileName = fileName + "." + forcedExtension;
            }

	    logger.writeDebug3("filename we will be writing out as: " + fileName);
	    if (isWindows == true){
		fileName = winFileSanitize(fileName);
		logger.writeDebug3("filename after sanitizing: " + fileName);
	    }
	    // Numbering is checked against files already in path. A name therefore never overwrites an
	    // earlier export into the same folder.
	    fileName = noDupeFilename(fileName, path);
	    FileOutputStream fos = null;
	    // When path is not a directory, it is itself used as the target file name.
	    if ((new File(path)).isDirectory()){
		filename = path+File.separatorChar+fileName;
		if (!isWithinDirectory(new File(path), new File(filename))){
		    logger.writeError("ERROR: file name " + fileName + " resolves outside of " + path);
		    continue;
		}
	    } else {
		filename = path;
	    }
	    // FileOutputStream creates the file, or truncates an existing one, and the stream is
	    // closed even if the write fails.
	    fos = new FileOutputStream(filename);
	    try {
		fos.write(b);
	    } finally {
		fos.close();
	    }
	    logger.writeDebug3("Done.");
	}
	} catch (DSAuthorizationException dsae){
	    logger.write("In dsDownload, got DSAuthorizationException.",dsae);
	    return null;
	} catch (DSContentElementException dscee){
	    logger.write("In dsDownload, got DSContentElementException.",dscee);
	    return null;
	} catch (FileNotFoundException fnfe){
	    logger.write("In dsDownload, got FileNotFoundException.", fnfe);
	    return null;
	} catch (DSException ds_e) {
	    logger.write("In dsDownload, got DSException.", ds_e);
	    return null;
	} catch (Exception e) {
	    logger.write("In dsDownload, got Exception.", e);
	    return null;
	}
	return filename;
    }

    // Whether target resolves to base itself or to a location below it
    private boolean isWithinDirectory(File base, File target){
	try {
	    String basePath = base.getCanonicalPath();
	    String targetPath = target.getCanonicalPath();
	    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
	    return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	} catch (IOException ioe){
	    return false;
	}
    }

    /**
     * Tries f first, then numbered forms from 2 up, until no such file exists. Example: if "a.txt"
     * and "a(2).txt" both exist, the result is "a(3).txt".
     */
    private String noDupeFilename(String f, String dir){
	String candidate = f;
	int seq = 2;
	File fns = new File(dir, candidate);
	while (fns.exists()){
	    candidate = numberFilename(f, seq);
	    fns = new File(dir, candidate);
	    seq++;
	}
	return candidate;
    }

    // Number a filename
    // Filename: foo.txt --> foo(2).txt
    // Filename: foo.tar.gz --> foo.tar(2).gz
    // Filename: foo --> foo(2)
    private String numberFilename(String s, int num){
	String result = null;
        int lastdotpos = -1;
	if ((lastdotpos = s.lastIndexOf(".")) == -1){
	    result = s + "("+num+")";
	} else {
	    result = s.substring(0,lastdotpos) + "(" + num + ")" + s.substring(lastdotpos);
	}
	return result;
    }

    // Note: this is a directory-safe method, slashes are replaced too
    private String winFileSanitize(String s){
        String result = s;
	if (s == null){
	    return null;
	}
	result = result
		.replace('/',' ')
		.replace('\\',' ')
		.replace(':',' ')
		.replace('*',' ')
		.replace('?',' ')
		.replace('"',' ')
		.replace('<',' ')
		.replace('>',' ')
		.replace('|',' ');
	// Only the last character is replaced, so "ab  " becomes "ab _".
	result = result.replaceAll("\\s$","_");
	return result;
    }

    /**
     * Prints the input and output of winFileSanitize for each reserved character, one character
     * per line.
     */
    public void testWinFileSanitize(){
	System.out.println("Testing winFileSanitize");
	String s = "foo/foo";
	System.out.println("Input: " + s + ", Output: " + winFileSanitize(s));
	s = "foo\\foo";
        System.out.println("Input: " + s + ", Output: " + winFileSanitize(s));
        s = "foo:foo";
        System.out.println("Input: " + s + ", Output: " + winFileSanitize(s));
        s = "foo*foo";
        System.out.println("Input: " + s + ", Output: " + winFileSanitize(s));
        s = "foo?foo";
        System.out.println("Input: " + s + ", Output: " + winFileSanitize(s));
        s = "foo\"foo";
        System.out.println("Input: " + s + ", Output: " + winFileSanitize(s));
        s = "foo<foo";
        System.out.println("Input: " + s + ", Output: " + winFileSanitize(s));
        s = "foo>foo";
        System.out.println("Input: " + s + ", Output: " + winFileSanitize(s));
        s = "foo|foo";
        System.out.println("Input: " + s + ", Output: " + winFileSanitize(s));
    }

    /**
     * Dumps collectionPaths through the inherited printHashMap.
     */
    private void printCollectionPaths(){
        printHashMap(collectionPaths);
    }

    public static void main(String args[]){
        Properties config = null;

	String usage = "Usage: java com.pelnelor.noaa.DSExporter config-file [root_collection_handle]";
	
	// Both arguments are required; with fewer, the usage text is printed and the process exits
	// with status 0.
	if (args.length < 2){
	    System.out.println(usage);
	    System.exit(0);
        }

        config = readInProperties(args[0]);

	DSExporter dse = new DSExporter(config,"exporter");

	String rootCollection = args[1];
	// "root", in any case, starts the walk from a null handle, which processDocumentsInCollection
	// treats as the repository's root objects.
	if (rootCollection.compareToIgnoreCase("root") == 0){
	    // Just pass in a null handle
            dse.walkCollectionHierarchy(null);
	} else {
	    DSHandle dsh_parent = new DSHandle(rootCollection);
            dse.walkCollectionHierarchy(dsh_parent);
	}

        System.out.println("Successfully completed.");
	System.exit(0);
    }
}
