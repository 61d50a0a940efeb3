/*
 * Appends text messages to log files, keeping a message only when its numeric level is at or below
 * the current threshold, where lower numbers are more severe. There are two separate paths. The
 * static c-methods share one class-wide writer, which cSetLogPath must open before they can log.
 * Instance methods each use their own writer, opened by the constructor. Both paths end in gWrite
 * or gWriteNodate, which print one line and flush.
 */
package com.pelnelor.util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Writes dated log messages to a file, either through a shared class-level
 * writer or through per-instance writers.
 */
public class LogWriter {

    /**
     * Levels run from 0, the most severe, to 9; with threshold INFO (6), levels 0 through 6 are
     * written and DEBUG (7) and above are dropped.
     */
    public static final int LOGLEVEL_EMERGENCY = 0;
    public static final int LOGLEVEL_ALERT = 1;
    public static final int LOGLEVEL_CRITICAL = 2;
    public static final int LOGLEVEL_ERROR = 3;
    public static final int LOGLEVEL_WARNING = 4;
    public static final int LOGLEVEL_NOTICE = 5;
    public static final int LOGLEVEL_INFO = 6;
    public static final int LOGLEVEL_DEBUG = 7;
    public static final int LOGLEVEL_DEBUG2 = 8;
    public static final int LOGLEVEL_DEBUG3 = 9;
	
	/**
	 * Path and writer shared by every static c-method; cFw stays null until cSetLogPath opens a
	 * file.
	 */
	private static String cLogPath = null;
	private static PrintWriter cFw = null;
    /**
     * Threshold for the static path, compared as level <= cLogLevel.
     */
    private static int cLogLevel = LOGLEVEL_INFO;

    public static void cSetLogLevel(int logLevel) { cLogLevel = logLevel; }

	public static void cSetLogPath(String logPath) {
		// The path is stored before the open is tried, so if the open fails cLogPath changes while
		// cFw keeps its earlier writer, which is null on a first call.
		cLogPath = logPath;
		
		try {
			// The true argument opens the file in append mode, so existing content is kept.
			cFw = new PrintWriter(new BufferedWriter(new FileWriter(cLogPath, true)));
		}
		catch(IOException ioe) {
			System.out.println("Unable to set LogWriter class logpath");
			ioe.printStackTrace();
		}
	}

    public static void cWrite(String message) {
        // Defaults to DEBUG (7), so with the default threshold of 6 these messages are dropped
        // until the threshold is raised to 7 or more.
        cWrite(message, LOGLEVEL_DEBUG, null);
    }
	
	public static void cWrite(String s, int level) { if (level <= cLogLevel) { gWrite(cFw, s, null); } }
	
	/**
	 * Logs at ERROR (3) and passes e on, so gWrite follows the message with its stack trace.
	 */
	public static void cWrite(String s, Exception e) { cWrite(s, LOGLEVEL_ERROR, e); }
	
	public static void cWrite(String message, int level, Exception e) { if (level <= cLogLevel) { gWrite(cFw, message, e); } }

    /**
     * Writes the text with no date prefix, also at DEBUG by default.
     */
    public static void cWriteNodate(String s) { cWriteNodate(s, LOGLEVEL_DEBUG); }
	
	public static void cWriteNodate(String s, int level) { if (level <= cLogLevel) { gWriteNodate(cFw, s); } }
	
	
	
	private String iLogPath = null;
	private PrintWriter iFw = null;
    private int iLogLevel = LOGLEVEL_INFO;
    /**
     * When true, the three-argument write prefixes the message with its level tag.
     */
    private boolean showLogLevel = false;


	public LogWriter(String logPath) {
		iLogPath = logPath;
		
		try {
			// Append mode; if the open fails, iFw stays null and each later write reports the
			// failure on stdout.
			iFw = new PrintWriter(new BufferedWriter(new FileWriter(iLogPath, true)));
		}
		catch(IOException ioe) {
			System.out.println("Unable to initialize LogWriter");
			ioe.printStackTrace();
		}
	}

    public LogWriter(String logPath, int logLevel) {
        iLogPath = logPath;
        // Sets the instance threshold directly rather than keeping the INFO default.
        iLogLevel = logLevel;

        try {
            iFw = new PrintWriter(new BufferedWriter(new FileWriter(iLogPath, true)));
        }
        catch(IOException ioe) {
            System.out.println("Unable to initialize LogWriter");
            ioe.printStackTrace();
        }
    }

    public void setLogLevel(int level) { iLogLevel = level; }
    public int getLogLevel() { return iLogLevel; }

    public void setShowLogLevel(boolean show) { showLogLevel = show; }

    public void write(String s) { write(s, LOGLEVEL_DEBUG, null); }
	
	/**
	 * Unlike the three-argument overload, this one never adds the level tag, even when
	 * showLogLevel is set.
	 */
	public void write(String s, int level) { if (level <= iLogLevel) { gWrite(iFw, s, null); } }
	
	public void write(String s, Exception e) { write(s, LOGLEVEL_ERROR, e); }
	
	public void write(String message, int level, Exception e) {
        if (showLogLevel) {
            // The tag is added before the level test, so tagging does not change what gets
            // filtered.
            message = addLogLevelToString(message, level);
        }

        if (level <= iLogLevel) {
            gWrite(iFw, message, e);
        }
    }

    /**
     * These level wrappers go through write(String, int, Exception), so the showLogLevel tag
     * applies to them.
     */
    public void writeEmergency(String s) { write(s, LOGLEVEL_EMERGENCY, null); }

    public void writeAlert(String s) { write(s, LOGLEVEL_ALERT, null); }

    public void writeCritical(String s) { write(s, LOGLEVEL_CRITICAL, null); }

    public void writeError(String s) { write(s, LOGLEVEL_ERROR, null); }

    public void writeWarning(String s) { write(s, LOGLEVEL_WARNING, null); }

    public void writeNotice(String s) { write(s, LOGLEVEL_NOTICE, null); }

    public void writeInfo(String s) { write(s, LOGLEVEL_INFO, null); }

    public void writeDebug(String s) { write(s, LOGLEVEL_DEBUG, null); }

    public void writeDebug2(String s) { write(s, LOGLEVEL_DEBUG2, null); }

    public void writeDebug3(String s) { write(s, LOGLEVEL_DEBUG3, null); }


    public void writeNodate(String s) { writeNodate(s, LOGLEVEL_DEBUG); }
	
	public void writeNodate(String s, int level) { if (level <= iLogLevel) { gWriteNodate(iFw, s); } }
	

	/**
	 * Each entry has the form "- <Date.toString()>: message", followed by the exception's stack
	 * trace when one is given.
	 */
	private static void gWrite(PrintWriter fw, String s, Exception e) {
		if (fw == null) {
			// A null writer means the file was never opened; the message is reported on stdout and
			// skipped.
			System.out.println("Error in LogWriter.gWrite(): PrintWriter is null. If calling class interface, please make sure cSetLogPath was called.");
			return;
		}
		
		try {
			String date = new Date().toString();
			fw.println("- " + date + ": " + s);
			
			if (e != null) {
				e.printStackTrace(fw);
			}
			
			// Flushing after each entry pushes it past the BufferedWriter straight into the file.
			fw.flush();
		}
		catch(Exception ee) {
			System.out.println("Exception in LogWriter.write(): ");
			ee.printStackTrace();
		}
	}

	/**
	 * Writes the text unchanged and flushes; any exception, including one from a null writer, is
	 * caught and printed to stdout.
	 */
	private static void gWriteNodate(PrintWriter fw, String s) {
		try {
			fw.println(s);
			fw.flush();
		}
		catch (Exception ee) {
			System.out.println("Exception in LogWriter.write_nodate(x): ");
			ee.printStackTrace();
		}
	}

	public String getLogPath() { if (iLogPath != null) return iLogPath; else return null; }

    /**
     * Levels 0–9 get a fixed-width tag; any other level, such as 12, returns s unchanged.
     */
    public String addLogLevelToString(String s, int level) {
        String result = s;
        if (level == LOGLEVEL_EMERGENCY)
            result = "--EMERGENCY-- " + s;
        else if (level == LOGLEVEL_ALERT)
            result = "--ALERT--     " + s;
        else if (level == LOGLEVEL_CRITICAL)
            result = "--CRITICAL--  " + s;
        else if (level == LOGLEVEL_ERROR)
            result = "--ERROR--     " + s;
        else if (level == LOGLEVEL_WARNING)
            result = "--WARNING--   " + s;
        else if (level == LOGLEVEL_NOTICE)
            result = "--NOTICe--    " + s;
        else if (level == LOGLEVEL_INFO)
            result = "--INFO--      " + s;
        else if (level == LOGLEVEL_DEBUG)
            result = "--DEBUG--     " + s;
        else if (level == LOGLEVEL_DEBUG2)
            result = "--DEBUG2--    " + s;
        else if (level == LOGLEVEL_DEBUG3)
            result = "--DEBUG3--    " + s;

        return result;
    }

	@Override
	protected void finalize() throws Throwable {
		// Flushes and closes only this instance's writer; the static cFw is not touched here.
		if (iFw != null) {
			iFw.flush();
			iFw.close();
		}
	}
}
