/*
 * Runs a configured Java service for one request. execute builds two maps: serviceConfigMap from
 * the service's static config params plus request and session data, and inputMap from each
 * declared input param, read from the request or the session. It then runs PreProcessUtils,
 * invokes the named method on a JavaService from a class-wide map or JavaServiceFactory, and
 * records the time taken. The result passes through PostProcessUtils and, for cachable services,
 * goes into ResultCache under a key made of appID and service id. A cache hit returns before any
 * lookup or invocation.
 */
package com.solvavo.middleware.connectors;

import com.solvavo.middleware.common.EncryptDecryptText;
import com.solvavo.middleware.common.JavaService;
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

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * <p>This class is the connector to interact with java services. 
 * Checks the configured methods and corresponding java service parameters.
 * Responsible for invoking java services.</p>
 */

public class JavaConnector implements Connector {

    /**
     * Instance of logger.
     */
    private static final Logger logger = Logger.getLogger(JavaConnector.class);
    
    /**
     * Map to keep the instances of JavaService objects.
     */
    private static HashMap<String, JavaService> serviceMap = new HashMap<String, JavaService>();
    
    
    /**
     * Is debug boolean
     */
    private static final boolean isDebug = logger.isDebugEnabled();
    /**
     * The lock is this connector instance, while serviceMap is static and shared by every
     * instance.
     */
    private synchronized JavaService getService(String className) throws Exception {
        
        // A hit returns the stored instance; a miss asks the factory, and getServicefromFactory
        // stores only a non-null result, so a class that is not found is looked up again on each
        // call.
        if(serviceMap.containsKey(className)) {
            return serviceMap.get(className);
        }else{
            return getServicefromFactory(className);
        }
        
    }
    
    /**
     * Called only from getService, under its lock.
     */
    private JavaService getServicefromFactory(String className) throws Exception {
        JavaService service=null;
        service=JavaServiceFactory.getInstance().getService(className);
        if(service!=null){
            serviceMap.put(className, service);
        }else{
            logger.error(className+": Class Not Found in library PATH");
        }
        return service;
    }

    @Override
    public Result execute(Service service, DataControllerRequest dcRequest, DataControllerResponse dcResponse) throws ConnectorInitializationException, ConnectorException  {
        if(isDebug){
            logger.debug("Execute Service Called");
        }
        
        //Map to store all the static configuration parameters.
        HashMap serviceConfigMap = new HashMap();
        
        //Map that stores all the variable configuration parameters. 
        HashMap<String, Object> inputMap = new HashMap<String, Object>();
        
        JavaService javaService = null;
        
        // Returned unchanged when preprocessing stops execution, unless PreProcessUtils fills it
        // in.
        Result result = new Result();
        
        Result serviceResult = null;
        
//        These three are used to cache the result.
        boolean cachable;
        ResultCache resultCacheObj = null;
        Object object = null;
        
        // Missing or empty means true; otherwise Boolean.parseBoolean, so "TRUE" gives true and
        // "yes" gives false.
        boolean passwordEncrypted = service.getPasswordEncrypted() != null && service.getPasswordEncrypted().length() != 0 ? Boolean.parseBoolean(service.getPasswordEncrypted()) : true;

        
        String decryptedPassphrase;
        //Adding all the configuration parameters into map.
        for(ConfigParam configParam : service.getServiceConfig().getServiceConfig()) {
            // Exact, case-sensitive names; any other name, such as "Password", is stored as
            // written.
            if(configParam.getName().equals("pwd") || configParam.getName().equals("proxypwd") || configParam.getName().equals("password") || configParam.getName().equals("proxypassword")) {
                if(passwordEncrypted) {
                    decryptedPassphrase = EncryptDecryptText.decryptText(configParam.getValue());
                    serviceConfigMap.put(configParam.getName(), decryptedPassphrase);
                }else{
                    serviceConfigMap.put(configParam.getName(), configParam.getValue());
                }
            }else{
                serviceConfigMap.put(configParam.getName(), configParam.getValue());
            }
        }
        
        // Cache key is appId + "-" + serviceId, for example "app1-svc7"; a missing appID parameter
        // gives "null-svc7".
        String appId = dcRequest.getParameter("appID");
        String serviceId = service.getId();
        cachable = service.isCachable();
        
        if(cachable) {
            resultCacheObj = ResultCacheImpl.getInstance();
            
            if(resultCacheObj != null) {
                object = resultCacheObj.retrieveFromCache(appId + "-" + serviceId);
                // A miss leaves result null, so it is replaced below with a new Result for the
                // rest of the method.
                result = (Result)object;
                
                if (result != null) {
                    return result;
                }
                result = new Result();
            }
        }
      
      String serviceMethodName = ((String)serviceConfigMap.get("methodName"));
      String javaClassName = ((String)serviceConfigMap.get("className"));
      
      if(isDebug){
          logger.debug("class name : " + javaClassName + " method name : " + serviceMethodName);
      }
      try {
          // Any exception from the lookup is logged and turned into error 8018, the same code as a
          // null service.
          javaService = getService(javaClassName);
      } catch (Exception e) {
    	  MiddlewareUtils.maskTrace(e.getMessage(), e);    	 
          throw new ConnectorException("Java Connector", "8018", "Unable to instantiate Object for the given Java service.");

      }
      
      if(javaService == null) {
          logger.error("Unable to create object for classname:"+javaClassName);
          throw new ConnectorException("Java Connector", "8018", "Unable to instantiate Object for the given Java service.");
      }
      
      // A missing session is only logged here; it becomes fatal later only if an input param has
      // source "session".
      Session session = dcRequest.getSession(false);
      if (session == null) {
          logger.error("Very rare scenario. Did not find an exisitng session when in scrapping connector.");
      }
      
      // Used only for non-sms channels, where its requestID attribute and user-agent header are
      // read.
      HttpServletRequest originalRequest = (HttpServletRequest)dcRequest.getOriginalRequest();

      if(isDebug){
          logger.debug("APP_ID "  + dcRequest.getParameter("appID"));
          logger.debug("SERVICE_ID "  + dcRequest.getParameter("serviceID"));

          if(session != null){
              if("sms".equals(dcRequest.getParameter("channel")))
              {
                  logger.debug("REQUEST_ID "  + dcRequest.getAttribute("requestID"));
                  logger.debug("SESSION_ID "  + session.getId());
              }
              else
              {
                  logger.debug("REQUEST_ID "  + originalRequest.getAttribute("requestID"));
                  logger.debug("SESSION_ID "  + session.getId());
                  logger.debug("DEVICE_ID "  + session.getAttribute("deviceID"));
                  logger.debug("DEVICE_WIDTH "  + session.getAttribute("deviceWidth"));
                  logger.debug("DEVICE_HEIGHT "  + session.getAttribute("deviceHeight"));
                  if(originalRequest.getHeader("user-agent") != null){
                      logger.debug("USER_AGENT "  +  originalRequest.getHeader("user-agent"));
                  }else {
                      logger.debug("USER_AGENT is null");
                  }
              }
          }
          logger.debug("CHANNEL "  + dcRequest.getParameter("channel"));
      }

      // Put after the config params, so these keys replace any config param with the same name,
      // such as appID, requestID or channel.
      serviceConfigMap.put("appID", dcRequest.getParameter("appID"));
      serviceConfigMap.put("serviceID", dcRequest.getParameter("serviceID"));

      // The sms channel takes requestID from the controller request; other channels take it from
      // the servlet request and add session device data.
      if("sms".equals(dcRequest.getParameter("channel")))
      {
          serviceConfigMap.put("requestID", dcRequest.getAttribute("requestID"));
          if(session!=null) serviceConfigMap.put("SESSIONID", session.getId());
      } else {
          serviceConfigMap.put("requestID", originalRequest.getAttribute("requestID"));
          if(session != null){
              serviceConfigMap.put("SESSIONID", session.getId());
              // deviceID must be held as an Integer and deviceWidth and deviceHeight as Strings,
              // or the casts throw.
              Integer deviceID = (Integer)session.getAttribute("deviceID");
              if(deviceID != null){
                  serviceConfigMap.put("deviceID", session.getAttribute("deviceID"));
              }
              String deviceWidth = (String)session.getAttribute("deviceWidth");
              if(deviceWidth != null){
                  serviceConfigMap.put("deviceWidth", deviceWidth);
              }
              String deviceHeight = (String)session.getAttribute("deviceHeight");
              if(deviceHeight != null){
                  serviceConfigMap.put("deviceHeight", deviceHeight);
              }
              String useragent = originalRequest.getHeader("user-agent");
              if(useragent != null){
                  serviceConfigMap.put("useragent", useragent);
              }
          }
      }
      
      serviceConfigMap.put("channel", dcRequest.getParameter("channel"));
      
      ArrayList<Param> paramValues = service.getServiceInput().getParams();
      
      //Looping the variable config parameters and collecting their values.
      if(paramValues != null) {
          int paramSize = paramValues.size();
          Param param;
          Object paramValue = null;
          String paramSource, paramName;
          
          if(isDebug){
              logger.debug("Param Size : " + paramSize);
          }
          for(int paramIndex = 0; paramIndex < paramSize; paramIndex++) {
              param = paramValues.get(paramIndex);
              
              paramSource = param.getSource();
              paramName = param.getName();
              if(isDebug){
                  logger.debug("Param Source : "  + paramSource + " Name: " + paramName);
              }
                             
              // Source rules: null, blank or "request" reads a request parameter, "session" reads
              // a session attribute, and any other value, compared case-sensitively, raises error
              // 7001.
              if (paramSource == null || paramSource.trim().length() == 0 || "request".equals(paramSource)) {
                  paramValue = dcRequest.getParameter(paramName);
                  if(isDebug){
                	  // Names in MiddlewareValidationListener's key list are logged masked.
                	  if(MiddlewareValidationListener.getKeyList().contains(paramName)){
                		   logger.debug("Param Value : " + MiddlewareUtils.maskString((String) paramValue));
                	  }
                	  else {
                		   logger.debug("Param Value : " + paramValue);
                	  }                    
                  }
              } else if("session".equals(paramSource)) {
                  if (session == null) {
                      logger.error("Error Code: MW6000: Session expired or doesnt exist where as source is mentioned as session for the param - " + paramName);
                      // No session while a param needs one stops the request with error 6000.
                      throw new ConnectorException(service.getServiceType(), "6000", "Session expired or doesnt exist where as source is mentioned as session.");
                  }
                  paramValue = session.getAttribute(paramName); 
                  if(isDebug){
                      if(MiddlewareValidationListener.getKeyList().contains(paramName) && session.getAttribute(paramName) instanceof String){
                          logger.debug("Param Value : " + MiddlewareUtils.maskString((String)paramValue) );
                      }
                      else
                          logger.debug("Param Value : " + paramValue);
                  }
              } else{
                  logger.error("MW7001: Invalid source type " + paramSource + " for param " + param + " while preparing request for scraping service.");
                  throw new ConnectorException("javaConnector", "7001", "Invalid source to the param.");
              }
              // Null values are stored too, and a repeated param name keeps the value read last.
              inputMap.put(paramName, paramValue);
          }
      }
      
      // PreProcessUtils receives both maps and result; false skips invocation and returns result
      // without caching it.
      boolean continueExecution = PreProcessUtils.execute(serviceConfigMap, inputMap, dcRequest, result);
      
      if (continueExecution)
      {    
          long serviceTime = 0;
          long startTime = 0;
          long endTime= 0;
          // The service gets these three maps in a fixed order: config, inputs, then the map for
          // infrastructure timings.
          Object[] paramArray = new Object[3];
          paramArray[0] = serviceConfigMap; 
          paramArray[1] = inputMap;
          
          // Add infra related execution times to this map.
          HashMap<String, Object> infraExecTimes = new HashMap<String, Object>();
          // Seeded empty, so the service may overwrite it with its own timing.
          infraExecTimes.put("serviceExecTime", "");
          
          paramArray[2] = infraExecTimes;
          
          Object invokeResult;
          try {
        	  
        	  
        	  startTime = System.currentTimeMillis();
        	  
              invokeResult = javaService.invoke(serviceMethodName, paramArray);
              
              endTime = System.currentTimeMillis();
              
              serviceTime = endTime - startTime;
              
              /*
               * A service may report its own execution time in this map; when numeric,
               * it replaces the total time measured here.
               */
              String infraServiceExecTimeStr = (String) infraExecTimes.get("serviceExecTime");
              // commons-lang isNumeric is true for an empty string, hence the blank check first;
              // with 250 ms measured and "180" reported, 180 is kept, while "12.5" fails isNumeric
              // and 250 stays.
              if( !StringUtils.isBlank(infraServiceExecTimeStr) && StringUtils.isNumeric(infraServiceExecTimeStr) ){
            	  
            	  serviceTime = Long.parseLong(infraServiceExecTimeStr);
              }
              
              if( isDebug ) {
            	  logger.debug("Execution Times :Total="+ ( endTime-startTime) + ",Service="+serviceTime);
              }
              

              // The chosen time is recorded against the service id and logged before the result is
              // checked.
              MiddlewareUtils.updateServiceTimeToRequest(dcRequest, serviceTime, service.getId());
              LogService.logService(dcRequest, "com.solvavo.middleware.connectors.JavaConnector", "" + serviceTime);
              
          } catch (Exception e) {
        	  // Exceptions from invoke, timing or logging all end as error 8004; the cause is only
        	  // logged, not attached.
        	  MiddlewareUtils.maskTrace("operation cannot be invoked " + javaClassName + " and method " + serviceMethodName, e);
              throw new ConnectorException("Java Connector", "8004", "Error occurred while invoking Java Service.");
          }
          
          try {
              // A null return passes the cast and reaches the check below.
              serviceResult = (Result) invokeResult;
          } catch (ClassCastException e) {
      		logger.error("Invalid Result object returned on method invocation : " + javaClassName +"/"+serviceMethodName, e);

             throw new ConnectorException("Java Connector", "8008", "Invalid Result object returned on invoking Java Service.");
          }
          
          // A null result is returned as is, without post-processing or caching.
          if(serviceResult != null) {   
        	  serviceResult = PostProcessUtils.execute(serviceConfigMap, serviceResult, dcRequest);
              int cacheDuration;
              
              if(service.getCacheduration() != null && service.getCacheduration().length() != 0) {
                  // Must parse as an int; an empty or missing value gives -1, which is passed to
                  // the cache unchanged.
                  cacheDuration = Integer.parseInt(service.getCacheduration());
              } else {
                  cacheDuration = -1;
              }
              
              if(cachable && resultCacheObj != null) {
                      // The post-processed result is cached, so later hits skip the service and
                      // the post-processing.
                      resultCacheObj.insertIntoCache(appId + "-" + serviceId, serviceResult, cacheDuration);
              }
          }
          return serviceResult;
      }  
      return result;
  }
    
    @Override
    public void setCallingProcessor(Processor callingProcessor) {
        // The calling processor is ignored; this connector keeps no reference to it.
        return;
    }

}
