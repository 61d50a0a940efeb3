package com.pelnelor.db;

import com.pelnelor.util.LogWriter;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Properties;

/**
 * Named JDBC connection pools read from a properties file. For each pool name P the file holds
 * P.url, P.user, P.password and P.maxconn (0 or missing: no limit); logfile names the file the
 * manager writes its errors to (default DBConection.log).
 */
public class DBConnectionManager {

	private static HashMap instances = new HashMap();

	private HashMap pools = new HashMap();
	private LogWriter log;

	/**
	 * Returns the manager of propertiesFile, made and loaded on the first call for that file.
	 */
	public static synchronized DBConnectionManager getInstance(String propertiesFile) {
		DBConnectionManager instance = (DBConnectionManager) instances.get(propertiesFile);
		if (instance == null) {
			instance = new DBConnectionManager(propertiesFile);
			instances.put(propertiesFile, instance);
		}
		return instance;
	}

	private DBConnectionManager(String propertiesFile) {
		Properties props = new Properties();
		Exception loadError = null;
		try {
			FileInputStream in = new FileInputStream(propertiesFile);
			props.load(in);
			in.close();
		} catch (Exception e) {
			loadError = e;
		}
		log = new LogWriter(props.getProperty("logfile", "DBConection.log"));
		if (loadError != null) {
			log.write("Can't read the properties file " + propertiesFile, loadError);
		}

		Enumeration names = props.propertyNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			if (name.endsWith(".url")) {
				String poolName = name.substring(0, name.length() - ".url".length());
				int max = 0;
				try {
					max = Integer.parseInt(props.getProperty(poolName + ".maxconn", "0").trim());
				} catch (NumberFormatException e) {
					log.writeError("Invalid maxconn value for pool " + poolName + ", no limit used");
				}
				pools.put(poolName, new Pool(props.getProperty(name), props.getProperty(poolName + ".user"),
						props.getProperty(poolName + ".password"), max));
			}
		}
	}

	/**
	 * Hands out an idle connection of the pool, or opens a new one while fewer than maxconn are
	 * out. When maxconn are out it waits up to timeoutMs for one to come back. Returns null on
	 * timeout, for an unknown pool and when the connect fails.
	 */
	public Connection getConnection(String poolName, long timeoutMs) {
		Pool pool = (Pool) pools.get(poolName);
		if (pool == null) {
			log.writeError("Unknown connection pool: " + poolName);
			return null;
		}
		return pool.getConnection(timeoutMs);
	}

	public void freeConnection(String poolName, Connection con) {
		Pool pool = (Pool) pools.get(poolName);
		if (pool == null) {
			log.writeError("Connection freed to unknown pool: " + poolName);
			return;
		}
		pool.freeConnection(con);
	}

	public int getConnectionsCheckedOut(String poolName) {
		Pool pool = (Pool) pools.get(poolName);
		return pool == null ? 0 : pool.checkedOut;
	}

	/** The idle connections the pool holds. */
	public int getConnectionsInPool(String poolName) {
		Pool pool = (Pool) pools.get(poolName);
		return pool == null ? 0 : pool.idle.size();
	}

	public int getMaxConnectionsAllowed(String poolName) {
		Pool pool = (Pool) pools.get(poolName);
		return pool == null ? 0 : pool.maxConn;
	}

	private class Pool {
		private String url;
		private String user;
		private String password;
		private int maxConn;
		private int checkedOut = 0;
		private LinkedList idle = new LinkedList();

		Pool(String url, String user, String password, int maxConn) {
			this.url = url;
			this.user = user;
			this.password = password;
			this.maxConn = maxConn;
		}

		synchronized Connection getConnection(long timeoutMs) {
			long deadline = System.currentTimeMillis() + timeoutMs;
			while (true) {
				while (!idle.isEmpty()) {
					Connection con = (Connection) idle.removeFirst();
					try {
						if (!con.isClosed()) {
							checkedOut++;
							return con;
						}
					} catch (SQLException e) {
						log.write("Dropping a broken connection from pool " + url, e);
					}
				}
				if (maxConn == 0 || checkedOut < maxConn) {
					try {
						Connection con = DriverManager.getConnection(url, user, password);
						checkedOut++;
						return con;
					} catch (SQLException e) {
						log.write("Can't create a new connection for " + url, e);
						return null;
					}
				}
				long wait = deadline - System.currentTimeMillis();
				if (wait <= 0) {
					log.writeError("Timed out waiting for a connection of " + url);
					return null;
				}
				try {
					wait(wait);
				} catch (InterruptedException e) {
					return null;
				}
			}
		}

		synchronized void freeConnection(Connection con) {
			idle.addLast(con);
			checkedOut--;
			notifyAll();
		}
	}
}
