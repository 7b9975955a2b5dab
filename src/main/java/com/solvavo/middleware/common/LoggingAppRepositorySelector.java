/*
 * Loads log4j settings from a properties file when a web application context starts, and looks up
 * a log4j repository keyed by the thread's context class loader. The nested listener reads the
 * appID context parameter only for its console messages, then calls init, which calls
 * loadLog4JConfig. That method picks the directory from the middleware.log4j.dir system property,
 * or else from MiddlewareValidationListener's home path, reads middleware-log4j.properties and
 * passes the properties to PropertyConfigurator. Read or configure failures are printed and
 * rethrown as ServletException, which the listener catches and prints, so context startup goes on
 * without the file's settings. All state is static, and both init methods are synchronized on the
 * class.
 */
package com.solvavo.middleware.common;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletException;

import org.apache.log4j.Hierarchy;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.RepositorySelector;

public class LoggingAppRepositorySelector implements RepositorySelector{
	private static boolean initialized = false;
  private static Object guard = Logger.getRootLogger();
  /**
   * Maps a context class loader to its LoggerRepository; getLoggerRepository looks entries up by
   * the calling thread's loader.
   */
  private static Map repositories = new HashMap();
  /**
   * Returned when the caller's class loader has no mapped repository; since it is null, callers
   * get null in that case.
   */
  private static final LoggerRepository defaultRepository = null;
  private static String logFilePath=null;
  
	/**
	 * Private, so instances can be created only inside this class; the static init methods need no
	 * instance.
	 */
	private LoggingAppRepositorySelector(){
		
	}

  /**
   * Registered as a servlet listener to set up logging at context start; a missing appID only
   * changes the console text, which then shows null.
   */
  public static class AppContextListener implements ServletContextListener{

  	public void contextDestroyed(ServletContextEvent servletcontextevent) {
      System.out.println("Unloading logging repository.......");
  	}

		public void contextInitialized(ServletContextEvent servletcontextevent) {
	    String appID = servletcontextevent.getServletContext().getInitParameter("appID");
  	  if (appID == null){
  	  	System.err.println("Unable to read appID from servlet context-param (appID). This error has no functional impact");
  	  }
  	  System.out.println("Initializing logging repository for application......."+appID);
  	  try{
  	  	// A ServletException from init is printed to stderr and not rethrown, so the web
  	  	// application still starts.
  	  	LoggingAppRepositorySelector.init(servletcontextevent.getServletContext());
  	  	System.out.println("logging initialized for application......."+appID);
  	  }catch(ServletException se){
  	  	System.err.println(se);
  	  }
  	  
		}
  	
  }

  /**
   * Adds no behaviour; context start runs the same steps as AppContextListener.
   */
  public static class MWAppContextListener extends AppContextListener{

  	@Override
  	public void contextInitialized(ServletContextEvent servletcontextevent) {
  		super.contextInitialized(servletcontextevent);
  	}

  }
  /**
   * Init context
   * Called when the servlet container is initializing the middleware webapp context
   */
  public static synchronized void init(ServletConfig servletconfig) throws ServletException
  {
    // Both overloads are synchronized on the class, and the lock is reentrant, so this nested call
    // does not block.
    init(servletconfig.getServletContext());
  }
  /**
   * Init context
   * Called when the servlet container is initializing the middleware webapp context
   */
  public static synchronized void init(ServletContext servletcontext) throws ServletException{
  	System.out.println("Calling loadLog4JConfig");
    // Passes null for the Hierarchy, which loadLog4JConfig only forwards to initLog4j.
    loadLog4JConfig(servletcontext, null);
  }

  /**
   * Initialize the logger; the hierarchy is not used
   */ 
  private static void initLog4j(Hierarchy h, Properties properties)
  {
  	System.out.println("Configuring (without log4j hierarchy) PropertyConfigurator using the log4j.properties()...");
  	PropertyConfigurator.configure(properties);
  	System.out.println("Configured PropertyConfigurator using the log4j.properties...");
  }

  private static void loadLog4JConfig(ServletContext servletcontext, Hierarchy h)
    throws ServletException
  {
    InputStream is = null;
    try
    {
    	// For example, with middleware.log4j.dir unset and a home of /opt/mw, the directory is
    	// /opt/mw/middleware/middleware-bootconfig/.
    	String logDir = System.getProperty("middleware.log4j.dir",MiddlewareValidationListener.getMIDDLEWARE_HOME() + "/middleware/middleware-bootconfig/");
    	String logpath = logDir + MiddlewareValidationListener.FILE_SEPARATOR + "middleware-log4j.properties";
      is = new FileInputStream(logpath);
      System.out.println("Loading the log4j (for middleware) from  : " + MiddlewareValidationListener.getMIDDLEWARE_LOG4J_PROPERTIES());
      System.out.println("Log4j from  InputStream : " + is);
      Properties log4jProperties = new Properties();
      log4jProperties.load(is);
      System.out.println("Start - Initializing log4j...");
      initLog4j(h, log4jProperties);
      System.out.println("End - Initializing log4j...");

    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      // Wrapping keeps the original exception as the cause for whoever catches the
      // ServletException.
      throw new ServletException(ex);
    }
    finally{
      // Runs on success and failure alike to release the file handle; a close error is only
      // printed, so it never replaces an exception thrown above.
      if( is!=null) {
        try {
          is.close();
          is = null;
        }
        catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  
  public static synchronized void removeFromRepository()
  {
  }

  @Override
	public LoggerRepository getLoggerRepository() {
  	 // Keying on the context class loader lets each web application with its own loader map to its
  	 // own repository.
  	 ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
     LoggerRepository repository = (LoggerRepository)repositories.get(classLoader);
     if(repository == null)
     {
       return defaultRepository;
     }
     else
     {
       return repository;
     }
	}

}
