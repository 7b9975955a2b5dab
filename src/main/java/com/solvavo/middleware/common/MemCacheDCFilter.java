package com.solvavo.middleware.common;

import static com.solvavo.middleware.common.MWConstants.*;

import com.solvavo.middleware.connectors.logservice.LogService;
import com.solvavo.middleware.connectors.logservice.LogThinClientService;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.log4j.NDC;

/**
 * This is a JEE web application filter to be included in the web.xml of all web 
 * applications that need to have access to the THREAD LOCAL DIAGNOSTIC CONTEXT for
 * logging purposes. 
 * 
 * It pushes the NDC into the thread local diagnostic context and pops it after the 
 * doFilter is invoked.
 * 
 * @see org.apache.log4j.NDC
 * 
 */
public class MemCacheDCFilter implements Filter {

	private static final Logger logger = Logger.getLogger(MemCacheDCFilter.class);
	/**
	 * Read once at class load; raising the level to DEBUG later does not turn these messages on.
	 */
	private static final boolean isDebug = logger.isDebugEnabled();
	private FilterConfig filterConfig = null;
	private NDCBuilder ndcBuilder= null;
	
	
	
	
	/**
	 * Default constructor
	 */
	public MemCacheDCFilter() {}

	/**
	 * Clean up any resources used by this filter
	 */
	public void destroy(){
		filterConfig = null;
	}
	


	/**
	 * Filter's pre and post processing logic
	 */
	public void doFilter(ServletRequest req, ServletResponse res,
			FilterChain chain) throws IOException, ServletException {
		// Before init or after destroy, the request is dropped without calling the chain.
		if (filterConfig != null){
			if (isDebug) {
			logger.debug("***********port at Entry Point:"+req.getServerPort());
			}
			
			// Must run before any parameter is read, including by the NDC builder, or the
			// container's default encoding stays in effect.
			if( req.getCharacterEncoding() == null){
				req.setCharacterEncoding("UTF-8");
			}

			
			if(ndcBuilder!=null){
				long requestReceivedTime=System.currentTimeMillis();
				KHttpServletRequestWrapper httpReq = null;
				// An already wrapped request or response is reused, so nested filters share one
				// wrapper pair; otherwise both must be HTTP objects.
				if(req instanceof KHttpServletRequestWrapper){
					httpReq = (KHttpServletRequestWrapper)req;
				}else{
					httpReq=new KHttpServletRequestWrapper((HttpServletRequest)req);
				}

				KHttpServletResponseWrapper httpRes = null;
				if(res instanceof KHttpServletResponseWrapper){
					httpRes = (KHttpServletResponseWrapper)res;
				}else{
					httpRes=new KHttpServletResponseWrapper((HttpServletResponse)res);
				}

				
				// The wrappers are linked to each other before the session manager sees them.
				httpRes.setRequest(httpReq);
				httpReq.setResponse(httpRes);
				BaseSessionManager sm =  SessionManager.getInstance();

				sm.entry(httpReq);
				// Expose the current session ID as a request attribute
				HttpSession session = httpReq.getSession(false);
				if(session != null) {
					httpReq.setAttribute(SESSION_ID, session.getId());
				}
				String  ndc = ndcBuilder.buildNDC(httpReq);
				if(isDebug){
						logger.debug("***********NDC Context:"+ndc);
				}
				NDC.push(ndc);
				//Check the license limit & set exceeded flag.

				if(LicenseCheckTask.maxSessions != -1 && !SessionCounter.sessionCreated(httpReq)){
					logger.error("FATAL:Unable to serve any requests as the maximum number of sessions have been exceeded." +
					" Please contact your System Administrator or renew you license.");
					MiddlewareValidationListener.setValidLicense(false);
					return;
				}

				// An invalid license is only logged; the request still goes down the chain.
				if(!MiddlewareValidationListener.isValidLicense()){
					logger.error("Unable to serve any requests due to previous errors. Please contact your System Administrator");
				}

				try
				{
					chain.doFilter(httpReq, httpRes);

				}finally{
					// Session exit failures are logged and swallowed so the timing log and NDC
					// cleanup below still run.
					try{
						sm.exit(httpReq, httpRes);
					}catch(Exception e){
						logger.error("Error while trying to exit memcache session.");
					}
				
						// Log Service code to log details
						try {
							// The elapsed time counts from before session entry and NDC building,
							// not just the chain.
							if (RC_CHANNEL.equals(httpReq.getParameter(CHANNEL))) {
								LogService.logRichClientDetails(httpReq,
										System.currentTimeMillis()	- requestReceivedTime);
							} else  {
								LogThinClientService.logThinClientDetails(
										httpReq, System.currentTimeMillis()
												- requestReceivedTime);
							}
						} catch (Exception e) {
							logger.error("Error while performing log service.");
						}
						
						
					// Popped last so entries logged by session exit and the log service still
					// carry this request's NDC; remove also drops the thread's NDC stack for
					// pooled threads.
					NDC.pop();
					NDC.remove();
					//Do any cleanup that is needed
					httpReq.cleanup();
				}
			} else {
				logger.error("Unable to create NDC for the Request, no builder configured");
			}
			if(isDebug) {
				logger.debug("***********port at Exit Point:"+req.getServerPort());
			}
		}
	}



	/**
	 * Loads the configured NDC builder, falling back to the default one
	 */
	public void init(FilterConfig config) throws ServletException {
		filterConfig = config;
		
		NDCBuilder ndcLocal =null;
		String ndcBuilderName= config.getInitParameter(NDCBUILDER_CLASS_NAME);
		
		if(ndcBuilderName!=null){
			ClassLoader classLoader=Thread.currentThread().getContextClassLoader();
			
			if(isDebug){
				logger.debug("Loading NDC Builder class  "+ndcBuilderName);
			}

			try {
				// Loaded through the thread context class loader. Only the three exceptions below
				// fall back to the default; a class not implementing NDCBuilder fails init with
				// ClassCastException.
				ndcLocal=(NDCBuilder)classLoader.loadClass(ndcBuilderName).newInstance();
				

			} catch (InstantiationException e) {
				logger.error ("Error while instantiating the NDC builder class: "+e.getMessage());
				ndcLocal=null; 
			} catch (IllegalAccessException e) {
				logger.error ("Access exception while instantiating the NDC builder class: "+e.getMessage());
				ndcLocal=null; 
			} catch (ClassNotFoundException e) {
				logger.error("Unable to locate the NDC builder class.");
				ndcLocal=null;
			}
		}
		// Ensures ndcBuilder is never null once init returns.
		if(ndcLocal==null){
			logger.error("Loading default log init handler");
			ndcLocal=new AppNDCBuilder();
		}
		this.ndcBuilder=ndcLocal;
		
		if(isDebug) {
			logger.debug("NDC Filter initialized");
		}
	}
	
	
}
