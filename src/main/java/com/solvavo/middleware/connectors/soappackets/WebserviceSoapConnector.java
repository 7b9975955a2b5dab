/*
 * Calls a SOAP web service described by a middleware Service and returns its reply as a Result.
 * execute copies the service's config parameters into a map, decrypting password entries, and
 * returns a cached Result for cachable services. Otherwise it builds the input map, runs
 * pre-processing, resolves the endpoint URL and sends the message. getResponse picks POST when
 * there is a request body and GET when there is not; both accept only status 200 or 500 and append
 * the body to a caller-supplied buffer. URL providers are held in a static map shared by every
 * instance.
 */
package com.solvavo.middleware.connectors.soappackets;

import com.solvavo.middleware.common.EncryptDecryptText;
import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.solvavo.middleware.common.URLProvider;
import com.solvavo.middleware.connectors.Connector;
import com.solvavo.middleware.connectors.ConnectorUtils;
import com.solvavo.middleware.connectors.logservice.LogService;
import com.solvavo.middleware.connectors.postprocessor.PostProcessUtils;
import com.solvavo.middleware.connectors.preprocessor.PreProcessUtils;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.controller.impl.DataControllerResponseImpl;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.ehcache.ResultCache;
import com.solvavo.middleware.ehcache.ResultCacheImpl;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.exceptions.ConnectorInitializationException;
import com.solvavo.middleware.processor.Processor;
import com.solvavo.middleware.registry.vo.ConfigParam;
import com.solvavo.middleware.registry.vo.Service;
import com.solvavo.middleware.utilities.MiddlewareUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.log4j.Logger;

public class WebserviceSoapConnector implements Connector {

	private static final Logger logger = Logger.getLogger(WebserviceSoapConnector.class);
	/**
	 * Read once when the class loads, so changing the log level later does not turn this class's
	 * debug output on or off.
	 */
	private static final boolean isDebug = logger.isDebugEnabled();

	public static final String CONTENT_TYPE = "text/xml";
	public static final String SESSION_CONST = "session";
	public static final String REQUEST_CONST = "request";
	public static final String SA_SVC = "soapAction";
	public static final String ENDPOINTURL = "endpointUrl";
	public static final String SOAPACTION = "SoapAction";

	/**
	 * Shared by all connector instances. Each provider is looked up once per name and then reused;
	 * the concurrent map lets getURL read it outside the lock that guards the insert.
	 */
	private static ConcurrentHashMap<String, URLProvider> urlProviderMap = new ConcurrentHashMap<String, URLProvider>();

	public WebserviceSoapConnector() throws ConnectorInitializationException {

	}

	/**
	 * Wraps the action in double quotes unless it already starts with one. Null or empty becomes a
	 * bare pair of quotes, and urn:GetRate becomes "urn:GetRate". A value that starts with a quote
	 * is returned unchanged.
	 */
	private String getSoapAction(String soapAction) {

		if (StringUtils.isEmpty(soapAction)) {
			soapAction = "\"\"";
		} else if ((soapAction != null) && (!soapAction.startsWith("\""))) {
			soapAction = "\"" + soapAction + "\"";
		}
		return soapAction;
	}

	/**
	 * Passes the URL through the provider named by the "urlprovider" config entry. A missing or
	 * blank name, a provider that is not found, or any exception leaves the URL unchanged;
	 * exceptions are only masked and traced.
	 */
	private String getURL(String url, HashMap config, DataControllerRequest request) {
		String urlProviderName = (String) config.get("urlprovider");

		if (urlProviderName != null) {
			try {
				if (urlProviderName.trim().length() > 0) {
					// The check and the insert run under one lock, so concurrent callers look up
					// each provider name only once. A null lookup stores nothing, so the lookup is
					// tried again on the next call.
					synchronized (urlProviderMap) {
						if (!urlProviderMap.containsKey(urlProviderName)) {
							URLProvider urlProvider = ConnectorUtils.getURLProviderService(urlProviderName);
							if (urlProvider != null) {
								urlProviderMap.put(urlProviderName, urlProvider);
							}
						}
					}

					// Checked again because the lookup above may have returned null and left no
					// entry.
					if (urlProviderMap.containsKey(urlProviderName)) {
						url = urlProviderMap.get(urlProviderName).execute(url, request);
					}
				}
			} catch (Exception e) {
				MiddlewareUtils.maskTrace(e.getMessage(), e);
			}
		}

		return url;

	}

	public Result execute(Service service, DataControllerRequest request, DataControllerResponse response)
			throws ConnectorInitializationException, ConnectorException {

		HashMap config = new HashMap();
		Result result = new Result();
		boolean preProcess = false;
		// Decryption is on when the flag is absent, empty or "true". Any other text, such as
		// "false" or "no", keeps the stored values as they are.
		boolean decryptPwd = service.getPasswordEncrypted() == null || service.getPasswordEncrypted().length() == 0
				|| Boolean.parseBoolean(service.getPasswordEncrypted());
		for (ConfigParam configparam : service.getServiceConfig().getServiceConfig()) {
			// Only these four parameter names are decrypted; every other parameter is copied as
			// is.
			if (configparam.getName().equals("pwd") || configparam.getName().equals("proxypwd")
					|| configparam.getName().equals("password") || configparam.getName().equals("proxypassword")) {
				if (decryptPwd) {
					String decryptedText = EncryptDecryptText.decryptText(configparam.getValue());
					config.put(configparam.getName(), decryptedText);
				} else {
					config.put(configparam.getName(), configparam.getValue());
				}
			} else {
				config.put(configparam.getName(), configparam.getValue());
			}
		}

		String applicationId = request.getParameter("appID");
		String serviceId = service.getId();

		boolean isCachedService = service.isCachable();

		// check for results in cache
		ResultCache resultCache = null;
		if (isCachedService) {
			resultCache = ResultCacheImpl.getInstance();
			if (resultCache != null) {
				// The cache key is the appID parameter, a dash and the service id, for example
				// "app1-svc9". A missing appID gives "null-svc9". A hit returns before the
				// endpoint URL is checked.
				result = (Result) resultCache.retrieveFromCache(applicationId + "-" + serviceId);
				if (result != null) {
					return result;
				}
				// The reference is null after a cache miss, so a new Result is needed for the
				// steps below.
				result = new Result();
			}
		}

		String endpointUrl = (String) config.get(ENDPOINTURL);

		// Check for mandatory configurations
		if ((endpointUrl == null) || (endpointUrl.trim().length() == 0)) {
			logger.error("Connector configuration problem. Mandatory parameters are missing");
			// This is reached only on a cache miss, because a cached result returns earlier.
			throw new ConnectorInitializationException("9106",
					"Connector Configuration Problem. endpointUrl is null");
		}

		WSInput wsInput = new WSInput();
		WSOutput wsOutput = new WSOutput();
		StringBuilder responseMessage = new StringBuilder();
		HashMap<String, Object> inMap = null;

		try {
			inMap = wsInput.getInputMap(service, request);
			if (isDebug) {
				StringBuffer sb = new StringBuffer();
				for (String key : inMap.keySet()) {
					// Keys on the validation listener's list are logged masked; all other inputs
					// are logged in full.
					if (MiddlewareValidationListener.getKeyList().contains(key)) {
						sb.append(" " + key).append(" = ")
								.append(MiddlewareUtils.maskString(String.valueOf(inMap.get(key))));
					} else {
						sb.append(" " + key).append(" = ").append(inMap.get(key));
					}
				}
				logger.debug("Inputmap:" + sb.toString());
				sb.delete(0, sb.length());
			}

			// The preprocessor may fill in result. When it returns false, no call is made, nothing
			// is cached, and result is returned as the preprocessor left it.
			preProcess = PreProcessUtils.execute(config, inMap, request, result);
			// The URL is first built from the request, the input map and the config. The URL
			// provider then gets the built URL.
			endpointUrl = ConnectorUtils.buildEndPointURL(endpointUrl, request, inMap, config);
			if (isDebug) {
				logger.debug("Endpoint URL :" + endpointUrl);
			}

			endpointUrl = getURL(endpointUrl, config, request);
			if (isDebug) {
				logger.debug("Endpoint URL after URL Provider:" + endpointUrl);
			}

			if (preProcess) {
				String wsRequest = wsInput.getMessage(service, inMap);
				HashMap<String, String> headers = wsInput.getHeaders(service, request);
				if (isDebug) {
					Iterator<String> iterator = MiddlewareValidationListener.getKeyList().iterator();
					String maskedRequestMessage = wsRequest;

					// Each listed key that has a value in the input map has every occurrence of
					// that value's text in the message replaced with *****.
					while (iterator.hasNext()) {
						String param = iterator.next();
						maskedRequestMessage = inMap.get(param) != null
								? maskedRequestMessage.replace(String.valueOf(inMap.get(param)), "*****")
								: maskedRequestMessage;
					}
					logger.debug("Request Message is " + maskedRequestMessage);
				}
				// Only the HTTP exchange is timed. The time is stored on the request under the
				// service id and also logged.
				long timeBeforeServiceCall = System.currentTimeMillis();
				int statusCode = getResponse(endpointUrl, config, wsRequest, headers, request, responseMessage);
				long serviceCallTime = System.currentTimeMillis() - timeBeforeServiceCall;
				MiddlewareUtils.updateServiceTimeToRequest(request, serviceCallTime, service.getId());
				LogService.logService(request,
						"com.solvavo.middleware.connectors.soappackets.WebserviceSoapConnector",
						serviceCallTime + "");
				// Status 500 is passed on as well, so processOutput also receives the body when
				// the server answers with 500.
				wsOutput.processOutput(service, request, responseMessage.toString(), statusCode, result);
				if (result != null) {
					result = PostProcessUtils.execute(config, result, request);

					// A missing or empty cache duration becomes -1. Non-numeric text throws
					// NumberFormatException, which the catch below, written for ConnectorException
					// only, does not handle.
					int serviceDuration = Integer.parseInt(
							service.getCacheduration() == null || service.getCacheduration().length() == 0 ? "-1"
									: service.getCacheduration());
					// The post-processed result is what gets cached, under the same key used for
					// the lookup.
					if (isCachedService && resultCache != null) {
						resultCache.insertIntoCache(applicationId + "-" + serviceId, result, serviceDuration);
					}
				}
			}
		} catch (ConnectorException ce) {
			MiddlewareUtils.maskTrace(ce.getMessage(), ce);
			// Rethrown with this connector as the source, keeping the original error code and
			// message.
			throw new ConnectorException("webserviceSoapConnector", ce.getErrorCode(), ce.getMessage());
		}

		return result;
	}

	/**
	 * Gets response from webservice using POST when a request message is
	 * present, otherwise using GET. Post the result into <code>response</code>.
	 */
	public int getResponse(String endpointUrl, HashMap config, String wsRequest, HashMap<String, String> headers,
			DataControllerRequest request, StringBuilder response) throws ConnectorException {

		// A null, empty or whitespace-only request body falls through to GET.
		if ((wsRequest != null) && (wsRequest.trim().length() != 0)) {
			return getResponseByPost(endpointUrl, config, wsRequest, headers, request, response);
		}

		return getResponseByGet(endpointUrl, config, headers, request, response);
	}

	/**
	 * Gets response from webservice using HttpMethod GET. Post the result into
	 * <code>target</code>.
	 */

	public int getResponseByGet(String endpointUrl, HashMap config, HashMap<String, String> headers,
			DataControllerRequest request, StringBuilder target) throws ConnectorException {

		String soapAction = (String) config.get(WebserviceSoapConnector.SA_SVC);
		request.getSession();
		// Unlike POST, GET has no UTF-8 default; the encoding stays null unless "responseEncoding"
		// is configured.
		String responseEncoding = null;
		try {
			HttpGet httpget = new HttpGet(endpointUrl);
			// Set the headers
			httpget.setHeader(WebserviceSoapConnector.SOAPACTION, getSoapAction(soapAction));

			// Extra headers are added after SOAPAction. addHeader appends, so a header of that
			// same name in the map is sent as a second value instead of replacing it.
			if (headers.size() > 0) {
				Set<String> keys = headers.keySet();
				for (String key : keys) {
					httpget.addHeader(key, headers.get(key));
				}
			}
			// Read the response encoding from the configuration
			responseEncoding = (String) config.get("responseEncoding");

			// Get the DataControllerResponse object
			DataControllerResponse responseObject = new DataControllerResponseImpl();
			ConnectorUtils.executeHttpMethod(httpget, config, request, responseObject, responseEncoding);
			// Get the status code
			int statusCode = responseObject.getStatusCode();
			// Only 200 and 500 are accepted; the 500 body is kept for the caller. Any other
			// status, such as 404, throws error 8009.
			switch (statusCode) {
			case 200:
			case 500:
				target.append(responseObject.getResponse());
				break;
			default:
				throw new ConnectorException("ConnectorUtils",
						"8009", "Request unsuccessful, server responded with status code "
								+ statusCode);
			}
			return statusCode;
		} catch (IOException e) {
			MiddlewareUtils.maskTrace(e.getMessage(), e);
			throw new ConnectorException("webserviceSoapConnector", "9001",
					"IOException occurred while obtaining response");
		}

	}

	/**
	 * Gets response from webservice using HttpMethod POST. Post the result into
	 * <code>target</code>
	 */
	public int getResponseByPost(String endpointUrl, HashMap config, String soapRequest,
			HashMap<String, String> headers, DataControllerRequest request, StringBuilder target)
			throws ConnectorException {

		String soapAction = (String) config.get(WebserviceSoapConnector.SA_SVC);
		request.getSession();
		// The default of UTF-8 applies unless "responseEncoding" is configured.
		String responseEncoding = "UTF-8";
		try {

			HttpPost httppost = new HttpPost(endpointUrl);

			// Set the request entity
			if (config.get("responseEncoding") != null) {
				responseEncoding = (String) config.get("responseEncoding");
			}
			// The same encoding is used as the charset of the text/xml request body and is then
			// passed on for reading the response.
			StringEntity entity = new StringEntity(soapRequest, CONTENT_TYPE, responseEncoding);

			httppost.setEntity(entity);

			// Set the headers
			httppost.setHeader(WebserviceSoapConnector.SOAPACTION, getSoapAction(soapAction));
			
			if (headers.size() > 0) {
				Set<String> keys = headers.keySet();

				for (String key : keys) {
					httppost.addHeader(key, headers.get(key));
				}
			}
			// Get the DataControllerResponse object
			DataControllerResponse responseObject = new DataControllerResponseImpl();
			ConnectorUtils.executeHttpMethod(httppost, config, request, responseObject, responseEncoding);
			// Get the status code
			int statusCode = responseObject.getStatusCode();
			
			// This accepts the same statuses as GET, 200 and 500; anything else throws 8009.
			switch (statusCode) {
			case 200:
			case 500:
				target.append(responseObject.getResponse());
				break;
			default:
				throw new ConnectorException("ConnectorUtils",
						"8009", "Request unsuccessful, server responded with status code "
								+ statusCode);
			}
			return statusCode;
		} catch (IOException e) {
			MiddlewareUtils.maskTrace(e.getMessage(), e);
			throw new ConnectorException("webserviceSoapConnector", "9001",
					"IOException occurred while obtaining response");
		} 
	}

	/**
	 * The calling processor is not stored, so the connector does not depend on it.
	 */
	public void setCallingProcessor(Processor callingProcessor) {

	}

}
