package com.pelnelor.docushare.util;

import com.pelnelor.util.LogWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Static helpers that send XML request bodies to URLs taken from a Properties map. Output goes to
 * the shared logger when one is set, and to standard output otherwise.
 */
public class HTTPXMLInterfaceUtil {
	private static LogWriter logger = null;
	/**
	 * Every entry is sent as a request header on each call, "method" included.
	 */
	private static Properties properties = new Properties();
	static {
		properties.put("method", "POST");
		properties.put("Content-Type", "text/xml");
		properties.put("Accept", "text/xml");
	}

	
	public static void setLogger(LogWriter pLogger){
		logger = pLogger;
	}

	/** Writes the exception to the shared logger, or its stack trace to standard error without one. */
	private static void logException(String message, IOException e) {
		if(logger != null){
			logger.write(message, e);
		}else{
			e.printStackTrace();
		}
	}
	
	public static String readFileIntoString(String filename) {
		String fileContentStr = "";
		try {
			FileInputStream file = new FileInputStream(filename);
			// Reads available() bytes in a single read and decodes them with the platform default
			// charset. Returns "" if the file cannot be read.
			int avail = file.available();
			byte[] bytes = new byte[avail];
			file.read(bytes);
			file.close();
			fileContentStr = new String(bytes);
		
		} catch (IOException e) {
			logException("Exception in readFileIntoString, was trying to read file " + filename, e);
		}
		return fileContentStr;
	}
	
	/**
	 * Gets a Http Connection to the URL.
	 * 
	 * @param urlString URL to connect.
	 * @return a {@link HttpURLConnection} of the given URL.
	 */
	public static HttpURLConnection getHttpConnection(String urlString) {
		// Returns null, and logs why, for a malformed URL or when the connection cannot be opened.
		HttpURLConnection conn = null;
		URL url;
		try {
			url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			logException("Exception in getHttpConnection, URL is " + urlString, e);
		}
		return conn;
	}


	/**
	 * Set HTTP header based on the static request properties.
	 * 
	 * <pre>
	 *       Values are:
	 *           method: POST
	 *           Content-Type: text/xml
	 *           Accept: text/xml
	 * </pre>
	 * 
	 * @param urlConn HttpURLConnection to create HTTP header.
	 * @param contentLength the length of the body.
	 * @param cmd the command being sent.
	 * @param cookieValue login cookie, may be null.
	 */
	public static void setRequestHdr(HttpURLConnection urlConn, int contentLength, String cmd, String cookieValue) {
	    
		try {
			
			// These must be set before the connection opens; otherwise the IllegalStateException
			// is caught and printed.
			urlConn.setDoOutput(true);
			urlConn.setDefaultUseCaches( false );
			
			//set the other properties
			Enumeration<?> iter = properties.propertyNames();
			while(iter.hasMoreElements()){
				String s = (String)iter.nextElement();
				urlConn.setRequestProperty(s, properties.getProperty(s));
			}

			//set the cookie
			if (cookieValue != null){
			    urlConn.setRequestProperty("Cookie", cookieValue);
			}

			//set the content length
			urlConn.setRequestProperty("Content-Length", "" + contentLength);

		} catch (IllegalStateException e) {
		    System.out.println("Already Connectied.");
			e.printStackTrace();
		}
	}
	
	/**
	 * Send the {@code bodyText} to the output stream.
	 * 
	 * @param urlConn HttpURLConnection to write to.
	 * @param bodyText the body text to send.
	 */
	public static void sendRequestBody(HttpURLConnection urlConn, String bodyText) {
		try {
			// Uses the platform default charset. Write errors are logged.
			Writer bw = new BufferedWriter(new OutputStreamWriter(urlConn.getOutputStream()));
			bw.write( bodyText );
			bw.flush();
			bw.close();
		} catch (IOException e){
			logException("Exception in sendRequestBody", e);
		}
	}
	
	public static void printMap(Map m) {
	    // Iterates over a HashMap copy, so the lines come out in hash order.
	    Iterator it = (new HashMap(m)).entrySet().iterator();
	    if(logger != null){
	    	logger.writeInfo("");
	    }else{
	    	System.out.println("");
	    }
	    while (it.hasNext()) {
	        Map.Entry pairs = (Map.Entry)it.next();
	        if(logger != null){
	        	logger.writeInfo(pairs.getKey() + " " + pairs.getValue());
	        }else{
	        	System.out.println(pairs.getKey() + " " + pairs.getValue());
	        }
	    }
	}
	
	public static HttpURLConnection processCmd(Properties properties, String cmd, String cookie, String param) {
		// The request template comes from cmd; cmd "abc" reads
		// c:\xerox\docushare\config\abcreq.xml.
		String xmlfilename = "c:\\xerox\\docushare\\config\\" + cmd + "req.xml";
		String xmlobjstring = null;
		if(logger != null){
			logger.writeDebug2("Going to read in " + xmlfilename);
		}else{
			System.out.println("Going to read in " + xmlfilename);
		}
		xmlobjstring = readFileIntoString( xmlfilename );
		
		
		return processCmd( properties, cmd, cookie, param, xmlobjstring );
	}
	
	public static HttpURLConnection processCmd(Properties properties, String cmd, String cookie, String param, String req) {
		HttpURLConnection urlConn = null;

		try {
			// The URL is the property keyed by cmd. A non-null param is appended after a slash,
			// e.g. base + "/" + param.
			String urlString = properties.getProperty(cmd);
			if(param != null){
				urlString = urlString + "/" + param;
			}

			if(logger != null){
				logger.writeDebug2("In processCmd, urlString is " + urlString);
				logger.writeDebug2("In processCmd, req is " + req);
			}
			
			int contentLength = req.length();
			urlConn = getHttpConnection(urlString);
			if (urlConn == null) {
				return null;
			}
			setRequestHdr(urlConn, contentLength, cmd, cookie);
			sendRequestBody(urlConn, req);
			// Headers go first and then the body; getOutputStream has already opened the
			// connection, so this connect call adds nothing.
			urlConn.connect();
			
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			logException("Exception in processCmd", e);
		}
		
		return	urlConn;
	}
	
	
	public static void printResponseBody(HttpURLConnection urlConn) {
		try {
			if(logger != null){
				logger.writeInfo("\n");
			}else{
				System.out.println("\n");				
			}
			// Echoes the response line by line to the logger or standard output.
			InputStream stream = (InputStream)urlConn.getContent();
			BufferedReader br = new BufferedReader(new InputStreamReader(stream));
			String s;
			while ((s = br.readLine()) != null) {
				if(logger != null){
					logger.writeInfo(s);
				}else{
					System.out.println(s);
				}
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
