package com.pelnelor.docushare.util;

import com.pelnelor.docushare.DSApp;
import com.pelnelor.util.LogWriter;
import com.xerox.docushare.DSAuthorizationException;
import com.xerox.docushare.DSClass;
import com.xerox.docushare.DSException;
import com.xerox.docushare.DSHandle;
import com.xerox.docushare.DSObject;
import com.xerox.docushare.DSObjectIterator;
import com.xerox.docushare.object.DSCollection;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

/**
 * Walks a DocuShare collection tree depth first and calls processCollection on each collection at
 * most once per run. It can record visited handles in a database table so that a later run can
 * resume. Setup failures end the JVM through System.exit instead of throwing.
 */
public abstract class DSCollectionWalker extends DSApp {
    private final String classname = "DSCollectionWalker";

    // map containing the handles of all collections we've processed.
    // [handle] -> [processed?]
    protected HashMap processedCollections = null;

    // Connection to the database
    protected java.sql.Connection con = null;

    protected boolean useDatabase = false;
    protected boolean resumeWalk = false;
    protected String processedCollectionsTableName = null;

    static final String DEFAULT_PROPERTIES_PREFIX = "default";
    protected String properties_prefix = DEFAULT_PROPERTIES_PREFIX;


    /**
     * It assumes a properties_prefix of DEFAULT_PROPERTIES_PREFIX.
     *
     * @param properties
     */
    public DSCollectionWalker(Properties properties) {
        super(properties, DEFAULT_PROPERTIES_PREFIX);
        DSCollectionWalkerBaseConstructor(properties, DEFAULT_PROPERTIES_PREFIX);
    }

    /**
     *
     * This constructor is used if you have a non-default properties_prefix.
     *
     * @param properties
     * @param properties_prefix
     */
    public DSCollectionWalker(Properties properties, String properties_prefix) {
        super(properties, properties_prefix);
        DSCollectionWalkerBaseConstructor(properties, properties_prefix);
    }

    /**
     *
     * This method does the real work of setting up the logger, logging in to
     * DocuShare, connecting to the database, etc.
     *
     * @param properties  contains all the properties we'll use
     * @param properties_prefix is the prefix we'll use for the properties
     */
    private void DSCollectionWalkerBaseConstructor(Properties properties, String properties_prefix) {
        String logfile = properties.getProperty(properties_prefix + "." + "logfile");
        String loglevel_str = properties.getProperty(properties_prefix + "." + "loglevel");
        int loglevel = LogWriter.LOGLEVEL_INFO;
        // A missing loglevel property passes null to Integer.parseInt, which also throws
        // NumberFormatException, so the program exits. LOGLEVEL_INFO only satisfies definite
        // assignment.
        try {
            loglevel = (Integer.parseInt(loglevel_str));
        } catch (NumberFormatException e) {
            // We can't use the logger here because the logger has not been set up yet.
            System.out.println("NumberFormatException in DSCollectionWalker class; can't parse loglevel " + loglevel_str);
            System.exit(1);
        }

        logger = new LogWriter(logfile, loglevel);
        logger.writeInfo("Logger is established");

        // A failed login is only logged; construction continues either way.
        int login_status = this.dsLogin();
        if (login_status != 0) {
            logger.writeError("Error in trying to log in to DocuShare. Status from dsLogin was " + login_status);
        } else {
            logger.writeInfo("Successfully established connection to DocuShare");
        }

        processedCollections = new HashMap();

        String use_database = properties.getProperty(properties_prefix + "." + "use_database");
        // Any value other than a case-insensitive "true", including a missing property, leaves the
        // database off.
        if (use_database != null && use_database.equalsIgnoreCase("true")) {
            logger.writeDebug("Setting useDatabase to true");
            useDatabase = true;
        } else {
            logger.writeDebug("Setting useDatabase to false");
            useDatabase = false;
        }

        if (useDatabase) {
            String db_properties_file = properties.getProperty(properties_prefix + "." + "dbpropertiesfile");
            if (db_properties_file == null || db_properties_file.trim().length() == 0) {
                logger.writeError("dbpropertiesfile property not found in properties file");
                System.out.println("dbpropertiesfile property not found in properties file");
                System.exit(1);
            }
            try {
                com.pelnelor.db.DBServices.propertiesFile = db_properties_file;
                logger.writeDebug("DBServices.propertiesFile is " + com.pelnelor.db.DBServices.propertiesFile);

                con = com.pelnelor.db.DBServices.getConnection();

                if (con != null) {
                    logger.writeInfo("Successfully established connection with database");
                } else {
                    logger.writeCritical("ERROR: Got a null connection from the database. See DBConection.log for more information.");
                    System.exit(1);
                }
            } catch (Exception e) {
                logger.writeCritical("ERROR: Exception in trying to set up database connection. See DBConection.log for more information.");
                System.exit(1);
            }
        }


        String resume_walk = properties.getProperty(properties_prefix + "." + "resume_walk");
        if (resume_walk != null && resume_walk.equalsIgnoreCase("true")) {
            logger.writeDebug("Setting resumeWalk to true");
            resumeWalk = true;
        } else {
            logger.writeDebug("Setting resumeWalk to false");
            resumeWalk = false;
        }

        // resume_walk only takes effect when use_database is on. Otherwise the map starts empty
        // and every collection gets a full process.
        if (useDatabase) {
            configureDatabaseTables(properties, properties_prefix, resumeWalk);
        }
    } // END of DSCollectionWalkerBaseConstructor


    /**
     * Called only when useDatabase is true, after con has been opened. A missing table property or
     * any SQL error exits the program.
     */
    private void configureDatabaseTables(Properties properties, String properties_prefix, boolean resumeWalk) {
		boolean databaseTableExists = false;

		PreparedStatement ps = null;
		String sql = null;
		ResultSet rs = null;

		// Read in the required table name for storing processed objects.
		processedCollectionsTableName = properties.getProperty(properties_prefix + "." + "dbprocessedtable");
		if (processedCollectionsTableName == null || processedCollectionsTableName.trim().length() == 0) {
			logger.writeError("dbprocessedtable property not found in properties file");
			System.out.println("dbprocessedtable property not found in properties file");
			System.exit(1);
		}

		// check to see whether the table already exists
		try {
			// Only the table name is matched, not its schema, so a same-named base table in any
			// schema counts as existing.
			sql = " SELECT 1";
			sql += " FROM INFORMATION_SCHEMA.TABLES";
			sql += " WHERE TABLE_TYPE='BASE TABLE'";
			sql += "   AND TABLE_NAME=?";

			ps = con.prepareStatement(sql);
			ps.setString(1, processedCollectionsTableName);

			rs = ps.executeQuery();
			if (rs.next()) {
				databaseTableExists = true;
				logger.writeDebug2("The processed collections table does indeed exist");
			}
			ps.close();
		} catch (java.sql.SQLException e) {
			logger.write("SQLException in configureDatabaseTables in trying to determine whether dbprocessedtable tables exists", e);
			System.exit(1);
		}

		// On resume, every stored handle goes into the map as false, meaning seen before but not
		// yet visited in this run. A missing table means there is nothing to resume, so the
		// program exits.
		if (resumeWalk) {
			if (databaseTableExists) {
				logger.writeDebug("Loading data from processed collection table into HashMap");
				try {
					String collectionHandle = null;
					sql = " SELECT CollectionHandle, Processed";
					sql += " FROM " + processedCollectionsTableName;
					ps = con.prepareStatement(sql);
					rs = ps.executeQuery();

					logger.writeDebug2("Successfully queried processed collections table");

					while (rs.next()) {
						collectionHandle = rs.getString("CollectionHandle");
						// Collections recorded by a previous run are marked as seen but not yet processed in this run.
						processedCollections.put(collectionHandle, new Boolean(false));
					}
					ps.close();
				} catch (java.sql.SQLException e) {
					logger.write("SQLException in configureDatabaseTables", e);
					System.exit(1);
				}
			} else {
				logger.writeError("ERROR: Attempting to resume walk when there was no previous run.");
				logger.writeError("Table we are attempting to read: "+processedCollectionsTableName);
				System.exit(1);
			}
		} else {
			// If it exists, we need to empty it.
	        // If it doesn't exist, we need to create it.
			if (databaseTableExists) {
				// empty it
				try {
					sql = " DELETE FROM "+processedCollectionsTableName+";";

					logger.writeDebug3("sql is " + sql);
					ps = con.prepareStatement(sql);
					ps.executeUpdate();
					ps.close();
					logger.writeDebug2("Successfully deleted all rows from table "+processedCollectionsTableName);
				} catch (SQLException e) {
					logger.write("SQLException in configureDatabaseTables in trying to clear out the processed collections table", e);
					System.exit(1);
				}
			} else {
				// create it
				try {
					// IDENTITY(1,1), NVARCHAR and BIT are SQL Server syntax. A handle longer than
					// 50 characters fails the insert, and that exits the program.
					sql = " CREATE TABLE "+processedCollectionsTableName+" (";
					sql += " id                     INT              IDENTITY(1,1) PRIMARY KEY,";
					sql += " CollectionHandle       NVARCHAR(50)     NOT NULL,";
					sql += " Processed              BIT              NOT NULL)";

					logger.writeDebug3("sql is " + sql);
					ps = con.prepareStatement(sql);
					ps.executeUpdate();
					ps.close();
					logger.writeDebug("Successfully created table "+processedCollectionsTableName);
				} catch (SQLException e) {
					logger.write("SQLException in configureDatabaseTables in trying to create the processed collections table", e);
					System.exit(1);
				}
			}
		}
	}

    /**
     *
     * This method does a basic properties file load.
     *
     * @param properties_file_name refers to the file containing the properties.
     * @return the properties.
     */
    private static Properties readInProperties(String properties_file_name) {
        // Every failure exits the program, so a caller never receives null.
        Properties properties = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(properties_file_name);
            properties = new Properties();
            properties.load(fis);
            fis.close();
        } catch (FileNotFoundException e) {
            System.out.println("Cannot load properties file: " + properties_file_name + ". File not found.");
            System.exit(1);
        } catch (Exception e) {
            System.out.println("Cannot load properties file: " + properties_file_name);
            System.exit(1);
        }

        return (properties);
    }

    /**
     *
     * This is what will be called to kick off the walk through collection
     * hierarchy.
     *
     * @param collectionHandle is the handle to the collection from which we
     *   should start the walk.
     */
    public void walkCollectionHierarchy(DSHandle collectionHandle) {
        // With no handle, the walk lists the repository's root objects under the key "topLevel".
        // With a handle, topLevelCollection keeps the bean's default of false. Both starts are
        // marked rootCollection.
        DSCollectionWalkerBean params = new DSCollectionWalkerBean();
        if (collectionHandle == null) {
            params.setTopLevelCollection(true);
            params.setRootCollection(true);
            params.setParentCollectionHandle(null);
            walkCollectionHierarchy(collectionHandle, params);
        } else {
            params.setRootCollection(true);
            params.setParentCollectionHandle(null);
            walkCollectionHierarchy(collectionHandle, params);
        }

        logger.writeInfo("Completed walking the collection hierarchy.");
    } // END of walkCollectionHierarchy


    /**
     *
     * This is the private entry point used by the program after recursion has
     * occurred.  Note that the first time it's called, collectionHandle could
     * be null, so this method assumes the passed-in collectionHandle is
     * nullable.
     *
     * @param collectionHandle is the handle of the collection we should process.
     * @param params is the parameter bean containing info about special cases.
     */
    private void walkCollectionHierarchy(DSHandle collectionHandle, DSCollectionWalkerBean params) {

        // Only the top-level walk may have a null handle. Any other null is logged and skipped, so
        // it is never dereferenced below.
        if (collectionHandle == null && !params.isTopLevelCollection()) {
            logger.writeError("In walkCollectionHierarchy, collectionHandle is null, but is not top level collection!!!");
            return;
        }

        String collection ;
        if (params.isTopLevelCollection()) {
            collection = "topLevel";
        } else {
            collection = collectionHandle.toString();
        }

        // Keys are handle strings, or "topLevel" for the root listing. A null value means the
        // collection has never been seen. False means it was loaded from an earlier run on resume.
        // True means it has already been visited in this run.
        Boolean value = (Boolean)processedCollections.get(collection); // false=not_processed, true=processed
        if ( (value != null) && (value.booleanValue() == true) ) {
            logger.writeInfo("Looks like a cyclical mapping. No more processing at "+collection);
            return;
        }

        // Only collections seen for the first time get a database row. Handles loaded on resume
        // already have one, so they get the light process and are not inserted again.
        if ( value == null ) { // ASSERT: Have not seen this one before, process as normal
            logger.writeInfo("Now processing collection " + collection);
            params.setFullProcess(true);
            processCollection(collectionHandle, params);

            if (useDatabase) {
                createDatabaseProcessedEntry(collection);
            }
        } else { // ASSERT: Have seen this one before, do the lightweight version.
            logger.writeInfo("Not doing full process on " + collection + " because it looks like it's been processed before.");
            params.setFullProcess(false);
            processCollection(collectionHandle, params);
        }

        // Map the collection just processed
        // from handle (key) to processed (boolean)
        processedCollections.put(collection, new Boolean(true));

        // The collection was marked true before its children are walked. A subcollection that
        // links back to anything visited earlier in this run therefore stops at the cycle check
        // above instead of recursing forever.
        try {
            DSObjectIterator objectIt = null;
            if (params.isTopLevelCollection()) {
                objectIt = dssession.rootObjects(null);
            } else {
                objectIt = ( (DSCollection) dssession.getObject(collectionHandle) ).children(null);
            }

            while (objectIt.hasNext()) {
                DSClass dsclass = dssession.getDSClass("Collection");
                DSObject object = objectIt.nextObject();
                DSClass object_class = object.getDSClass();
                String class_name = object_class.getName();
                logger.writeDebug3("Object " + object.getHandle().toString() + " is a " + class_name);
                // Only children whose class is cloned from Collection are descended into. The walk
                // itself ignores all other children.
                if (object_class.isClonedFrom(dsclass)) {
                    logger.writeDebug("Recursively calling walkCollectionHierarchy on subcollection: "+ object.getHandle().toString());

                    // The same params instance is passed down and reused. These fields must be
                    // reset before each recursive call, because after a child returns they hold
                    // whatever its own descendants last set.
                    params.setParentCollectionHandle(collection);
                    params.setRootCollection(false);
                    params.setTopLevelCollection(false);

                    walkCollectionHierarchy(object.getHandle(), params);
                }
            }
        } catch (DSAuthorizationException e) {
            logger.write("DSAuthorizationException in walkCollectionHierarchy", e);
        } catch (DSException e) {
            logger.write("DSException in walkCollectionHierarchy", e);
        }
    } // END of walkCollectionHierarchy


    /**
     *
     * This method logs that collectionHandle has been processed.
     *
     * @param collectionHandle is the handle of the collection that was just
     *   processed.
     */
    private void createDatabaseProcessedEntry(String collectionHandle) {
        PreparedStatement ps = null;
        String sql = null;
        try {
            sql = " INSERT INTO "+processedCollectionsTableName;
            sql += " (CollectionHandle, Processed)";
            // Processed is always written as 1. On resume only CollectionHandle is read back.
            sql += " VALUES (?,'1')";

            ps = con.prepareStatement(sql);
            ps.setString(1, collectionHandle);
            int rowsUpdated = ps.executeUpdate();
            if (rowsUpdated > 0) {
                logger.writeDebug3("Successfully inserted " + collectionHandle + " into " + processedCollectionsTableName);
            } else {
                logger.writeError("Failed to insert " + collectionHandle + " into " + processedCollectionsTableName);
            }
            ps.close();
        } catch (java.sql.SQLException e) {
            logger.write("SQLException in createDatabaseProcessedEntry", e);
            System.exit(1);
        }
    }


	/**
	 *
	 * This method, which must be implemented by subclasses, is what does the
	 * real work of processing a collection in the collection hierarchy.
	 * 
	 * @param collectionHandle is the handle of the collection we should process.
	 * @param params is the parameter bean containing info about special cases.
	 */
	public abstract void processCollection(DSHandle collectionHandle, DSCollectionWalkerBean params);

    /**
     * Use this method during debugging to print out the values in a HashMap.
     *
     * @param map is the HashMap to print out.
     */
    protected void printHashMap(HashMap map) {
        // Values are fetched by each key's toString form, so this expects String keys like those
        // in processedCollections.
        Set s = map.keySet();
        Iterator it = s.iterator();
        while (it.hasNext()) {
            String key = it.next().toString();
            String contents = map.get(key).toString();
            logger.writeInfo(key + " " + contents);
        }
    }

    /**
     *
     * This main method only loads the properties file; it is meant for
     * debugging/demo purposes.
     *
     * @param args contains the arguments.
     */
    public static void main(String[] args) {
        // Only the first argument is used, and no walk is started here.
        Properties properties = null ;
        String notes = "Usage: java com.pelnelor.noaa.DSCollectionWalker config-file [root_collection_handle]";
        if (args.length < 1) {
            System.out.println(notes);
            System.exit(0);
        }
        properties = readInProperties(args[0]);

        System.out.println("Successfully completed.");
        System.exit(0);
    }


}
