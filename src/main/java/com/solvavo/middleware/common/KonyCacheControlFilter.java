/*
 * Adds a Cache-Control header to every response, using the filter's "Cache-Control" init parameter
 * as its value, and then passes the request on down the chain.
 */
package com.solvavo.middleware.common;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class KonyCacheControlFilter implements Filter {
	//Each Cache-Control option will be separated by comma.
	private static String cacheHeaderValue;
	private static final Logger logger = Logger.getLogger(KonyCacheControlFilter.class);
	private static boolean isDebug = logger.isDebugEnabled();

	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) throws IOException, ServletException {
		((HttpServletResponse) response).addHeader("Cache-Control", cacheHeaderValue);
		filterChain.doFilter(request, response);
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		String headerName = "Cache-Control";
		cacheHeaderValue = filterConfig.getInitParameter(headerName);
		if(isDebug){
			logger.debug("headerName:"+headerName+"   headerValue: "+cacheHeaderValue);
		}
	}

}
