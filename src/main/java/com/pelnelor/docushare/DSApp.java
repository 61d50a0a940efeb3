/*
 * Provides the shared DocuShare login for subclasses: properties are read under an optional key
 * prefix, and dsLogin turns them into a connected DSServer and DSSession kept in protected fields.
 * Callers must assign logger before calling dsLogin, because every path through it writes to the
 * logger. The log-level helpers compare the configured level against the numeric constants so that
 * subclasses can decide how much to log.
 */
package com.pelnelor.docushare;

import com.pelnelor.util.LogWriter;
import com.pelnelor.util.StringEncrypter;
import com.xerox.docushare.DSException;
import com.xerox.docushare.DSFactory;
import com.xerox.docushare.DSServer;
import com.xerox.docushare.DSSession;

import java.util.Properties;

/**
 *
 *   Use this class as the basis for all DocuShare Java APIs
 */
abstract public class DSApp
{

	/**
	 * Set only by a successful dsLogin, after which subclasses use dssession for all repository
	 * calls.
	 */
	protected DSSession dssession=null;
	protected DSServer dsserver=null;
	protected DSFactory dsf=null;
	protected Properties dsproperties=null;
	protected LogWriter logger=null;

	/**
	 * With prefix "source", dsLogin reads keys such as "source.dshost"; a null or empty prefix
	 * reads the bare keys such as "dshost".
	 */
	protected String propPrefix=null;
	String strAuthorization=null;
	
	//
	//  login to DocuShare using properties with a prefix, e.g. source-server-name 
	//
	public DSApp(Properties props) { dsproperties=props; }
	public DSApp(Properties props, String pp) { dsproperties=props; propPrefix=pp; }
	
	//  Server side logging
	protected int logLevel = DEBUG;
	/**
	 * Lower numbers are more verbose: a logLevel of INFO (2) enables the INFO, ERROR and SEVERE
	 * checks but not DEBUG.
	 */
	public static final int DEBUG = 1;  /*<-- Detailed messages used for debugging */
	public static final int INFO = 2;   /*<-- Status messages for successful operations */
	public static final int ERROR = 3;  /*<-- Messages for all error conditions */
	public static final int SEVERE = 4; /*<-- Messages for severe/valid error conditions */

	protected static final int DEFAULT_DOCUSHARE_PORT=80;

	/*
	 * Logs into DocuShare using dsproperties.
	 * Returns zero if successful, 500 otherwise.
     */ 

	public int dsLogin()
	{
		dsf = new DSFactory();

		try
		{
			String extendedProp=null;
			String dsHost, dsPort, dsDomain, dsuid, dspwd;
			if (propPrefix == null || propPrefix.length()<=0)
			{
				extendedProp="";
			}
			else extendedProp=propPrefix+".";
			
			dsHost=dsproperties.getProperty(extendedProp+"dshost");
			dsPort=dsproperties.getProperty(extendedProp+"dsport");
			dsDomain=dsproperties.getProperty(extendedProp+"dsdomain");
			dsuid=dsproperties.getProperty(extendedProp+"dsuser");
			// The dspassword property holds an encrypted value that is decrypted with a DES
			// StringEncrypter before it is used to create the session.
			String keywd = dsproperties.getProperty(extendedProp+"dspassword");
			StringEncrypter encrypter = new StringEncrypter("DES");
			dspwd = encrypter.decrypt(keywd);
			// Without a dsport property the port is 80; a non-numeric dsport is logged and the
			// port also stays at 80.
			int portnum=DEFAULT_DOCUSHARE_PORT;
			if (dsPort!=null)
			{
				try{ portnum = Integer.parseInt(dsPort); } catch (NumberFormatException exp) {
                    logger.writeError("Non-number port specified in properties file: "+dsPort); }
			}
			if (logger == null)
			    System.out.println("Error: logger was never assigned for DSApp");

			logger.writeDebug("Login into: "+dsHost+":"+portnum+"  "+dsDomain+"  "+dsuid+"  [password not displayed]");

			// The server must be created before the session, since the session is opened on that
			// server object.
			dsserver = dsf.createServer(dsHost, portnum);
			dssession = dsserver.createSession(dsDomain, dsuid, dspwd);

			logger.writeInfo("Login Status: "+(!dssession.isClosed()));
			return 0;
		}
		catch (DSException ex) {
			logger.write("ERROR", ex);
		}
		catch (Exception ex) {
			logger.write("ERROR", ex);
		}
		// Reached only when one of the catch blocks has run, so 500 always means that an exception
		// was logged.
		return 500;
	}

    // ----------------------------------------------
    // LOG LEVEL HELPER METHODS
    // ----------------------------------------------
    public void setLogLevel (int iLogLvl) {
       logLevel=iLogLvl;
    }
    /**
     * True only when logLevel is 1 or lower.
     */
    public boolean inDebug() { return (logLevel <= DEBUG); }
    public boolean inInfo() { return (logLevel <= INFO); }
    public boolean inError() { return (logLevel <= ERROR); }
    /**
     * Unlike the other checks, this one ignores logLevel, so severe messages are never suppressed.
     */
    public boolean inSevere() { return true; }
	
}
