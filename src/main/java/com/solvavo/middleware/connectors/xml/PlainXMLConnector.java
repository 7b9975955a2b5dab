/*
 * Sends one configured service call over HTTP and turns the reply into a Result. execute copies
 * the service's config params into a map, decrypting password entries, and returns a stored Result
 * early when the service is cachable and one is cached. Otherwise it builds the input map, runs
 * pre-processing and resolves the endpoint URL, and only if pre-processing allows does getResponse
 * pick an HTTP verb. Each verb method adds the message headers, picks the response encoding, runs
 * the call through ConnectorUtils.executeHttpMethod and appends the body to a StringBuilder owned
 * by execute. execute then hands that body to WSOutput, post-processes the Result and caches it;
 * URL providers are shared across all instances in a static map.
 */
package com.solvavo.middleware.connectors.xml;

import com.solvavo.middleware.common.EncryptDecryptText;
import com.solvavo.middleware.common.MWConstants;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;

/**
 * Connector whose only per-call state lives in locals of execute, so one instance can serve
 * concurrent requests; the static provider map and logger flag are the only shared fields.
 */
public class PlainXMLConnector implements Connector {

    private static final Logger logger = Logger.getLogger(PlainXMLConnector.class);
    /**
     * Shared by every instance and request and keyed by provider name. Inserts happen inside the
     * synchronized block in getURL; the concurrent map lets the lookup after it read safely.
     */
    private static ConcurrentHashMap<String, URLProvider> urlProviderMap = new ConcurrentHashMap<>();
    /**
     * Read once at class load, so raising the log level to DEBUG later does not turn on the debug
     * output guarded by this flag.
     */
    private static final boolean isDebug = logger.isDebugEnabled();

    /**
     * Nothing to set up here; configuration is read from the Service on each execute call.
     */
    public PlainXMLConnector() throws ConnectorInitializationException {

    }

    /**
     * Sends a DELETE with the message headers and no body. Statuses 200, 202 and 204 let the body
     * be appended to responseMessage and the code returned; any other status throws
     * ConnectorException 8009 before anything is appended, and an IOException is traced in masked
     * form and rethrown as 9001.
     */
    @SuppressWarnings("deprecation")
    private int getResponseByDelete(String url, HashMap config, HashMap<String, String> msgHeaders,
            DataControllerRequest requestInstance, StringBuilder responseMessage) throws ConnectorException {
        int responseCode = 200;
        try {
            HttpDelete delete = new HttpDelete(url);
            if (msgHeaders.size() > 0) {
                Set<String> keys = msgHeaders.keySet();
                for (String key : keys) {
                    delete.addHeader(key, msgHeaders.get(key));
                }
            }
            String encoding = null;
            // The encoding is passed to executeHttpMethod for reading the response; without a
            // responseEncoding entry it falls back to UTF-8.
            if (config.get("responseEncoding") != null) {
                encoding = (String) config.get("responseEncoding");
            } else {
                encoding = "UTF-8";
            }


            DataControllerResponse dcResponse = new DataControllerResponseImpl();

            ConnectorUtils.executeHttpMethod(delete, config, requestInstance, dcResponse, encoding);

            responseCode = dcResponse.getStatusCode();
            // Only the listed statuses reach the append below; every other code leaves
            // responseMessage untouched and surfaces in execute as error 8009.
            switch (responseCode) {
                case 200 :
                    break;
                case 202 :
                    break;
                case 204 :
                    break;
                default :
                    throw new ConnectorException("ConnectorUtils", "8009",
                            "Request unsuccessful, server responded with status code " + responseCode);

            }
            responseMessage.append(dcResponse.getResponse());

        } catch (IOException e) {
            MiddlewareUtils.maskTrace("MW9001 IOException occurred while obtaining response: " + e.getMessage(), e);
            throw new ConnectorException("plainxmlserviceConnector", "9001",
                    "IOException occurred while obtaining response");
        }
        return responseCode;
    }

    /**
     * Sends a PUT whose body is a multipart entity built from fileList, one part per file, named
     * after the file's name, so two files with the same name give two parts with the same part
     * name. Accepted statuses are 200, 201 and 204; others throw 8009, and an IOException becomes
     * 9001.
     */
    private int getResponseByPut(String url, HashMap config, String templateData, List<File> fileList,
            HashMap<String, String> msgHeaders, DataControllerRequest requestInstance, StringBuilder responseMessage)
            throws ConnectorException {
        int responseCode = 200;
        requestInstance.getSession();
        try {
            HttpPut put = new HttpPut(url);
            if (msgHeaders.size() > 0) {
                Set<String> keys = msgHeaders.keySet();
                for (String key : keys) {
                    put.addHeader(key, msgHeaders.get(key));
                }
            }
            String encoding = null;
            if (config.get("responseEncoding") != null) {
                encoding = (String) config.get("responseEncoding");
            } else {
                encoding = "UTF-8";
            }

            // With an empty fileList the multipart entity is still set, just with no parts.
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            for (File requestFile : fileList) {
                FileBody binaryData = new FileBody(requestFile);
                reqEntity.addPart(requestFile.getName(), binaryData);
            }
            put.setEntity(reqEntity);

            DataControllerResponse dcResponse = new DataControllerResponseImpl();

            ConnectorUtils.executeHttpMethod(put, config, requestInstance, dcResponse, encoding);

            responseCode = dcResponse.getStatusCode();
            switch (responseCode) {
                case 200 :
                    break;
                case 201 :
                    break;
                case 204 :
                    break;
                default :
                    throw new ConnectorException("ConnectorUtils", "8009",
                            "Request unsuccessful, server responded with status code " + responseCode);

            }
            responseMessage.append(dcResponse.getResponse());

        } catch (IOException e) {
            MiddlewareUtils.maskTrace("MW9001 IOException occurred while obtaining response: " + e.getMessage(), e);
            throw new ConnectorException("plainxmlserviceConnector", "9001",
                    "IOException occurred while obtaining response");
        }
        return responseCode;
    }

    /**
     * Lets a named URLProvider rewrite the endpoint. With no or blank "urlprovider" entry the URL
     * comes back unchanged. Any exception from lookup or from the provider is only traced, and the
     * URL as passed in is returned, because endPointUrl is reassigned only after execute returns.
     */
    private String getURL(String endPointUrl, HashMap config, DataControllerRequest requestInstance) {
        String urlProvider = null;
        urlProvider = (String) config.get("urlprovider");
        if (urlProvider != null) {
            try {
                if (urlProvider.trim().length() > 0) {

                    // Check and insert run under one lock so two threads asking for the same new
                    // name do not both create and store a provider. When the lookup returns null
                    // nothing is stored, and the lookup is tried again on the next call.
                    synchronized (urlProviderMap) {
                        if (!urlProviderMap.containsKey(urlProvider)) {
                            URLProvider urlProviderService = ConnectorUtils.getURLProviderService(urlProvider);
                            if (urlProviderService != null) {
                                urlProviderMap.put(urlProvider, urlProviderService);
                            }
                        }
                    }
                    // False only when the lookup above gave null; in that case the URL is left as
                    // it is.
                    if (urlProviderMap.containsKey(urlProvider)) {
                        endPointUrl = urlProviderMap.get(urlProvider).execute(endPointUrl, requestInstance);
                    }
                }

            } catch (Exception e) {
                MiddlewareUtils.maskTrace(e.getMessage(), e);
            }
        }
        return endPointUrl;
    }


    /**
     * Runs one service call end to end. Order matters: config first, then the cache check, then
     * the endpoint check, then input map, pre-processing, URL building and the provider rewrite,
     * and only then the HTTP call. Output processing, post-processing and caching follow it.
     * ConnectorExceptions are rethrown under this connector's name, and any other exception
     * becomes 9109.
     */
    @SuppressWarnings({"rawtypes", "unused", "unchecked"})
    @Override
    public final Result execute(Service service, DataControllerRequest requestInstance,
            DataControllerResponse responseInstance) throws ConnectorInitializationException, ConnectorException {

        if (isDebug)
            logger.debug("PlainXMLConnector - START TIME (ms): " + System.currentTimeMillis());

        HashMap config = new HashMap();
        WSInput inputInstance = new WSInput();
        WSOutput outputInstance = new WSOutput();
        Result processedResult = new Result();
        boolean preProcess;
        // A missing or empty flag counts as encrypted. Otherwise Boolean.parseBoolean decides, so
        // only "true" in any case means encrypted and any other text, such as "yes", means plain
        // text.
        boolean pwdEncrypted = (service.getPasswordEncrypted() == null) ||
                (service.getPasswordEncrypted().length() == 0) ? true
                        : Boolean.parseBoolean(service.getPasswordEncrypted());
        // Only the four names pwd, proxypwd, password and proxypassword are decrypted; every other
        // param is copied as given.
        for (ConfigParam param : service.getServiceConfig().getServiceConfig()) {
            if (param.getName().equals("pwd") || param.getName().equals("proxypwd") || param.getName().equals("password")
                    || param.getName().equals("proxypassword")) {
                if (pwdEncrypted) {
                    String originalValue = EncryptDecryptText.decryptText(param.getValue());
                    config.put(param.getName(), originalValue);
                } else {
                    config.put(param.getName(), param.getValue());
                }
            } else {
                config.put(param.getName(), param.getValue());
            }

        }

        // Get instance of Cache when service is cachable
        String applicationId = requestInstance.getParameter("appID");
        // The cache key is appID, a dash and the service id, e.g. appID "app1" and service "svc7"
        // give "app1-svc7"; a request without appID uses the text "null" in place of the id.
        String serviceId = service.getId();
        boolean cachable = service.isCachable();
        ResultCache resultCache = null;
        if (cachable) {
            resultCache = ResultCacheImpl.getInstance();
            if (resultCache != null) {
                // retrieve from cache
                Result cachedResult = (Result) resultCache.retrieveFromCache(applicationId + "-" + serviceId);
                // A cache hit returns before the endpointUrl check, with no HTTP call and no pre-
                // or post-processing.
                if (cachedResult != null) {
                    return cachedResult;
                }
            }
        }

        String endPointUrl = (String) config.get("endpointUrl");
        // Checked after the cache lookup, so a blank endpointUrl only fails on a cache miss.
        if (endPointUrl == null || endPointUrl.trim().length() == 0) {
            logger.error("Connector configuration problem. Mandatory parameters are missing");
            throw new ConnectorInitializationException("9106",
                    "Connector Configuration Problem. endpointUrl is null");
        }

        // responseMessage collects the raw response body of the plainXML Service
        StringBuilder responseMessage = new StringBuilder();
        try {
            int responseCode;

            // The input map feeds the debug log, pre-processing, URL building, the message
            // template and the file list below.
            HashMap inputMap = inputInstance.getInputMap(endPointUrl, service, requestInstance);

            if (isDebug) {
                StringBuffer buffer = new StringBuffer();
                for (Object key : inputMap.keySet()) {

                    // Values of keys on the validation listener's key list are masked in the debug
                    // log; others are logged as they are.
                    if (MiddlewareValidationListener.getKeyList().contains(key)) {
                        buffer.append(" " + key).append(" = ")
                                .append(MiddlewareUtils.maskString(String.valueOf(inputMap.get(key))));
                        continue;
                    }

                    buffer.append(" " + key).append(" = ").append(inputMap.get(key));
                }

                logger.debug("Inputmap:" + buffer.toString());
                buffer.delete(0, buffer.length());
            }

            // When this returns false no request is sent and processedResult is returned as
            // pre-processing left it, without output processing, post-processing or caching.
            preProcess = PreProcessUtils.execute(config, inputMap, requestInstance, processedResult);

            // Placeholders are filled before the URL provider runs, so the provider sees the built
            // URL, not the raw template.
            endPointUrl = ConnectorUtils.buildEndPointURL(endPointUrl, requestInstance, inputMap, config);
            if (isDebug)
                logger.debug("Endpoint URL :" + endPointUrl);

            endPointUrl = getURL(endPointUrl, config, requestInstance);
            if (isDebug)
                logger.debug("Endpoint URL after URL Provider:" + endPointUrl);

            if (preProcess) {
                String templateData = inputInstance.getMessage(service, inputMap);
                HashMap<String, String> msgHeaders = inputInstance.getHeaders(service, requestInstance);

                if (isDebug) {
                    if (templateData != null) {
                        List<String> keys = MiddlewareValidationListener.getKeyList();
                        Iterator<String> keyIterator = keys.iterator();
                        // Each sensitive input value is replaced wherever its text occurs in the
                        // message, e.g. a pin "1234" is starred out in every field containing
                        // "1234", not only in its own element.
                        String maskedTemplateData = templateData;
                        while (keyIterator.hasNext()) {
                            String givenKey = keyIterator.next();
                            if (inputMap.get(givenKey) != null) {
                                maskedTemplateData = maskedTemplateData.replace(String.valueOf(inputMap.get(givenKey)),
                                        "*****");
                            }
                        }

                        logger.debug("Request Message is " + maskedTemplateData);
                    }
                }

                // File inputs are sent as multipart parts
                List<File> fileList = new ArrayList<>();
                // Any input value that is a File is collected; among the verbs only PUT sends
                // these files.
                for (Object objKey : inputMap.keySet()) {
                    if (inputMap.get(objKey) instanceof File) {
                        fileList.add((File) inputMap.get(objKey));
                    }
                }

                // The measured time covers only getResponse, so template building and output
                // processing are not counted.
                long metricsStartTime = System.currentTimeMillis();
                responseCode = getResponse(endPointUrl, config, templateData, fileList, msgHeaders, requestInstance,
                        responseMessage);

                long metricsEndTime = System.currentTimeMillis();
                long timeTaken = (metricsEndTime - metricsStartTime);
                MiddlewareUtils.updateServiceTimeToRequest(requestInstance, timeTaken, service.getId());
                LogService.logService(requestInstance,
                        "com.solvavo.middleware.connectors.xml.PlainXMLConnector", "" + timeTaken);

                // Receives the raw body and the status code; GET and POST can pass a 500 through
                // to here, since they do not throw on it.
                outputInstance.processOutput(service, requestInstance, responseMessage.toString(), responseCode,
                        processedResult);

                if (processedResult != null) {
                    processedResult = PostProcessUtils.execute(config, processedResult, requestInstance);
                    int cacheDuration;
                    //Calculate Cache duration
                    cacheDuration = (service.getCacheduration() != null && service.getCacheduration().length() != 0)
                            ? Integer.parseInt(service.getCacheduration())
                            : -1;
                    if (cachable && resultCache != null) {
                        // insert into cache
                        resultCache.insertIntoCache(applicationId + "-" + serviceId, processedResult, cacheDuration);
                    }
                }
            }

        } catch (ConnectorException e) {
            // Keeps the error code and message, e.g. 8009 from a verb method, but reports it under
            // this connector's name.
            MiddlewareUtils.maskTrace(e.getMessage(), e);
            throw new ConnectorException("plainxmlserviceConnector", e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            // Any other failure, such as an unknown HTTP method name from getResponse or a bad
            // cache duration, is reported only as 9109.
            MiddlewareUtils.maskTrace(
                    "MW9109: Unable to open connection for the serviceId: " + serviceId, e);
            throw new ConnectorException("plainxmlserviceConnector", "9109",
                    "Unable to open connection for the given service.");
        }

        if (isDebug)
            logger.debug("PlainXMLConnector - END TIME before JSON Conversation(ms): " + System.currentTimeMillis());

        return processedResult;
    }

    /**
     * Chooses the verb from the HTTP_METHOD config entry, upper-cased. When it is blank, a null or
     * whitespace-only payload means GET and anything else means POST, e.g. a payload "<r/>" with
     * no method configured is POSTed. The DELETE path ignores payload, and the GET path ignores
     * payload and files.
     */
    public int getResponse(String url, HashMap configurations, String payload, List<File> file,
            HashMap<String, String> msgHeaders, DataControllerRequest requestInstance,
            StringBuilder responseMessage) throws ConnectorException {
        String method = (String) configurations.get(MWConstants.HTTP_METHOD);
        method = StringUtils.isBlank(method) ? ((payload == null) || (payload.trim().length() == 0)) ? "GET" : "POST"
                : StringUtils.upperCase(method);
        int responseCode;
        // valueOf throws IllegalArgumentException for a name that is not an enum constant; execute
        // turns it into 9109.
        switch (MWConstants.HTTP_METHODS.valueOf(method)) {
            case GET :
                responseCode = getResponseByGet(url, configurations, msgHeaders, requestInstance, responseMessage);
                break;
            case POST :
                responseCode = getResponseByPost(url, configurations, payload, msgHeaders, requestInstance,
                        responseMessage);
                break;
            case PUT :
                responseCode = getResponseByPut(url, configurations, payload, file, msgHeaders, requestInstance,
                        responseMessage);
                break;
            case DELETE :
                responseCode = getResponseByDelete(url, configurations, msgHeaders, requestInstance, responseMessage);
                break;
            default :
                // Reached only for enum constants without a case here; no request is sent and 500
                // is returned with an empty responseMessage.
                responseCode = 500;
                break;
        }
        return responseCode;
    }

    /**
     * Executes the HTTP GET call.
     * 
     * @param url targeted HTTP URL
     * @param config connector configuration
     * @param msgHeaders HashMap instance containing Service Message headers
     * @param requestInstance DataControllerRequest instance
     * @param responseBuffer receives the response body
     * @return Status code of the HTTP Response
     * @throws ConnectorException Connector Exception if any
     */

    @SuppressWarnings("deprecation")
    public int getResponseByGet(String url, HashMap config, HashMap<String, String> msgHeaders,
            DataControllerRequest requestInstance, StringBuilder responseBuffer) throws ConnectorException {
        // The initial 500 is always overwritten by the real status or replaced by an exception.
        int responseCode = 500;
        requestInstance.getSession();
        try {
            HttpGet get = new HttpGet(url);
            if (msgHeaders.size() > 0) {
                Set<String> keys = msgHeaders.keySet();
                for (String key : keys) {
                    get.addHeader(key, msgHeaders.get(key));
                }
            }
            String encoding = null;
            if (config.get("responseEncoding") != null) {
                encoding = (String) config.get("responseEncoding");
            } else {
                encoding = "UTF-8";
            }

            DataControllerResponse dcResponse = new DataControllerResponseImpl();

            ConnectorUtils.executeHttpMethod(get, config, requestInstance, dcResponse, encoding);

            responseCode = dcResponse.getStatusCode();
            // Only 200 and 500 let the body be appended and the code returned; any other status
            // throws 8009.
            switch (responseCode) {
                case 200 :
                    break;
                case 500 :
                    break;
                default :
                    throw new ConnectorException("ConnectorUtils", "8009",
                            "Request unsuccessful, server responded with status code " + responseCode);

            }
            responseBuffer.append(dcResponse.getResponse());

        } catch (IOException e) {
            MiddlewareUtils.maskTrace("MW9001 IOException occurred while obtaining response: " + e.getMessage(), e);
            throw new ConnectorException("plainxmlserviceConnector", "9001",
                    "IOException occurred while obtaining response");
        }
        return responseCode;
    }

    /**
     * Http POST Method
     * 
     * @param url targeted HTTP URL
     * @param config connector configuration
     * @param payload form parameters or XML message
     * @param msgHeaders HashMap instance containing Service Message headers
     * @param requestInstance DataControllerRequest instance
     * @param responseBuffer receives the response body
     * @return Status code of the HTTP Response
     * @throws ConnectorException Connector Exception if any
     */

    @SuppressWarnings("deprecation")
    public int getResponseByPost(String url, HashMap config, String payload, HashMap<String, String> msgHeaders,
            DataControllerRequest requestInstance, StringBuilder responseBuffer) throws ConnectorException {
        requestInstance.getSession();
        int responseCode = 200;
        try {
            HttpPost post = new HttpPost(url);

            // The payload is sent as a form when an '=' comes before the first '<' or there is no
            // '<'. So "a=1&b=<x>" is sent as a form, and "<r a=\"1\"/>" as XML because '<' is at
            // index 0. A null payload, from a service without a template, is sent as an empty body.
            if (payload == null) {
                payload = "";
            }
            int equalPos = payload.indexOf("=");
            int angleOpenPos = payload.indexOf("<");
            String encoding;
            if (config.get("responseEncoding") != null) {
                encoding = (String) config.get("responseEncoding");
            } else {
                encoding = "UTF-8";
            }

            if (equalPos != -1 && (equalPos < angleOpenPos || angleOpenPos == -1)) {
                // A non-empty paramdelimiter request parameter replaces the default "&".
                String paramDelimiter = ((requestInstance.getParameter("paramdelimiter") != null)
                        && (requestInstance.getParameter("paramdelimiter").length() != 0))
                                ? requestInstance.getParameter("paramdelimiter")
                                : "&";

                // String.split reads the delimiter as a regular expression, so a delimiter with
                // regex meta characters splits by that pattern, not by its literal text.
                String[] params = payload.split(paramDelimiter);
                if (params != null && params.length > 0) {
                    List<NameValuePair> nvpParamList = new ArrayList<>(params.length);
                    for (int i = 0; i < params.length; i++) {
                        // Splits at the first '=', so "a=b=c" gives key "a" and value "b=c", while
                        // a part without '=' such as "flag" is dropped.
                        int pos = params[i].indexOf("=");
                        if (pos != -1) { // Ignore blank variable
                            String key = params[i].substring(0, pos);
                            String value = params[i].substring(pos + 1);
                            if (isDebug) {
                                logger.debug("**********post param name: " + key);
                                if (MiddlewareValidationListener.getKeyList().contains(key)) {
                                    logger.debug(
                                            "**********post param value: " + MiddlewareUtils.maskString(value));
                                } else {
                                    logger.debug("**********post param value: " + value);
                                }

                            }
                            nvpParamList.add(new BasicNameValuePair(key, value));
                        }
                    }
                    // Values are URL-encoded in the response encoding, e.g. "x y" is sent as
                    // "x+y".
                    post.setEntity(new UrlEncodedFormEntity(nvpParamList, encoding));
                }
            } else {
                // The XML branch sends the payload as it is, with content type text/xml in the
                // response encoding; an empty payload gives an empty body.
                post.setEntity(new StringEntity(payload, "text/xml", encoding));
            }

            // Headers are added after the entity, so a Content-Type header in msgHeaders is sent
            // next to the entity's own type.
            if (msgHeaders.size() > 0) {
                Set<String> keys = msgHeaders.keySet();
                for (String key : keys) {
                    post.addHeader(key, msgHeaders.get(key));
                }
            }
            DataControllerResponse dcResponse = new DataControllerResponseImpl();

            ConnectorUtils.executeHttpMethod(post, config, requestInstance, dcResponse, encoding);

            responseCode = dcResponse.getStatusCode();
            // As with GET, statuses 200 and 500 both pass and any other status throws 8009.
            switch (responseCode) {
                case 200 :
                    break;
                case 500 :
                    break;
                default :
                    throw new ConnectorException("ConnectorUtils", "8009",
                            "Request unsuccessful, server responded with status code " + responseCode);

            }
            responseBuffer.append(dcResponse.getResponse());

        } catch (IOException e) {
            MiddlewareUtils.maskTrace("MW9001 IOException occurred while obtaining response: " + e.getMessage(), e);
            throw new ConnectorException("plainxmlserviceConnector", "9001",
                    "IOException occurred while obtaining response");
        }
        return responseCode;
    }


    /**
     * The calling processor is not stored or used.
     */
    @Override
    public void setCallingProcessor(Processor callingProcessor) {

    }


}
