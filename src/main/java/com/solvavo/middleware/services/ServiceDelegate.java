/*
 * Runs a registered service through a connector chosen by the service's type, then stores and
 * post-processes the result. execute reads appID and serviceID from request parameters, finds the
 * service through lookupService and passes it to invokeService. invokeService creates a connector
 * once per service type, from a class name in the processor configuration, caches it and runs it.
 * The result is stored as the results request attribute, and the session is maintained: logout
 * invalidation, cache rebuild after a session change, and cacheid echoing for clients without
 * cookies. Output params mapped to a session target are copied into the session and removed from
 * the result.
 */
package com.solvavo.middleware.services;

import com.solvavo.middleware.common.BaseSessionManager;
import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.solvavo.middleware.connectors.Connector;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.convertions.ResultToJSON;
import com.solvavo.middleware.dataobject.Param;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.exceptions.ConnectorInitializationException;
import com.solvavo.middleware.exceptions.ProcessorException;
import com.solvavo.middleware.exceptions.ProcessorInitializationException;
import com.solvavo.middleware.jmx.mbeans.ActiveServiceCount;
import com.solvavo.middleware.processor.Attribute;
import com.solvavo.middleware.processor.Configuration;
import com.solvavo.middleware.processor.Processor;
import com.solvavo.middleware.registry.AppRegistryException;
import com.solvavo.middleware.registry.IKonyAppRegistryRead;
import com.solvavo.middleware.registry.vo.Application;
import com.solvavo.middleware.registry.vo.Service;
import com.solvavo.middleware.session.Session;
import com.solvavo.middleware.utilities.MiddlewareUtils;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * ServiceDelegate looks up the service and executes the service using 
 * the Connector configured for its service type.
 * 
 * 
 */
public class ServiceDelegate implements Processor {

    private static final Logger logger = Logger.getLogger(ServiceDelegate.class);
    /**
     * Read once when the class loads, so a later change to the log level does not change which
     * debug messages this class writes.
     */
    private static final boolean isDebug = logger.isDebugEnabled();
    
    //Cache the connectors here
    private HashMap<String, Connector> connectors_ = new HashMap<String, Connector>();
    
    /**
     * Only the first initConfig call stores the processor name and configuration; later calls are
     * ignored.
     */
    private boolean initialized_ = false;
    private String processorName_ = null;
    /**
     * Maps each service type name to a connector class name; read in invokeService the first time
     * a type is seen.
     */
    private Configuration config_ = null;
    
    //Take all the inputs for the connector and invoke the connector
    public Result execute(Service service, DataControllerRequest request, DataControllerResponse response) throws ProcessorException {
    	
    	//Invoke the service
    	invokeService(service, request, response);
    	
    	//Return the result
    	return (Result) request.getAttribute("results");
    	
    }
    
    // Lookup service and declare a variable.
    // get the appID and serviceID from DataControllerRequest.
    // Execute the service - Call invokeService

    @Override
    public void execute(DataControllerRequest request, 
            DataControllerResponse response) throws ProcessorException {
        
        if(isDebug)logger.debug("\n Processor Name : "+processorName_+"\n");
        
        // Both identifiers come from plain request parameters and go unchanged into the registry
        // lookup.
        String serviceID = request.getParameter("serviceID");
        String appID = request.getParameter("appID");
        
        if(isDebug)logger.debug("Service ID : "+serviceID+" App ID : "+appID);
        
        //Look-up for service details in App Registry
        Service service = lookupService(appID, serviceID);
        
      //Check for service availability
        if(service == null) {
            logger.error("Error MW10102: appId or serviceId not found");
            throw new ProcessorException(processorName_,"10102","Error: Either appID or serviceID not found");
        }
        
        invokeService(service, request, response);
                
    }
    
    //Initialize the ServiceDelegate Instance
    @Override
    public void initConfig(String processorName,Configuration configuration)
            throws ProcessorInitializationException {
    	if (!initialized_) {
            processorName_ = processorName;
            config_ = configuration;
            initialized_ = true;
        }
    }
    
    /**
     * 
     * @param service
     * @param request
     * @param response
     * @throws ProcessorException
     */
    public void invokeService(Service service, DataControllerRequest request, 
            DataControllerResponse response) throws ProcessorException{
    	
    	// The service type selects the connector, and one connector instance is reused for every
    	// later service of that type handled by this processor.
    	String serviceType = service.getServiceType();
    	Connector connector = null;
    	
        //Check for Connector in cache
        //If not present create them and add them to the cache
        synchronized(connectors_) {
	        // Lookup, creation and caching all run under one lock on the map, so concurrent first
	        // requests for a type create only one connector.
	        connector = connectors_.get(serviceType);
	        if(connector == null) {
	            // Instantiate the connector class.
	        	Attribute attribute = config_.getParameter(serviceType);
	        	// A type missing from the processor configuration fails with 10103 before any
	        	// class is loaded.
	        	if(attribute == null){
	        		logger.error("Error: serviceType configuration "+serviceType+" is missing or wrong");
	        		throw new ProcessorException(processorName_, "10103", 
	        			"Error: serviceType configuration is missing or wrong. Please look at possible serviceTypes");
	        	}
	        	// The configured value must be a fully qualified class name; it is loaded and
	        	// built through its public no-argument constructor.
	        	String connectorClassName = (String)attribute.value_;
	        	try{
	        		Class klass = Class.forName(connectorClassName);
	                connector = (Connector)klass.newInstance();
	        	}catch(ClassNotFoundException e) {
	        	    logger.error("Error MW10104 Error in loading the connector class for service type "+serviceType,e);
	        		throw new ProcessorException(processorName_, "10104", 
	        		"Error in loading the connector class");
	        	}catch(InstantiationException e) {
	        		logger.error("Error MW10105: Error in Instantiating the connector class for service type "+serviceType);
	        		throw new ProcessorException(processorName_, "10105", 
	        		"Error in Instantiating the connector class");
	        	}catch(Exception e){
	        		MiddlewareUtils.maskTrace("Error MW10104: Error in Loading / Instantiating the connector class for service type "+serviceType,e);
	        		throw new ProcessorException(processorName_, "10104",
	        		"Error in Loading / Instantiating the connector class for service type");
	        	}        
	            //Cache the connector
	        	connectors_.put(serviceType, connector);
	        }
        }
        String serviceProcessorName = null;
        ActiveServiceCount activeServiceCount = null;
        // The serviceID parameter, or an empty string when it is absent, labels the active-service
        // counter.
        if(request.getParameter("serviceID") == null)
            serviceProcessorName = "";
        else
            serviceProcessorName = request.getParameter("serviceID");
        Result ret;
        try{
            // Set before every call, because the connector instance is shared by all services of
            // its type.
            connector.setCallingProcessor(this);
            // The counter is created only when the beans are instantiated, and the finally block
            // decrements it only when it exists, so this runs whether the connector succeeds or
            // throws.
            if (MiddlewareValidationListener.isBeansInstantiated())
                activeServiceCount = new ActiveServiceCount(serviceProcessorName);
            ret = connector.execute(service, request, response);
        }catch(ConnectorInitializationException e) {
            MiddlewareUtils.maskTrace(e.getMessage(), e);
            throw new ProcessorException(processorName_, e.getErrorCode(), e.getMessage());
        }catch(ConnectorException e) {
            MiddlewareUtils.maskTrace(e.getMessage(), e);
            throw new ProcessorException(processorName_, e.getErrorCode(), e.getMessage());
        } finally {
            if (MiddlewareValidationListener.isBeansInstantiated() && activeServiceCount != null)
                activeServiceCount.DecrementServiceCount(serviceProcessorName);
        }
        // A null result fails with 10106 before anything is stored, so this method never sets the
        // results attribute to null.
        if(ret == null)
            throw new ProcessorException(processorName_, "10106", 
            		"Results fetched by connector is null");
        //Put connector returned results and make them available throughout the sequence
        request.setAttribute("results", ret);               
        // getSession(false) does not create a session; without one the upkeep below is skipped,
        // but a session-target mapping later fails with 6000.
        Session session = request.getSession(false);
        String serviceID = request.getParameter("serviceID");
        if(session != null) {
        	// On the rc channel, a serviceID of logout or signoff, in any letter case, invalidates
        	// the session instead of running the cache and cookie handling.
        	if("rc".equals(request.getParameter("channel")) && 
        			("logout".equalsIgnoreCase(serviceID) || "signoff".equalsIgnoreCase(serviceID))){
        		if(isDebug)logger.debug("ServiceID: "+serviceID+" invalidating the session");
            	session.invalidate();
            	if(isDebug)logger.debug("Successfuully invalidating the session");
        	}else{
	        	// The SESSIONID attribute of the original HTTP request is compared with the
	        	// current session id. A difference means the session was re-created, so the cache
	        	// is rebuilt and SESSIONID updated; rebuild errors are only logged and do not fail
	        	// the call.
	        	HttpServletRequest httpReq = (HttpServletRequest) request.getOriginalRequest();
	    		String originalSessionID = null;
	    		if(httpReq != null){
	    			originalSessionID = (String)httpReq.getAttribute("SESSIONID");
	    		}
		    	if(originalSessionID != null && !session.getId().equals(originalSessionID)){
		    		if(isDebug)logger.debug("Session has been re-created, regenerating the cache-id");
		    		try{	
					BaseSessionManager.getInstance().recreateCache(httpReq);
					httpReq.setAttribute("SESSIONID", session.getId());
		    		}catch(Exception e){
		    			logger.error("Error while re-creating the cache.");
		    		}
		    	}
		    	if(httpReq != null){
		    	Object cacheId = httpReq.getAttribute("cacheid");
		    	if(isDebug) logger.debug("Cache ID Provided by the invoking client is " + (String)cacheId);
		    	// isCookieSupported counts as false when the attribute is absent, and then a
		    	// non-null cacheid attribute is added to the result as a string param.
		    	boolean isCookieSupported = httpReq.getAttribute("isCookieSupported") != null ? ((Boolean)httpReq.getAttribute("isCookieSupported")).booleanValue() : false;				
		    	if(!isCookieSupported && cacheId != null){
		    		ret.setParam(new Param("cacheid", (String) cacheId, "string"));
		    	}
		    	}
        	}
        }
        	ArrayList<com.solvavo.middleware.dataobject.Param> param_list = ret
			.getParamList();
        	//Get the service output mappings
        	ArrayList<com.solvavo.middleware.registry.vo.Param> mapping_list = service
			.getServiceOutput().getParams();
        	ArrayList<Param> sessionParams = new ArrayList<Param>();
	/*
	 * Iterate over the service output mappings and put the parameters
	 * fetched by connector in session if their target is session.
	 */
        for (int j = 0; j < mapping_list.size(); j++) {
                String source ;
        		com.solvavo.middleware.registry.vo.Param mappingParam = mapping_list
			        .get(j);
		        source = mappingParam.getName();
		        String target = mappingParam.getTarget();
		        Param resultParam;
                if ("session".equals(target)) {
                        // Checked per session mapping, so a missing session fails with 6000 even
                        // though the result is already stored in the request; the error carries
                        // the service type in place of the processor name.
                        if (session == null) {
                                logger.error("Error MW6000: Session deosn't exist where as source is mentioned as session for the param "+target);
                                throw new ProcessorException(service.getServiceType(),"6000","Session deosnt exist where as source is mentioned as session.");
                        }
                        for (int k = 0; k < param_list.size(); k++) {
                                resultParam = param_list.get(k);
                                if (source.equals(resultParam.getName())) {
                                    if(isDebug) {
                                        // Values whose names are in the listener's key list are
                                        // masked in debug output.
                                        if (MiddlewareValidationListener.getKeyList().contains(resultParam.getName()))
                                            logger.debug("Setting the session attribute : "+resultParam.getName()+" value: "+MiddlewareUtils.maskString(resultParam.getValue()));
                                        else
                                            logger.debug("Setting the session attribute : "+resultParam.getName()+" value: "+resultParam.getValue());
                                    }
                                    session.setAttribute(
                                                    resultParam.getName(),
                                                    resultParam.getValue());
                                    sessionParams.add(resultParam);
                                }
                        }
                }
        }
           
     // Removing the parameters from response which are already set in the session. 
       if(!sessionParams.isEmpty()){
    	   if(isDebug)logger.debug(" Removing the parameters which are part of the session from the result object and retaining them in session.");
    	   for(int i=0;i<sessionParams.size();i++){
    		   ret.removeParam(sessionParams.get(i));
    	   }
       }
       
       if(isDebug){
    	   logger.debug("Returning the Scrapper Service Results");
    	   // A failure converting the result to JSON for debug output is only logged and never
    	   // affects the call.
    	   try{
    		   logger.debug(" OutputString "+ResultToJSON.debugConvert(ret));
    	   }catch(Exception e){
    		   logger.debug(" Error in Result Object Conversion to Json : ",e);
    	   }
       }
    }
    
    /**
     * 
     * @param appID
     * @param serviceID
     * @return
     * @throws ProcessorException
     */
    public Service lookupService(String appID, String serviceID) 
    throws ProcessorException{
        
        //Get the application details from the registry
        IKonyAppRegistryRead reg = IKonyAppRegistryRead.InstanceManager.getInstance();
        Application application = null;
        // Registry errors are masked and leave application null, so they surface as the same 10101
        // error as an unknown appID.
        try {
            application = reg.getApplication(appID);
        }catch(AppRegistryException arE) {
            MiddlewareUtils.maskTrace("Cannot Access Registry", arE);
        }
        if(application == null) {
            logger.error("Error MW10101: Application doesnt exist with this appid"+appID);
            throw  new ProcessorException(processorName_,"10101", "Application doesnt exist.");
        }
        //Iterate over services and get the service details
        Service service = null;
        ArrayList<Service> services = application.getServices().getService();
        // Linear search by exact, case-sensitive id: the first matching service is returned, and
        // no match throws 10102.
        for(int index = 0; index < services.size(); index++) {
            service = services.get(index);
            if(service.getId().equals(serviceID))
                return service;
        }
        logger.error("Error MW10102: Service doesn't exist with serviceId "+serviceID);
        throw new ProcessorException(processorName_,"10102", "Service doesnt exist.");
    }
    
}
