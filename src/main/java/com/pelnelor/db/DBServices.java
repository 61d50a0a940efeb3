/*
 * Runs SQL through pooled connections and reduces each result to a single value, a first-column
 * list, an update count or HTML option tags. Each query helper borrows a connection with
 * getConnection, runs its statement, reads only column one, and hands the connection back through
 * releaseConnection in a finally block, so the pool gets it back even when the query throws.
 * Overloads that take a pool name do the same against that named pool, and the rest use the fixed
 * default pool. The shared connection manager is created lazily from the properties path built by
 * the static initializer, and errors are printed and swallowed, so callers get a default value
 * instead of an exception.
 */
package com.pelnelor.db;

import com.pelnelor.util.LogWriter;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.servlet.jsp.JspWriter;

public class DBServices {

/** Debug level. */
	private static int DBUG = -1;


  /** Database connection pool name to use */
  private static final String POOL_NAME = "ww_db";

	/**
	 * Shared manager, null until the first method that needs it calls
	 * DBConnectionManager.getInstance with propertiesFile; every accessor repeats that null check,
	 * so whichever method runs first creates it.
	 */
	private static DBConnectionManager conmgr = null;

  private static Vector m_vRefStates = null;
  private static Vector m_vRefCountries = null;
	
/** Location of the db.properties file, in the config directory under the path given by
		the system property com.xerox.docushare.install.  */
	public static String propertiesFile = null;


	static{
		// String concatenation turns a missing system property into the text "null" rather than a
		// null reference, so after this block propertiesFile holds a path string whether or not
		// the property was set.
		try{
			String docuShareHome = System.getProperty("com.xerox.docushare.install");
			propertiesFile = docuShareHome + File.separator + "config" + File.separator + "db.properties";
		}catch(Exception pe){
			pe.printStackTrace();
			System.out.println("Error while accessing the db.properties file.");
		}
	}
	
	/**
	 * Returns the date in column one of the first row, or null when the query yields no rows or
	 * throws; rows after the first are ignored.
	 */
	public static Date getDate(String sql){
		Connection conn = null;
		ResultSet rs;
		Date date = null;
		try{
			conn = getConnection();
			Statement stmt = conn.createStatement( );
			rs = stmt.executeQuery(sql);
			if (rs.next()) {
				date = rs.getDate(1);
			}
			stmt.close();
		}catch(Exception e){
			System.err.println("Connection :" + conn + "  sql :" + sql );
			e.printStackTrace();
		}finally{
			// releaseConnection ignores a null connection, so this still runs cleanly when
			// getConnection returned null and createStatement threw.
			releaseConnection(conn);
		}
		return date;
	}

	/**
	 * The same pool name is passed to getConnection and releaseConnection, because a connection
	 * has to go back to the pool it was taken from.
	 */
	public static Date getDate(String sql, String poolName){
		Connection conn = null;
		ResultSet rs;

		Date date = null;
		try{
			conn = getConnection(poolName);
			Statement stmt = conn.createStatement( );
			rs = stmt.executeQuery(sql);
			if (rs.next()) {
				date = rs.getDate(1);
			}
			stmt.close();
		}catch(Exception e){
			System.err.println("Connection :" + conn + "  sql :" + sql );
			e.printStackTrace();
		}finally{
			releaseConnection(conn, poolName);
		}
		return date;
	}

	/**
	 * Returns 0 for no rows, for a thrown exception, and for a SQL NULL in column one (JDBC getInt
	 * maps NULL to 0), so callers cannot tell these cases apart from a real zero.
	 */
	public static int getInt(String sql){
		Connection conn = null;
		ResultSet rs;
		int id = 0;
		try{
			conn = getConnection();
			Statement stmt = conn.createStatement( );
			rs = stmt.executeQuery(sql);
			if (rs.next()) {
				id = rs.getInt(1);
			}
			stmt.close();
		}catch(Exception e){
			System.err.println("Connection :" + conn + "  sql :" + sql );
			e.printStackTrace();
		}finally{
			releaseConnection(conn);
		}
		return id;
	}

	/**
	 * Same as getInt but against the named pool; unlike the other helpers, it reports failures on
	 * standard output and leaves the SQL text out of the message.
	 */
	public static int getIntPool(String sql, String poolname){
		Connection conn = null;
		ResultSet rs;
		int id = 0;
		try{
			conn = getConnection(poolname);
			Statement stmt = conn.createStatement( );
			rs = stmt.executeQuery(sql);
			if (rs.next()) {
				id = rs.getInt(1);
			}
			stmt.close();
		}catch(Exception e){
			System.out.println("Conn :" + conn);
			e.printStackTrace();
		}finally{
			releaseConnection(conn, poolname);
		}
		return id;
	}

	/**
	 * Binds param as a string to the first ? placeholder before running the query, so the SQL is
	 * expected to carry exactly that one placeholder.
	 */
	public static int getInt(String sql, String param){
		Connection conn = null;
		ResultSet rs;
		PreparedStatement pStmt;
		int id = 0;
		try{
			conn = getConnection();
			pStmt = conn.prepareStatement(sql);
			pStmt.setString(1,param);
			rs = pStmt.executeQuery();
			if (rs.next()) {
				id = rs.getInt(1);
			}			
			pStmt.close();
		}catch(Exception e){
			System.err.println("Connection :" + conn + "  sql :" + sql );
			e.printStackTrace();
		}finally{
			releaseConnection(conn);
		}
		return id;
	}

	/**
	 * Yields 0.0 when there is no row, when column one is SQL NULL, or when anything throws.
	 */
	public static double getDouble(String sql){
		Connection conn = null;
		ResultSet rs;
		double id = 0.0;
		try{
			conn = getConnection();
			Statement stmt = conn.createStatement( );
			rs = stmt.executeQuery(sql);
			if (rs.next()) {
				id = rs.getDouble(1);
			}
			stmt.close();
		}catch(Exception e){
			System.err.println("Connection :" + conn + "  sql :" + sql );
			e.printStackTrace();
		}finally{
			releaseConnection(conn);
		}
		return id;
	}

	public static double getDouble(String sql, String poolname){
		Connection conn = null;
		ResultSet rs;
		double id = 0.0;
		try{
			conn = getConnection(poolname);
			Statement stmt = conn.createStatement( );
			rs = stmt.executeQuery(sql);
			if (rs.next()) {
				id = rs.getDouble(1);
			}
			stmt.close();
		}catch(Exception e){
			System.err.println("Connection :" + conn + "  sql :" + sql );
			e.printStackTrace();
		}finally{
			releaseConnection(conn, poolname);
		}
		return id;
	}

	/**
	 * Collects column one of every row as an Integer, in result order. i always equals the
	 * vector's size at each add, so add(i, x) appends. No rows gives an empty vector, and on a
	 * mid-read failure the values read so far are returned.
	 */
	public static Vector getIntVector(String sql){
		Connection conn = null;
		ResultSet rs;
		Vector v = new Vector( );
		int i = 0;
		try{
			conn = getConnection();
			Statement stmt = conn.createStatement( );
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				v.add(i,new Integer(rs.getInt(1)));
				i++;
			}			
			stmt.close();
		}catch(Exception e){
			System.err.println("Connection :" + conn + "  sql :" + sql );
			e.printStackTrace();
		}finally{
			releaseConnection(conn);
		}
		return v;
	}

	/**
	 * Named-pool version of getIntVector, with the same ordering and partial-result behaviour.
	 */
	public static Vector getIntVector(String sql, String poolname){
		Connection conn = null;
		ResultSet rs;
		Vector v = new Vector( );
		int i = 0;
		try{
			conn = getConnection(poolname);
			Statement stmt = conn.createStatement( );
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				v.add(i,new Integer(rs.getInt(1)));
				i++;
			}			
			stmt.close();
		}catch(Exception e){
			System.err.println("Connection :" + conn + "  sql :" + sql );
			e.printStackTrace();
		}finally{
			releaseConnection(conn, poolname);
		}
		return v;
	}

	/**
	 * Collects column one of every row as a String, in result order; SQL NULL values enter the
	 * vector as null elements.
	 */
	public static Vector getStringVector(String sql){
		Connection conn = null;
    ResultSet rs;
    Vector v = new Vector( );
    int i = 0;
    try{
        conn = getConnection();
        Statement stmt = conn.createStatement( );
        rs = stmt.executeQuery(sql);
        while (rs.next()) {
            v.add(i,rs.getString(1));
            i++;
        }			
        stmt.close();
    }catch(Exception e){
        System.err.println("Connection :" + conn + "  sql :" + sql );
        e.printStackTrace();
    }finally{
        releaseConnection(conn);
    }
    return v;
	}

	/**
	 * Named-pool version of getStringVector.
	 */
	public static Vector getStringVector(String sql, String poolname){
		Connection conn = null;
    ResultSet rs;
    Vector v = new Vector( );
    int i = 0;
    try{
        conn = getConnection(poolname);
        Statement stmt = conn.createStatement( );
        rs = stmt.executeQuery(sql);
        while (rs.next()) {
            v.add(i,rs.getString(1));
            i++;
        }			
        stmt.close();
    }catch(Exception e){
        System.err.println("Connection :" + conn + "  sql :" + sql );
        e.printStackTrace();
    }finally{
        releaseConnection(conn, poolname);
    }
    return v;
	}

	/**
	 * Starts from "" so that no rows or a failure returns an empty string, but a first row whose
	 * column one is SQL NULL returns null.
	 */
	public static String getString(String sql){
		Connection conn = null;
    	ResultSet rs;
    	String s = "";
    	try{
        conn = getConnection();
        Statement stmt = conn.createStatement( );
        rs = stmt.executeQuery(sql);
        if (rs.next()) {
            s = rs.getString(1);
        }			
        stmt.close();
    	}catch(Exception e){
        System.err.println("Connection :" + conn + "  sql :" + sql );
        e.printStackTrace();
    	}finally{
        releaseConnection(conn);
    }
    return s;
	}

	/**
	 * Named-pool version of getString, with the same "" versus null distinction.
	 */
	public static String getString(String sql, String poolname){
		Connection conn = null;
    	ResultSet rs;
    	String s = "";
    	try{
        conn = getConnection(poolname);
        Statement stmt = conn.createStatement( );
        rs = stmt.executeQuery(sql);
        if (rs.next()) {
            s = rs.getString(1);
        }			
        stmt.close();
    	}catch(Exception e){
        System.err.println("Connection :" + conn + "  sql :" + sql );
        e.printStackTrace();
    	}finally{
        releaseConnection(conn, poolname);
    }
    return s;
	}

	/**
	 * Returns the ResultSet produced by the query, or null when getting a connection or running
	 * the query throws.
	 */
	public static ResultSet getResultSet(String sql){
		Connection conn = null;
		ResultSet rs = null;
		try{
			conn = getConnection();
			Statement stmt = conn.createStatement( );
			rs = stmt.executeQuery(sql);
		}catch(Exception e){
			System.err.println("Connection :" + conn + "  sql :" + sql );
			e.printStackTrace();
		}finally{
			releaseConnection(conn);
		}
		return rs;
	}

	public static ResultSet getResultSet(String sql, String poolname){
		Connection conn = null;
		ResultSet rs = null;
		try{
			conn = getConnection(poolname);
			Statement stmt = conn.createStatement( );
			rs = stmt.executeQuery(sql);
		}catch(Exception e){
			System.err.println("Connection :" + conn + "  sql :" + sql );
			e.printStackTrace();
		}finally{
			releaseConnection(conn, poolname);
		}
		return rs;
	}

	/**
	 * Returns the affected-row count, which is also 0 when the statement fails or touches no rows.
	 */
	public static int executeUpdate(String sql){
		Connection conn = null;
		int count = 0;
		try{
			conn = getConnection();
			Statement stmt = conn.createStatement( );
			count = stmt.executeUpdate(sql);
			stmt.close();
		}catch(Exception e){
			System.err.println("Connection :" + conn + "  sql :" + sql );
			e.printStackTrace();
		}finally{
			if (conn != null) {
				releaseConnection(conn);
			}
		}
		return count;
	}

	/**
	 * Named-pool version of executeUpdate; the count is 0 on failure.
	 */
	public static int executeUpdatePool(String sql, String poolname){
		Connection conn = null;
		int count = 0;
		try{
			conn = getConnection(poolname);
			Statement stmt = conn.createStatement( );
			count = stmt.executeUpdate(sql);
			stmt.close();
		}catch(Exception e){
			System.err.println("Connection :" + conn + "  sql :" + sql );
			e.printStackTrace();
		}finally{
			if (conn != null) {
				releaseConnection(conn, poolname);
			}
		}
		return count;
	}

	/**
	 * Binds param as a string to the first ? placeholder, then returns the affected-row count, or
	 * 0 on failure.
	 */
	public static int executeUpdate(String sql, String param){
		Connection conn = null;
		int count = 0;
		try{
			conn = getConnection();
			PreparedStatement pStmt = conn.prepareStatement(sql);
			pStmt.setString(1,param);
			count = pStmt.executeUpdate();
			pStmt.close();
		}catch(Exception e){
			System.err.println("Connection :" + conn + "  sql :" + sql );
			e.printStackTrace();
		}finally{
			if (conn != null) {
				releaseConnection(conn);
			}
		}
		return count;
	}

	/**
	 * Gets the database connection from the default pool.
	 * @return the database connection
	 */
	public static Connection getConnection(){
		// Passes 2000L to the manager as the wait limit, and returns null when propertiesFile is
		// null, when creating the manager or borrowing from it throws, or when the manager itself
		// returns null.
		Connection conn = null;
		if(propertiesFile != null){
			try{
				if(conmgr == null){
					conmgr = DBConnectionManager.getInstance(propertiesFile);
				}
				conn = conmgr.getConnection(POOL_NAME, 2000L);
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			System.err.println("Properties File is null.");
		}
		return conn;
	}//end getConnection()

	/**
	 * Reports how many connections from the default pool are currently handed out; returns 0 if
	 * the manager cannot be created or the call throws.
	 */
	public static int getConnectionsCheckedOut(){
  	int checkedOut = 0;
		try{
			if(conmgr == null){
				conmgr = DBConnectionManager.getInstance(propertiesFile);
			}
			checkedOut = conmgr.getConnectionsCheckedOut(POOL_NAME);
		}catch(Exception e){
			e.printStackTrace();
		}//end getter for total number of checked out connections.
		return checkedOut;
	}

	/**
	 * Reports the default pool's count of connections as returned by the manager, or 0 on error.
	 */
	public static int getConnectionsInPool(){
		int count = 0;
		try{
			if(conmgr == null){
				conmgr = DBConnectionManager.getInstance(propertiesFile);
			}
			count = conmgr.getConnectionsInPool(POOL_NAME);
		}catch(Exception e){
			e.printStackTrace();
		}//end getter for the number of connections in the pool
		return count;
	}

	/**
	 * Reports the default pool's configured limit, or 0 on error, which a caller cannot tell apart
	 * from a configured limit of 0.
	 */
	public static int getMaxConnectionsAllowed(){
  	int max = 0;
		try{
			if(conmgr == null){
				conmgr = DBConnectionManager.getInstance(propertiesFile);
			}
			max = conmgr.getMaxConnectionsAllowed(POOL_NAME);
		}catch(Exception e){
			e.printStackTrace();
		}//end getter for the maximum number of connections allowed in this pool. 	
		return max;
	}
 
	/**
	 * Returns a connection to the default pool. A connection borrowed from a named pool should go
	 * through the two-argument overload instead, so that it reaches its own pool.
	 */
	public static void releaseConnection(Connection conn){
		try{
			if(conn != null){
				if(conmgr == null){
					conmgr = DBConnectionManager.getInstance(propertiesFile);
				}
				conmgr.freeConnection(POOL_NAME, conn);
			}
		}catch(Exception e){
			e.printStackTrace();
		}//end free the database connection.
	}
	
/*----------------*/
	
	/**
	 * Gets the database connection from the passed in pool.
	 * @return the database connection
	 */
	public static Connection getConnection(String poolName){
		// Same as the default getConnection, with the same 2000L wait limit, but borrows from the
		// pool named by poolName.
		Connection conn = null;
		if(propertiesFile != null){
			try{
				if(conmgr == null){
					conmgr = DBConnectionManager.getInstance(propertiesFile);
				}
				conn = conmgr.getConnection(poolName, 2000L);
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			System.err.println("Properties File is null.");
		}
		return conn;
	}//end getConnection()
	
	/**
	 * Named-pool version of the checked-out count, or 0 on error.
	 */
	public static int getConnectionsCheckedOut(String poolName){
		int checkedOut = 0;
		try{
			if(conmgr == null){
				conmgr = DBConnectionManager.getInstance(propertiesFile);
			}
			checkedOut = conmgr.getConnectionsCheckedOut(poolName);
		}catch(Exception e){
			e.printStackTrace();
		}//end getter for total number of checked out connections.
		return checkedOut;
	}

	/**
	 * Named-pool version of the pooled-connection count, or 0 on error.
	 */
	public static int getConnectionsInPool(String poolName){
		int count = 0;
		try{
			if(conmgr == null){
				conmgr = DBConnectionManager.getInstance(propertiesFile);
			}
			count = conmgr.getConnectionsInPool(poolName);
		}catch(Exception e){
			e.printStackTrace();
		}//end getter for the number of connections in the pool
		return count;
	}

	/**
	 * Named-pool version of the connection limit, or 0 on error.
	 */
	public static int getMaxConnectionsAllowed(String poolName){
		int max = 0;
		try{
			if(conmgr == null){
				conmgr = DBConnectionManager.getInstance(propertiesFile);
			}
			max = conmgr.getMaxConnectionsAllowed(poolName);
		}catch(Exception e){
			e.printStackTrace();
		}//end getter for the maximum number of connections allowed in this pool. 
		return max;
	}

	/**
	 * A null connection is skipped, which lets the query helpers call this unconditionally from
	 * their finally blocks.
	 */
	public static void releaseConnection(Connection conn, String poolName){
		try{
			if (conn != null){
				if(conmgr == null){
					conmgr = DBConnectionManager.getInstance(propertiesFile);
				}
        conmgr.freeConnection(poolName, conn);
			}
		}catch(Exception e){
			e.printStackTrace();
		}//end free the database connection.
	}
	
	/*------------------*/

  public static boolean isOracle(Connection conn){
    // Matches "ora" anywhere in the lower-cased product name, so "Oracle" becomes "oracle" and
    // gives true; a null connection or a metadata failure gives false.
    boolean bRet = false;

    try{
      if(conn != null){
        String oraStr = conn.getMetaData().getDatabaseProductName();
        if((oraStr != null) && (oraStr.toLowerCase().indexOf("ora") != -1)){
          bRet = true;
        }
      }
    }catch(Exception e){
      e.printStackTrace();
    }
    return bRet;
  }//end isOracle()

  /**
   * Returns the driver's raw product name, or null for a null connection or when metadata lookup
   * throws.
   */
  public static  String getProvider(Connection conn){
    String str = null;

    try{
      if(conn != null){
        str = conn.getMetaData().getDatabaseProductName();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return str;
	}//end getProvider()


	// produce a Calendar class from a string in the format of 'yyyy-MM-dd'
  //   returns null on error
  static public Calendar getCalendar(String dateStr){
    try{
			// SimpleDateFormat is lenient by default, so a month of 13 rolls into January of the
			// next year instead of failing. parse reads from the start of the text and ignores
			// trailing characters, and null or unparseable input leads to the null return below.
			java.util.Date dt=new SimpleDateFormat("yyyy-MM-dd").parse(dateStr);
			// The Calendar uses the default time zone and locale, so the result is midnight of
			// that day in the JVM's zone.
			Calendar cal = Calendar.getInstance();
      cal.setTime(dt);

      return cal;
    }catch(Exception e){
      e.printStackTrace();
    }
    return null;
  }

	/**
	 * Writes one option per ww_category row, ordered by sequence, with the id as value and the
	 * trimmed name as label. When alldesired is true, a placeholder option with an empty value
	 * comes first. Failures are printed and also sent to LogWriter.
	 */
	public static void printSelectList(JspWriter out, String sel, boolean alldesired) {
		Connection conn = null;
    try {
      conn = getConnection();
      Statement selStmt = conn.createStatement( );
      ResultSet rset = selStmt.executeQuery("SELECT * FROM ww_category "
    			+	" order by sequence");
			String name = "";
			if (alldesired ) {
        out.println("<option value=\"\"> -Select- </option>");
			}
      while(rset.next()) {
				name = rset.getString("name");
				// The match is on the id's text form, so sel "7" selects id 7 but "07" does not.
				out.println(" <option value=\"" + rset.getInt("id") + "\""
								+((sel != null && sel.equalsIgnoreCase("" +rset.getInt("id")))?" selected":"") +">"
			  			+ name.trim() + "</option>");
      }
      selStmt.close();
    }catch(Exception e ){
      System.err.println("Connection :" + conn );
      e.printStackTrace();
      LogWriter.cWrite("Exception in DBServices.printSelectList", e);
    }finally {
      releaseConnection(conn);
    }

	}


	// produce a date string from a date in the format yyyyMMdd
  public static String dbDate (Date d)
  {
		// A new formatter is built on each call because SimpleDateFormat keeps mutable state, so
		// concurrent callers do not share one instance. The output is eight digits with no
		// separators.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(d);
	}

	// produce a date string from a date in the format yyyyMMdd HH:mm:ss
  public static String dbDateTime (Date d){
		// HH is the 24-hour field, so 3 PM prints as 15.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		return sdf.format(d);
	}

	// return the date time now as a dateTime string
  public static String dateTimeStamp (){
		// Formats the current moment in the JVM's default time zone, using the same pattern as
		// dbDateTime.
		return dbDateTime(new Date());
	}
	
	/** This is for test use only.  
	 */
	public static void main(String [] args){
		
		//Test getConnection():
		System.out.println("testing database access.");
		// Borrows one connection from the default pool and returns it straight away. A failure
		// shows up as a printed stack trace, and releaseConnection tolerates the null that
		// getConnection returns in that case.
		releaseConnection(getConnection());
	}
}
