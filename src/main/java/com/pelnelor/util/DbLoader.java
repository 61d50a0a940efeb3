package com.pelnelor.util;

import com.pelnelor.db.DBServices;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * DbLoader runs the semicolon separated SQL statements of a script file
 * against the database configured in a properties file. Statements that fail
 * with an SQLException are reported and skipped.
 * 
 */
public class DbLoader {

	private void loadDbTable(String dbPropertiesFile, String dbScript)
			throws DbLoaderException {

		Connection dbConn = null;

		// check to see if the files exist
		File dbPropertiesFileObj = new File(dbPropertiesFile);

		if (!dbPropertiesFileObj.exists()) {

			System.out.println("dbPropertiesFile " + dbPropertiesFile
					+ " not found");

			throw new DbLoaderException("dbPropertiesFile not found");
		}

		File dbScriptFile = new File(dbScript);

		if (!dbScriptFile.exists()) {
			System.out.println("dbScript " + dbScript + " not found");

			throw new DbLoaderException("dbScript not found");
		}

		// At this point we know the files exist.
		// Set the properties file for getting a connection.
		DBServices.propertiesFile = dbPropertiesFile;

		try {

			// Open the scripts and get the strings.
			StringBuffer scriptStrings = new StringBuffer();

			BufferedReader input = new BufferedReader(new FileReader(
					dbScriptFile));

			String theLine = null;

			while ((theLine = input.readLine()) != null) {
				scriptStrings.append(theLine);
				// Estabish new line.
				scriptStrings.append(System.getProperty("line.separator"));
			}
			input.close();

			String[] commands = scriptStrings.toString().split(";");

			dbConn = null;
			Statement st = null;
			String theQuery = null;

			try {

				dbConn = DBServices.getConnection();
				if (dbConn == null) {
					throw new DbLoaderException("Could not get connection");
				}

				st = dbConn.createStatement();
				if (st == null) {
					throw new DbLoaderException("Could not get statement");
				}

				for (int thisCommand = 0; thisCommand < commands.length; thisCommand++) {
					theQuery = commands[thisCommand].trim();
					if (theQuery.length() != 0) {
						System.out.println("Executing query: " + theQuery);
						try {
							st.executeUpdate(theQuery);
						} catch (SQLException ee) {
							System.out
									.println("Got SQLException. Exception was: "
											+ ee.getMessage());
						}
					}
				}
				st.close();

			} catch (DbLoaderException ee) {
				throw ee;
			} catch (Exception ee) {

				ee.printStackTrace();

				System.out.println("Caught exception in accessing database.");

				throw new DbLoaderException(ee);

			} finally {
				// Release the connection
				if (dbConn != null)
					DBServices.releaseConnection(dbConn);
			}

		} catch (DbLoaderException ee) {
			throw ee;
		} catch (Exception ee) {

			System.out.println("Exception in loadDbTable processing strings.");

			System.out.println("Exception was: " + ee.getMessage());

			throw new DbLoaderException(ee);
		}

	}

	public static void main(String[] args) {

		DbLoader dbLoader = new DbLoader();

		if (args.length < 2) {
			System.out
					.println("Usage: java com.pelnelor.util.DbLoader dbPropertiesFile dbScript");

			System.exit(0);
		}

		try {
			dbLoader.loadDbTable(args[0], args[1]);

			System.out
					.println("Call to loadDbTable returned successfully.");

		} catch (DbLoaderException ee) {
			System.out.println("Exception calling loadDbTable.");

			System.out.println("Exception was: " + ee.getMessage());
		}

		System.exit(0);

	}

}
