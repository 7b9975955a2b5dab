/*
 * Shared string keys and a few fixed values used across the middleware for request parameters,
 * headers, session and request attributes, fields of the logging context and metrics entries, plus
 * an enum of HTTP methods. Implementing classes or static imports give code direct access to them;
 * MWNDCBuilder uses many as both lookup keys and labels in the log context, and the do-not-log
 * list is checked against these same strings.
 */
package com.solvavo.middleware.common;

public interface MWConstants {
	
	public static final String MW_HOME_PROP_NAME="middleware.home";
	public static final String EXPIRE_SESSION="expire.session";
	public static final String CACHE_CONFIG="cache.config";
	public static final String NODE_NUMBER="node.no";
	public static final String CACHE_ID="cacheid";
	public static final String APP_SMS_HEADER_CONFIG="APP_SMS_HEADER";

	
    /**
     * Fields of an interface are implicitly public, static and final, so these shorter
     * declarations are as visible as the public ones above.
     */
    final static String ERROR_CODE = "ecode";
    
    //This is the request parameter set for the date and time sent by client.
    final static String DATE_TIME = "date_time";
    
    //This is the request parameter set for the channel through which mw is accessed
    final static String CHANNEL = "channel";
    
    /**
     * Same name as the servlet context parameter that AppContextListener reads for its messages.
     */
    final static String APP_ID = "appID";
    
    
    /**
     * Standard proxy header name; its value can hold a comma-separated chain of addresses.
     */
    final static String CARRIER_IP="X-Forwarded-For";
    
    final static String METRICS_CLASS_NAME = "className";
    final static String MIDDLEWARE_TIME_IN_MILLIS = "middlewareTimeInMillis";
    final static String SERVICE_TIME_IN_MILLIS = "serviceTimeInMillis";
    
    //The table name associated with logging the Sevice Time
    final static String SERVICE_TIMES_TABLE = "serviceTimesTable";
    /**
     * Unique ID for the request, for logging purposes
     */
    final static String REQUEST_ID = "requestID";
    
    final static String METHOD_NAME = "methodName";
    final static String KONY_SERVICE_EXEC_TIME = "serviceExecTime";
    final static String TIME_TAKEN_IN_MILLIS = "timeTakenInMillis";
    
    final static String CHUNKED_RESULTS_IN_JSON = "chunkedresults_json";
    
    final static String RESULTS = "results";
    final static String FORM_ID = "form_id";
    final static String PROCESSED_RESULTS = "processedresults";
    /**
     * Read both as a request parameter and as a session attribute; the log context labels its
     * value COUNTRY rather than this key.
     */
    final static String COUNTRY= "mwcn";
    final static String IS_COOKIE_SUPPORTED="isCookieSupported";
    

    //SMS domain
    final static String SMS_MESSAGE_REQUEST = "smsinput";
    final static String SMS_MESSAGE_RESPONSE = "smsoutput";
    final static String SMS_MESSAGE_ERROR = "smserror";
    final static String PROCESSED_SMS_MESSAGE = "processedsms";
    /**
     * Used as a request attribute name for the session id and as the session id's label in the log
     * context.
     */
    final static String SESSION_ID = "SESSIONID";
    
    
    final static String WAP_CHANNEL = "wap";
    /**
     * MemCacheDCFilter compares the channel parameter with this value to choose rich-client
     * logging over thin-client logging.
     */
    final static String RC_CHANNEL = "rc";
    final static String RC_AD_CHANNEL = "rc-ad";
    final static String WAP_AD_CHANNEL = "wap-ad";
    final static String AD_PUBLISHER_ID = "pubid";
    final static String AD_PUBLISHER_SRC = "pubsrc";
    /**
     * Name of the filter init parameter that MemCacheDCFilter reads to load a custom NDCBuilder
     * class.
     */
    final static String NDCBUILDER_CLASS_NAME = "NDCBuilderClassName";
	
    final static String SMS_CHANNEL = "sms";
    final static String LOCALE="locale";
    
    //Session Count
    final static String SESSION_COUNT_FLAG="sessionCountFlag";
    
    final static String WEBSERVICE_CONNECTOR_TYPE = "soapserviceConnector";
    
    final static String RC_FALLBACK_IDENTIFIER = "konyrc";
    
    final static String TC_FALLBACK_IDENTIFIER = "konyua";
 
    /**
     * Header read for the user agent; the log context labels its value with USER_AGENT_NDC_CODE,
     * not with this name.
     */
    final static String USER_AGENT_HEADER = "user-agent";
    final static String KONY_STANDARD_DEVICE_ID = "konydeviceid";
    final static String DEVICE_ID = "deviceID";
    final static int DEFAULT_DEVICE_ID = 1;
    final static String DEVICE_WIDTH = "deviceWidth";
    final static String DEVICE_HEIGHT = "deviceHeight";   
    /**
     * Read as a request parameter and used unchanged as its label in the log context.
     */
    final static String RICH_CLIENT_IDENTIFIER = "rcid";
    
    /**
     * typeDef defines the type of the Log entry.
     */
    static final String METRICS_TYPE_DEF = "typeDef";
        
    /**
     * Indicates Connectors in the Log entry. 
     */
    static final String METRICS_TYPE_CONNECTOR = "CONNECTOR";
    
    /**
     * Indicates Processors in the Log entry.
     */
    static final String METRICS_TYPE_PROCESSOR = "PROCESSOR";

    /**
     * Indicates Servlet in the Log entry.
     */
    static final String METRICS_TYPE_SERVLET="SERVLET";
    
    static final String METRICS_REQUEST_ORDINAL = "requestOrdinal";
    
    static final String USER_AGENT="useragent";
    
    static final String SMS_MSG_HEADER="smsmessageheader";
    
	/**
	 * Short label written before the user agent value in the log context, and the key checked in
	 * the do-not-log list for it.
	 */
	final static String USER_AGENT_NDC_CODE = "UA";
	final static String TIMESTAMP_NDC_CODE="TS";
	/**
	 * REFERER is the do-not-log key and the log label, while REFERER_HEADER is the header name
	 * that is read; both hold the same text.
	 */
	final static String REFERER = "referer";
	final static String REFERER_HEADER = "referer";
	final static String UNKNOWN = "UNKNOWN";
	final static String LOGGING_INIT_HANDLER_CLASS_NAME="LoggingInitHandlerClassName";
	final static String DATASET_ID = "datasetID";
	final static String DOCKET_ID = "did";
	final static String PAGE_ID = "pageID";
	final static String SERVICE_ID = "serviceID";
	/**
	 * An enum nested in an interface is implicitly public and static.
	 */
	enum HTTP_METHODS {GET, POST, PUT, DELETE}
	static final String HTTP_METHOD = "http.method";
	static final String INDICATOR = "indicator";
	static final String PREV_INDICATOR = "prev";
	static final String PREFERRED_ML = "preferredml";
	final static String HTTPS_PORT_NUM = "sechtno";

	static final String DATASET_CONTEXTS = "datasetcontexts";
	static final String REQUEST_SOURCE = "request";
	
	static final String RESPONSE_ENCODING="responseEncoding";
	/**
	 * Label for the client address, which MWNDCBuilder writes as the last field of the log
	 * context.
	 */
	final static String REMOTE_ADDRESS = "REMOTEADDRESS";
}
