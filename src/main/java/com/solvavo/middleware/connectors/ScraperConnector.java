/*
 * Runs one configured scraping service for a middleware request and returns its Result. It builds
 * a config map from the service's config params, decrypting password entries unless that is
 * switched off, then adds request, session and device details. It gathers inputs from request
 * parameters or session attributes. For a cachable service, a cached Result keyed by appID and
 * service id is returned before any of that work. Otherwise PreProcessUtils decides whether
 * ScrapperJavaService is invoked by method name with config, inputs and a timing map, and a
 * returned Result is post-processed and then cached.
 */
package com.solvavo.middleware.connectors;

import com.wellato.scrapper.gc.ScrapperJavaService;
import com.solvavo.middleware.common.EncryptDecryptText;
import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.solvavo.middleware.connectors.logservice.LogService;
import com.solvavo.middleware.connectors.postprocessor.PostProcessUtils;
import com.solvavo.middleware.connectors.preprocessor.PreProcessUtils;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.ehcache.ResultCache;
import com.solvavo.middleware.ehcache.ResultCacheImpl;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.exceptions.ConnectorInitializationException;
import com.solvavo.middleware.processor.Processor;
import com.solvavo.middleware.registry.vo.ConfigParam;
import com.solvavo.middleware.registry.vo.Param;
import com.solvavo.middleware.registry.vo.Service;
import com.solvavo.middleware.session.Session;
import com.solvavo.middleware.utilities.MiddlewareUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ScraperConnector implements Connector{
	
	private static final Logger logger = Logger.getLogger(ScraperConnector.class);
	/**
	 * Read once when the class loads, so a later change to the log level does not switch this
	 * class's debug output on or off.
	 */
	private static final boolean isDebug = logger.isDebugEnabled();


	@Override
	public void setCallingProcessor(Processor processor) {}
	

	@Override
	public Result execute(Service service, DataControllerRequest request,
			DataControllerResponse response)
			throws ConnectorInitializationException, ConnectorException {

		if(isDebug) logger.debug("Execute Service Called");

		HashMap config = new HashMap();
		HashMap inputs = new HashMap();
		Result result = new Result();

		// A missing or empty setting means passwords are decrypted. Otherwise Boolean.parseBoolean
		// is true only for "true" in any case, so a value such as "yes" turns decryption off and
		// the value is stored as given.
		boolean passwordEncrypt = (service.getPasswordEncrypted() == null ||
				service.getPasswordEncrypted().length() == 0) ? true : Boolean.parseBoolean(service.getPasswordEncrypted());

		for (ConfigParam configParam : service.getServiceConfig().getServiceConfig()) {
			// Only these four exact, case-sensitive names are decrypted. If a name repeats, the
			// later put overwrites the earlier entry.
			if(configParam.getName().equals("pwd") ||configParam.getName().equals("proxypwd") || configParam.getName().equals("password") ||configParam.getName().equals("proxypassword"))
			{
				if(passwordEncrypt){
					String decryptedtext = EncryptDecryptText.decryptText(configParam.getValue());
					config.put(configParam.getName(), decryptedtext);
				}	
				else {
					config.put(configParam.getName(), configParam.getValue());
				}	
			}
			else config.put(configParam.getName(), configParam.getValue());
		}
		

		//checking the cache
		String app_id = request.getParameter("appID");
        String service_id = service.getId();
        ResultCache resultCache = null;
        boolean cachable = service.isCachable() ;
        if(cachable)
        {
            resultCache = ResultCacheImpl.getInstance();
            if(resultCache != null) 
            {
                // The key joins appID and service id with a hyphen, e.g. "app1-svc7", or
                // "null-svc7" when appID is absent. A hit returns at once and skips session
                // handling, preprocessing, invocation and post-processing.
                result = (Result) resultCache.retrieveFromCache(app_id+"-"+service_id);
                if (result != null)
                    return result;
                // A miss yields null, so a fresh Result is needed for preprocessing to write into.
                result = new Result();
            }
        }  

		// methodName selects what ScrapperJavaService runs. className is used here only in log and
		// error messages.
		String methodNameStr = (String) config.get("methodName");
		String className = (String) config.get("className");

		if(isDebug) logger.debug("class name : "+className+" method name : "+methodNameStr);
		
		// false means no session is created. A null session is only logged; execution fails later
		// only if a param is sourced from the session.
		Session session = request.getSession(false);
		if(session==null){
			logger.error( "Very rare scenario. Did not find an exisitng session when in scrapping connector." );
		}
		HttpServletRequest orgRequest = (HttpServletRequest) request.getOriginalRequest();
		
		if(isDebug)	{
			logger.debug("APP_ID " 		+ request.getParameter("appID"));
			logger.debug("SERVICE_ID " 	+ request.getParameter("serviceID"));
			if(session!=null){
				if("sms".equals(request.getParameter("channel")))
				{
					logger.debug("REQUEST_ID " 	+ request.getAttribute("requestID"));
					logger.debug("SESSION_ID " 	+ session.getId());
				}
				else
				{
					logger.debug("REQUEST_ID " 	+ orgRequest.getAttribute("requestID"));
					logger.debug("SESSION_ID " 	+ session.getId());
					logger.debug("DEVICE_ID " 	+ session.getAttribute("deviceID"));
					logger.debug("DEVICE_WIDTH " 	+ session.getAttribute("deviceWidth"));
					logger.debug("DEVICE_HEIGHT " 	+ session.getAttribute("deviceHeight"));
					if(orgRequest.getHeader("user-agent")!=null) logger.debug("USER_AGENT " 	+ orgRequest.getHeader("user-agent"));
					else logger.debug("USER_AGENT is null");
				}
			}
			logger.debug("CHANNEL " 	+ request.getParameter("channel"));
		}
		config.put("appID",request.getParameter("appID"));
		config.put("serviceID", request.getParameter("serviceID"));
		// The sms channel takes requestID from the wrapper request's attribute. Other channels
		// take it from the original servlet request and also copy device details and the user
		// agent.
		if("sms".equals(request.getParameter("channel")))
		{
			config.put("requestID",	request.getAttribute("requestID"));
			if(session!=null)
				config.put("SESSIONID",	session.getId());
		}
		else
		{
			config.put("requestID",	orgRequest.getAttribute("requestID"));
			if (session!=null)
			{
				config.put("SESSIONID",	session.getId());
				// Session attributes must hold these types, Integer for deviceID and String for
				// width and height, or the casts throw ClassCastException.
				if((Integer)session.getAttribute("deviceID")!=null)config.put("deviceID",	session.getAttribute("deviceID"));
				String width = (String)session.getAttribute("deviceWidth");
				if(width != null) config.put("deviceWidth",	width);
				String height = (String)session.getAttribute("deviceHeight");
				if(height != null) config.put("deviceHeight", height);
				String userAgent = orgRequest.getHeader("user-agent");
				if(userAgent != null) config.put("useragent", userAgent);
			}
		}
		config.put("channel",	request.getParameter("channel"));

		ArrayList<Param> paramList = service.getServiceInput().getParams();
		if (paramList != null) {
			
			Iterator<Param> i = paramList.iterator();
			int paramSize = paramList.size();
			if(isDebug) logger.debug("Param Size : "+paramSize);
			while (i.hasNext()) {
				Param param = i.next();
				String source = param.getSource();
				String paramName = param.getName();
				if(isDebug) logger.debug("Param Source : "+source+" Name: "+paramName);
				Object value = null;
				// A null, blank or "request" source reads the request parameter. An absent
				// parameter still puts a null value under its name.
				if (source == null || source.trim().length() == 0 || "request".equals(source)) {
					value = request.getParameter(paramName);
					if(isDebug)	{
						// Params named in the validation listener's key list are masked in debug
						// output.
						if(MiddlewareValidationListener.getKeyList().contains(paramName))
							logger.debug("Param Value : "+MiddlewareUtils.maskString((String)value));
						else logger.debug("Param Value : "+value);
					}
					inputs.put(paramName, value);
				}
				else if ("session".equals(source)) {
					if(session!=null){
						value = session.getAttribute(paramName);
						if(isDebug)	{
							// Masking applies only to String values; other types are logged
							// through their own string form.
							if(MiddlewareValidationListener.getKeyList().contains(paramName) && session.getAttribute(paramName) instanceof String)
								logger.debug("Param Value : "+MiddlewareUtils.maskString((String)value));
							else logger.debug("Param Value : "+value);
						}
						inputs.put(paramName, value);
					}
					else{
						String errmsg = "MW6000: Session expired or doesn't exist where as source for the param '"+paramName+
						"' is mentioned as session.";
						logger.error(errmsg);
						// A session-sourced param without a session aborts the whole call with
						// code 6000.
						throw new ConnectorException(service.getServiceType(),"6000", "Session expired or doesnt exist"+
								" where as source is mentioned as session.");
					}
				} else {
					// Any source other than request or session aborts with code 7001.
					logger.error("MW7001: Invalid source type " + source + 
							" for param "+ param +" while preparing request for scraping service.");
					throw new ConnectorException("scraperConnector","7001","Invalid source to the param.");
				}
			}
		}

		// When preprocessing returns false, the scraper is not invoked and the result is returned
		// without caching.
		if (PreProcessUtils.execute(config, inputs, request, result)){
			
			Object[] invokeArgs = new Object[3];
			invokeArgs[0]=config;
			invokeArgs[1]=inputs;
			// The service may write its own execution time under "serviceExecTime". The empty
			// initial value means none was reported.
			HashMap<String,String> serviceTime=new HashMap<String,String>();
			serviceTime.put("serviceExecTime", "");
			invokeArgs[2]=serviceTime;
			
			Object invokeResult;
			try{
				long startTime=System.currentTimeMillis();
				invokeResult=new ScrapperJavaService().invoke(methodNameStr, invokeArgs);
				long endTime=System.currentTimeMillis();
				long totalTime=endTime-startTime;
				
				String serviceExecTime=((HashMap<String,String>)invokeArgs[2]).get("serviceExecTime");
				// isBlank is checked because isNumeric accepts an empty string. Only plain digits
				// replace the measured time: wall time 1200 ms with "950" reported gives 950,
				// while "-5" or "1.5" keep 1200.
				if(!StringUtils.isBlank(serviceExecTime)&& (StringUtils.isNumeric(serviceExecTime))){
					totalTime=Long.parseLong(serviceExecTime);
				}
				if(isDebug)	logger.debug("Execution Times :" + "Total=" + (endTime-startTime) 
						+ ",Service=" + totalTime);
				MiddlewareUtils.updateServiceTimeToRequest(request, totalTime, service.getId());
				// The raw reported string is logged, even when it is empty.
				LogService.logService(request, "com.solvavo.middleware.connectors.ScraperConnector", serviceExecTime);
				
			}catch(Exception e){
				// Failures from the invocation and from the timing and logging steps all end up
				// here as code 8010. The original exception is not attached to the thrown
				// ConnectorException.
				String errmsg = "MW8010: operation cannot be invoked " + className + " and method "+ methodNameStr;
				MiddlewareUtils.maskTrace(errmsg, e);
				throw new ConnectorException("Scraper Connector" , "8010", 
						"Error occurred while invoking Scraper Service.");
			}
			
			try{
				// A non-Result return gives code 8011. A null return passes the cast, skips
				// post-processing and caching, and null is returned.
				result = (Result) invokeResult;
			}catch(ClassCastException e){
				String errmsg = "Invalid Result object returned on method invocation : "
						+className+"/"+methodNameStr;
				logger.error(errmsg, e);
				throw new ConnectorException("Scraper Connector" , "8011", 
						"Invalid Result object returned on invoking Scraper Service.");
			}

			if(result!=null){
				result = PostProcessUtils.execute(config, result, request);
				
				// A missing or empty duration passes -1 to the cache. A non-numeric value throws
				// NumberFormatException.
				int cacheDuration = (service.getCacheduration() == null || service.getCacheduration().length() == 0) ? -1 : Integer.parseInt( service.getCacheduration());
                
                if(cachable && resultCache != null) {
                    // The cached entry is the post-processed Result, so later hits return it
                    // without running post-processing again.
                    resultCache.insertIntoCache(app_id+"-"+service_id, result, cacheDuration);
                }	
			}
		}
		return result;
	}	
	
}
