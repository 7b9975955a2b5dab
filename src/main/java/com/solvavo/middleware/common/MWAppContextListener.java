/*
 * Top-level listener that only delegates context start to AppContextListener, which loads the
 * log4j settings.
 */
package com.solvavo.middleware.common;

import javax.servlet.ServletContextEvent;

import com.solvavo.middleware.common.LoggingAppRepositorySelector.AppContextListener;

public class MWAppContextListener extends AppContextListener {

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		super.contextInitialized(sce);
	}

}
