/*
 * Hands out JDBC connections to the device database through a DataSource found once by JNDI and
 * then cached in a static field. getConnection resolves the DataSource under the name held in
 * property konycentral.datasource, then asks it for a connection; failures are logged rather than
 * thrown.
 */
package com.solvavo.devicecentral.api;

import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.solvavo.middleware.utilities.ConfigUtility;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class DeviceCentralAccess {
	
	private static DataSource dbDataSource = null;
	
	private static final Logger logger = Logger.getLogger(DeviceCentralAccess.class);
	
	
	/**
	 * Read once at class load, so changing the log level later does not turn these debug messages
	 * on or off.
	 */
	private static final boolean isDebug = logger.isDebugEnabled();
	
	

	
	 public static Connection getConnection()  {		
			if (isDebug) {
			   logger.debug(" Inside Kony Central Server Mode");
		    }
			
	   
	   Connection dconn = null;
	   
	   try {
		  dbDataSource = getDatasource(dconn);
		  if (dbDataSource == null) {
			  // Thrown only to reach the catch below, which logs it so that the caller gets null.
			  throw new NamingException("no data source under konycentral.datasource");
		  }
		  dconn =  dbDataSource.getConnection();
			if (isDebug) {
			   logger.debug(" Connection Obtained: ");
		    }

	    } catch (NamingException ne) {
		   logger.error(" 12001 - Unable to make connection to device db ", ne);	   
		} catch (SQLException se) {
		   logger.error(" 12001 - Unable to make connection to device db ", se);
		   
		}
	   // Null whenever the lookup or the connection failed, so callers must check it.
	   return dconn;
    }
	 
	 private static synchronized DataSource getDatasource(Connection dconn) throws NamingException, SQLException {
		 // Synchronized so that concurrent first callers share one lookup; a null result is not
		 // cached, so the next call tries again.
		 if (dbDataSource != null) {
		    return dbDataSource;
	     } else {
		    InitialContext ic = MiddlewareValidationListener.getInitialContext();
			if (isDebug) {
			   logger.debug(" Initial Context"+ic);
		    }
		    if (ic != null) {
			   String dbenvName = ConfigUtility.getProperty("konycentral.datasource");
			   if (isDebug) {
				   logger.debug(" DS NAME"+dbenvName);
			   }
		       Object dbObj = ic.lookup(dbenvName);
			   if (dbObj != null) {
				   dbDataSource = (DataSource) dbObj;
				   if (isDebug) {
					   logger.debug(" Datasource obtained: " + dbDataSource);
	               }
		        }
		    }
		  }
		 return dbDataSource;
		}
	    
	 
	 

}
