package com.solvavo.middleware.devicedb;

import com.solvavo.middleware.common.MiddlewareValidationListener;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 *  Manages the DB activities in the device database.
 *  DBUtil intializes the database connections and provides
 *  basic methods to fetch information and execute queries.
 *
 */
public class DBUtil 
{
	
	/**
	 * Shared by all static methods. Every failure is also rethrown as a DeviceDBException carrying
	 * a numeric code string.
	 */
	static final Logger log = Logger.getLogger(DBUtil.class);
	
	//database related place holders
	private static boolean initialized_ = false;
	private static String database_ = null;
	private static boolean started_ = false;
	private static DataSource datasource_ = null;
	
	/**
	 * Execute the query in the connection using the provided Statement.
	 * 
	 * @param query
	 * @param conn
	 * @param stmt
	 * @return ResultSet
	 */
	public static ResultSet execQuery(String query, 
									  Connection conn, 
									  Statement stmt) 
			    		   throws DeviceDBException
	{
		ResultSet result =  null;
		try
		{
			result = stmt.executeQuery(query);
		}
		catch(SQLException e)
		{
			log.error("Cannot execute the query");
			throw new DeviceDBException("9009","Cannot execute the query");
		}
		return result;
		
	}
	
	/**
	 * Execute the query in the connection using the provided PreparedStatement.
	 * 
	 * @param conn
	 * @param ps
	 * @return ResultSet
	 */
	public static ResultSet execQuery(Connection conn,
									  PreparedStatement ps)
							  throws DeviceDBException
	{
		ResultSet result = null;
		try
		{
			// The caller owns the returned ResultSet and must close it, along with the statement
			// and the connection. The SQLException is only logged here; the caller gets code 9009.
			result = ps.executeQuery();
		}
		catch(SQLException e)
		{
			log.error("Cannot execute the query");
			throw new DeviceDBException("9009","Cannot execute the query");
		}
		return result;
		
	}
	
	/**
	 * Get an active connection to the database.
	 * 
	 * @return Connection
	 */
	public static Connection getConnection() throws DeviceDBException
	{ 
		Connection conn = null;
		if(datasource_ == null){
			startDatabase();
		}
		try {
			// Each call takes a new connection from the JNDI datasource, and the caller must close
			// it.
			conn = datasource_.getConnection();
		} catch(SQLException e){
			log.error("DBUtil error:",e);
			throw new DeviceDBException("9008","Can not get an active connection to the database.");
		}
		return conn;		
	}
	
	
	/**
	 * Initialize the device database if it has not been initialized yet.
	 * 
	 * @throws DeviceDBException
	 */
	public static void init() throws DeviceDBException
	{
		
		// The flag is set only after startDatabase returns normally, so a failed lookup is tried
		// again on the next init call.
		if(!initialized_)
		{
			startDatabase();
			initialized_ = true;
		}
	}
	
	/**
	 * Look up the datasource managed by the application server via JNDI.
	 * @throws DeviceDBException
	 */
	private static void setupDataSource() throws DeviceDBException {
		try
		{
			
			if(log.isDebugEnabled())
			   log.debug("Creating the initial context");
			// Obtain a context
			InitialContext context = MiddlewareValidationListener.getInitialContext();
			if(log.isDebugEnabled())
			   log.debug("Looking up the datasource konydeviceDS in the initial context : " + context);
			
			// Any failure here, including a non-DataSource object failing the cast below, is
			// reported as code 9010.
			Object ds = context.lookup("konydeviceDS");
			if(log.isDebugEnabled())
			   log.debug("Initialized the data source to  : " + ds);
			
			
			datasource_ = (DataSource)ds;

		}
		catch(Exception e)
		{
			log.fatal("Exception creating the device db datasource", e);
			throw new DeviceDBException("9010","Exception creating the device db datasource");
		}

	}
	
	
	
	
	/**
	 * Start the database if it is not already started.
	 * @throws DeviceDBException 
	 */
	public static void startDatabase() throws DeviceDBException 
	{
		if(log.isDebugEnabled())
		   log.debug("Setting up the device db");
		if(started_)
		{
			if(log.isDebugEnabled())
			   log.debug(database_ + "is already started");
		}else{
			// The lookup is skipped once a datasource is held, so later starts reuse the same
			// DataSource.
			if (datasource_ == null) {
				setupDataSource();
			}
			started_ = true;
		}
	}
	
	/**
	 * Stop the database if it is not already stopped.
	 */
	public static void stopDatabase() throws DeviceDBException 
	{
	    if(!started_)
		{
			if(log.isDebugEnabled())
			   log.debug(database_ + "is already stopped");
		}
		else{
			try {
				// An empty database name shuts down the whole embedded Derby engine. Derby reports
				// success by throwing, not by returning a connection.
				Connection c = DriverManager.getConnection("jdbc:derby:;shutdown=true");
				if (c != null) {
					try {
						c.close();
					} catch (SQLException e) {
						log.error("Error closing the database connection.");
					}
				}
			} catch (SQLException e) {
				// Derby reports a normal engine shutdown as error 50000 with state XJ015
				if ((e.getErrorCode() == 50000) && ("XJ015".equals(e.getSQLState()))) {
					if(log.isDebugEnabled())
					   log.debug("database shut down normally");
				} else {
					log.error("DBUtil error:",e);
					log.error("database did not shut down normally");
					throw new DeviceDBException("9007","Database is not shutdown properly");
				}
			}
			// This is reached only on a normal shutdown. An abnormal one throws first and leaves
			// started_ set.
			started_ = false;
		}
	}
	
	
}
