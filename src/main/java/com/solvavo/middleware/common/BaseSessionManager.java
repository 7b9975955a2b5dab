package com.solvavo.middleware.common;

import com.solvavo.middleware.cache.CacheInterface;
import com.solvavo.middleware.utilities.MiddlewareUtils;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Common class which is responsible for cache api management which 
 * recreates new cache ids or populates the session from cache as per 
 * the requests from the clients.  
 */
public abstract class BaseSessionManager {	

    private static final Logger logger =Logger.getLogger(BaseSessionManager.class);    
    /**
     * Seconds, so 10*60 = 600, or ten minutes. It is passed as the expiry to store.
     */
    protected static int SESSION_EXIRY_SEC = 10*60;
    private static final boolean isDebug = logger.isDebugEnabled();
    private static final String JAVA_ENVN_VAR = "java:comp/env";
    private static final String SESSION_ISNEW = "session.isnew";
    private static final String NIL = "nil";
    private static final String TRUE = "true";
    private static final String FALSE = "false";
    protected static String nodeNum = "";
    protected static Integer https_port = 0;
    protected static BaseSessionManager sessionManager = null;
    protected CacheInterface cacheWrapper=null;
    
    static {
		if( nodeNum==null || nodeNum.trim().length() == 0){
			try{
				Context jndiContext = MiddlewareValidationListener.getInitialContext();
				Context envContext = (Context)jndiContext.lookup(JAVA_ENVN_VAR);
				nodeNum = (String)envContext.lookup("node.no");				
			} catch (NamingException ne){
				logger.error("Unable to find jndi entry  for node.no", ne);				
			}
		}		
		
		if( https_port==0 ) {
			try{
				Context jndiContext = MiddlewareValidationListener.getInitialContext();
				Context envContext = (Context)jndiContext.lookup(JAVA_ENVN_VAR);
				https_port = (Integer)envContext.lookup("sechtno");				
			} catch (NamingException ne){
				logger.error("Unable to find jndi entry  for https_port", ne);				
			}
		}		
	}
    
    public static Integer getHttpsPortNumber(){
		if( isDebug ) logger.debug("Https Port Value : " + https_port);		
		return https_port;
	}
    
    public static BaseSessionManager getInstance(){
		// Returns null, with an error logged, until a subclass sets sessionManager.
		if( sessionManager == null ) {
	    	logger.error("SessionManager has not been instantiated, verify if the filters are properly configured.");	            
		}
		return sessionManager;
	}
    
    public static String getNodeNumber(){
		return nodeNum;
	}   

    /**
     * Destroys the session.
     * @param httpSession
     */
    protected void cleanUpSession(HttpSession httpSession){        
        if(isDebug) logger.debug("Func ENTRY POINT - SessionManager.cleanUpSession()" );

        if (httpSession!=null){
            if(isDebug) logger.debug("Invalidating httpsession.....");
            httpSession.invalidate();
            if(isDebug) logger.debug("httpsession Invalidation completed successfully");
        }        
        if(isDebug) logger.debug("Func EXIT POINT - SessionManager.cleanUpSession()");
    }

    /**
     * 
     * Called from the entry filter.  It checks the request and obtains the cacheid from the request parameters.  
     * populates the session with content in the cache with the given id.  If data does not exist in the cache for the 
     * given id, it creates a new id and sets it in the cookie for the client to present in subsequent requests. 
     * 
     * It also sets values for the following request attributes:
     * <table border=1 cellspacing=1 >
	 * <tr><td>session.isnew  </td><td><ul><li> true, if a new cache id is created
	 * 									</li>
	 * 									<li> false, if data exists in the cache for the
	 * 										given id.
	 * 									</li>
	 * 								</ul>
	 * 								</td>
	 * </tr>
	 * 
	 * <tr><td>expire.session </td><td><ul><li>true, if a cache id was given but no user data exists in cache for it
	 * 									</li>
	 * 									<li>false, if user data exists in cache or no cache id was given
	 * 									</li>
	 * 								</ul>
	 * 								</td>
	 * </tr>
	 * 
	 * <tr><td>cacheid </td><td><ul><li>new cache ID, 
	 * 									</li>
	 * 									<li>existing cacheid,
	 * 									</li>
	 * 								</ul>
	 * 								</td>
	 * </tr>
	 * 
	 * <tr><td>node.no </td><td><ul><li>Node Number, 
	 * 									</li>	 									
	 * 								</ul>
	 * 								</td>
	 * </tr>
	 * 
	 * <tr><td>sechtno </td><td><ul><li>Https port Number, 
	 * 									</li>	 									
	 * 								</ul>
	 * 								</td>
	 * </tr>
	 * 
	 * </table>
	 * 
     * @param req : request wrapper
     * @return boolean : true indicating it can continue with the next filter in the chain 
     */
    public boolean entry(KHttpServletRequestWrapper req){

    	// A client-supplied ID is preferred and the "cacheid" attribute is the fallback. Null,
    	// blank or "nil" counts as absent. The method always returns true.
    	String cacheID = null; 
    	boolean cacheExists = false;        

    	if(isDebug) logger.debug("-------------------------START<SessionManager.entry()>--------------------------------");        
        cacheID = req.getCacheIdFromClient();
        
        if (( cacheID == null) || ( cacheID.trim().length()==0 ) || (NIL.equals(cacheID)) ){
        	
        	cacheID = (String)req.getAttribute("cacheid");
        }	          
        
        if(( cacheID!=null ) && ( cacheID.trim().length() != 0 ) && (!NIL.equals(cacheID)) ) {
        
    	    if(isDebug) logger.debug("CachedID in request parameter: " + cacheID);
            
            // If no data is found for a given ID, a new ID replaces it and expire.session is true
            // to tell the client its old session is gone.
            cacheExists = populateSession(cacheID,req);
            
            if( cacheExists ) {
            	req.setAttribute("cacheid", cacheID);
            	req.setAttribute("expire.session",FALSE);
            	req.setAttribute(SESSION_ISNEW,FALSE);
            	if(isDebug) logger.debug("Data exists in cache for cacheid: "+cacheID);
            } else {
            	recreateCache( req );
        		req.setAttribute("expire.session",TRUE);
            	req.setAttribute(SESSION_ISNEW,TRUE);
                if(isDebug) logger.debug("No data exists. created new Cache ID: "+req.getAttribute("cacheid"));
            }
        } else {
        
        	// When no ID was supplied at all, nothing has expired, so expire.session stays false.
        	recreateCache( req );
        	req.setAttribute(SESSION_ISNEW,TRUE);
        	req.setAttribute("expire.session",FALSE);
        	
            if(isDebug) logger.debug("Created cacheid: "+req.getAttribute("cacheid"));
        }        
        // node.no and sechtno are set on every path.
        req.setAttribute("node.no",nodeNum);
        req.setAttribute("sechtno",https_port);
    	
        if(isDebug) logger.debug("---------------------------END<SessionManager.entry()>--------------------------------");
    	return true;
    }

    /**
     * Called from the exit filter.  stores the contents of the http session in to the cache.
     * 
     * @param req
     * @param resp
     */
    public void exit( KHttpServletRequestWrapper req,KHttpServletResponseWrapper resp ) {
        
    	if(isDebug) logger.debug("-------------------------START<SessionManager.exit()>--------------------------------");
        
        /* 
         * remove the httpsession & store the contents into the cache.       
         */
        HttpSession httpSession = req.getSession(false); 		
        
        // The cookie is added whenever a session exists. Storing and invalidation happen only if
        // the session has attributes, so an empty session stays valid.
        if (httpSession != null){        	
	        resp.addCacheIdCookie();		
	        
			Enumeration attributeNames = httpSession.getAttributeNames();        					
			Object value = null;
			HashMap cacheData = new HashMap();
			while(attributeNames.hasMoreElements())
			{
				String key =(String)attributeNames.nextElement();
				value = httpSession.getAttribute(key);
				cacheData.put(key, value);
	            if(isDebug){ 
	            	// Values whose keys are in the key list are masked in debug output.
	            	if(MiddlewareValidationListener.getKeyList().contains(key)){
	            		logger.debug("populating Hashmap(memcache) with key and value from httpsession - key : "+key + " value: "+MiddlewareUtils.maskString(String.valueOf(value)));
	            	} else {
	            		logger.debug("populating Hashmap(memcache) with key and value from httpsession - key : "+key + " value: "+value);
	            	}
	            }
			}

	        if(cacheData.size() > 0){
	            //store the contents of the http session in to the cache.
	            store2Cache(cacheData, req);
	            //remove the http session 
	            cleanUpSession(httpSession);        		
	        } 
        
        } else { 
            // With no session, the cache entry for this request's ID is deleted.
            String cacheID = (String)req.getAttribute("cacheid");
            if( cacheWrapper != null) cacheWrapper.delete(cacheID) ;
        }
        
        if(isDebug) logger.debug("-------------------------START<SessionManager.exit()>--------------------------------");        
    }

    /**
     * Creates a cache id, concatenation of node number and uuid value.
     * @return
     */
    public String getCacheID(){
        StringBuffer sb = new StringBuffer();
        // For example, node number "2" gives "2" followed by a 36-character UUID, and an empty
        // node number gives a bare UUID. IDs from different nodes stay apart only if their node
        // numbers differ.
        sb.append(getNodeNumber()).append(UUID.randomUUID().toString());        
        return sb.toString();
    }

    /**
     * Retrieves the user data from the cacheID to populate the HTTP session for further processing.
     * @param cacheID
     * @param httpReq
     * @return boolean, true - cache exists for the given cacheID, false - otherwise
     */
    protected boolean populateSession(String cacheID, HttpServletRequest httpReq ){
    	
    	if(isDebug) logger.debug("-------------------------START<SessionManager.populateSession()>--------------------------------");        

    	HashMap cacheData = null;
    	HttpSession session = null;
    	boolean cacheExists = false;

        // If there is no cache wrapper or no data for the ID, this returns false and no session is
        // created. getSession(true) runs only when data exists.
        if( cacheWrapper!=null && (cacheData = (HashMap)cacheWrapper.retrieve(cacheID)) != null){
            if(cacheData.size() > 0){   
            	//get a http session
            	session = httpReq.getSession(true);
            	//get the data from the cache and store in to the http session
            	if( session != null) {
            		Set keys =    cacheData.keySet();
                	Object value = null;
	                for (Object key : keys) {
	                	value = cacheData.get(key);
	                	session.setAttribute((String)key, value);
	                    if(isDebug){
		            		if(MiddlewareValidationListener.getKeyList().contains(key)){
	                    		logger.debug("Populating http session from memcache with key: "+key+" and value: "+MiddlewareUtils.maskString(String.valueOf(value)));
		            		} else {
		            			logger.debug("Populating http session from memcache with key: "+key+" and value: "+value);
		            		}
	                    }
	            	}
	                // Set only after every cached entry has been copied into the session.
	                cacheExists = true;
            	}
            }
        } 

        if(isDebug) logger.debug("---------------------------END<SessionManager.populateSession()>--------------------------------");
        return cacheExists;
    }

    /**
     * Recreates new cacheid.
     * @param requestWrapper
     */
    public void recreateCache( HttpServletRequest requestWrapper ){
    	
    	String oldId = null;
        if(requestWrapper!=null){
            oldId = (String) requestWrapper.getAttribute("cacheid");  
            // The old ID's entry is deleted before the replacement ID is assigned.
            if( oldId != null && cacheWrapper != null)   cacheWrapper.delete(oldId);
            requestWrapper.setAttribute("cacheid", getCacheID());
 
            // The cookie is added only when both the request and its response are the K wrapper
            // types.
            if( requestWrapper instanceof KHttpServletRequestWrapper) {
            	HttpServletResponse resp = ((KHttpServletRequestWrapper)requestWrapper).getResponse();
            	if( resp instanceof KHttpServletResponseWrapper) {
            		((KHttpServletResponseWrapper)resp).addCacheIdCookie();
            	}    	
            }
        }
    }
    
    /**
     * Stores the http session contents into the cache.
     * @param cacheData
     * @param httpReq
     */
   protected void store2Cache(HashMap cacheData, HttpServletRequest httpReq){
	
        if(isDebug) logger.debug("Func ENTRY POINT - SessionManager.store2Cache()");

        //store the data in the cache
        String cacheID = (String)httpReq.getAttribute("cacheid");
        // With no cache wrapper, the store is silently skipped.
        if( cacheWrapper != null) 
        	cacheWrapper.store(cacheID,cacheData,SESSION_EXIRY_SEC);

        if(isDebug) logger.debug("Func EXIT POINT - SessionManager.store2Cache()");
    }
}
