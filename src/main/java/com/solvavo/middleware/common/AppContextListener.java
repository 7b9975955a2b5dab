/*
 * Reads the "appID" context parameter only to print it, then passes the servlet context to
 * LoggingAppRepositorySelector.init so logging is set up at startup; contextDestroyed does
 * nothing.
 */
package com.solvavo.middleware.common;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletException;

/**
 * Initializes the logging repository for the application when the servlet context starts.
 */
public class AppContextListener implements ServletContextListener {

    public void contextDestroyed(ServletContextEvent event) {
    }

    public void contextInitialized(ServletContextEvent event) {
        String appContext = event.getServletContext().getInitParameter("appID");
        // A missing appID is only reported; startup goes on, and the messages below then print
        // "null".
        if(appContext == null)
            System.err.println("Unable to read appID from servlet context-param (appID). This error has no functional impact");
        System.out.println("Initializing logging repository for application......."+appContext);
        try {
            LoggingAppRepositorySelector.init(event.getServletContext());            
            System.out.println("logging initialized for application......."+appContext);
        } catch (ServletException e) {
            System.err.println(e);
        }
    }
}
