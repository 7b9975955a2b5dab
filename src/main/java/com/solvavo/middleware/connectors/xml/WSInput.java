/*
 * Builds the outgoing request for an XML service from its registry definition. getInputMap
 * collects values for the first template param's params and then for the service input's plain
 * params, taking each from the request or the session and URL-encoding it when the given operation
 * message refers to it as "$name". getMessage passes such a map to fillMessage, which turns
 * dataset markers into Velocity loop headers and renders the first template param. getHeaders
 * separately resolves the first header's params into a name-to-value map. In debug logging, values
 * whose names are in the validation listener's key list are masked.
 */
package com.solvavo.middleware.connectors.xml;

import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.solvavo.middleware.connectors.ConnectorUtils;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.dataobject.Dataset;
import com.solvavo.middleware.dataobject.Param;
import com.solvavo.middleware.dataobject.Record;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.registry.vo.Header;
import com.solvavo.middleware.registry.vo.Service;
import com.solvavo.middleware.registry.vo.TemplateParam;
import com.solvavo.middleware.session.Session;
import com.solvavo.middleware.utilities.MiddlewareUtils;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

public class WSInput {

    private static final Logger logger = Logger.getLogger(WSInput.class);
    /**
     * Read once when the class loads, so changing the logger level later does not switch debug
     * output on or off for this class.
     */
    private static final boolean isDebug = logger.isDebugEnabled();

    /**
     * Passed to Velocity.evaluate as the log tag, so Velocity error messages name the template by
     * this string.
     */
    public static final String TEMPLATE_PARAM_CONST = "templateParam";

    /*
     * Replaces the dataset marker in the template with a Velocity loop header
     * that binds each record's params and nested datasets to variables.
     */
    private String fillMessageForDataSet(String strTemplate, Dataset dataset) {
		
		// indexOf finds only the first occurrence, so a second copy of the same marker stays in
		// the template untouched.
		String strDataSetMarker = "$" + dataset.getId();
		int iDataSetMarker = strTemplate.indexOf(strDataSetMarker);
		
		if (iDataSetMarker != -1) {
			// The built text is the bracketed argument of a Velocity loop, so the marker must
			// follow a #foreach directive in the template. For dataset "accounts" with params
			// "num" and "bal" it becomes "($rec in $accounts.records)  #set( $num =
			// $rec.getParam("num").value)  #set( $bal = ...)".
			StringBuffer sb = new StringBuffer("($rec in $").append(dataset.getId()).append(".records) ");
			/*
			 * populate the parameters list
			 */
			if (dataset.getRecords().size() > 0) {
				// Only the first record decides which variables are bound. Every iteration reads
				// from the current $rec, so later records must have the same param names, and a
				// param that appears only in a later record gets no variable.
				Record record = dataset.getRecords().get(0);
				ArrayList<Param> params = record.getParams();
				for (Param param : params) {
					sb.append(" #set( $").append(param.getName())
							.append(" = $rec.getParam(\"")
							.append(param.getName()).append("\").value) ");
				}
				// Each nested dataset is bound per record through getDatasetById, so an inner loop
				// walks the current record's dataset. The recursive call rewrites that nested
				// dataset's own marker in the same template.
				for (Dataset nestedDataset : record.getDatasets()) {
					sb.append(" #set( $").append(nestedDataset.getId())
							.append(" = $rec.getDatasetById(\"")
							.append(nestedDataset.getId()).append("\")) ");
					strTemplate = fillMessageForDataSet(strTemplate, nestedDataset);
				}
			}
			// Only the marker text is cut out, and the text on either side is kept as is. With no
			// records the loop header binds nothing and the loop body is not rendered.
			strTemplate = strTemplate.substring(0, iDataSetMarker) + sb.toString()
					+ strTemplate.substring(strDataSetMarker.length() + iDataSetMarker);
			sb.delete(0, sb.length());
		}
		
		return strTemplate;
	}
    
    /**
     * Dataset entries both rewrite the template and go into the context as objects. String entries
     * are XML-escaped through ConnectorUtils.forXML, and any other value goes in unchanged.
     */
    public String fillMessage(TemplateParam templateParam, HashMap<String, Object> inputMap, Service service) throws ConnectorException {
    	VelocityContext context = new VelocityContext();
		String paramName = templateParam.getName();
		String paramValue = templateParam.getValue();
		// With a null or empty map Velocity is never run, and the template text is returned
		// exactly as configured, markers included.
		if (inputMap != null && inputMap.size() > 0) {
			Set<String> keys = inputMap.keySet();
			for (String key : keys) {
				Object value = inputMap.get(key);
				if (value instanceof Dataset) {
					/*
					 * find if the dataset is present in the template
					 */					
					paramValue = fillMessageForDataSet(paramValue, (Dataset)value);
					/*
					 * put dataset into context
					 */
					context.put(key, value);
					
				} else if (value instanceof String) {
					String strVal = (String) value;
					context.put(key, ConnectorUtils.forXML(strVal));
				} else {
					context.put(key, value);
				}
			}
			try {
				// Initialises Velocity's shared singleton engine, which the static evaluate call
				// below then uses.
				Velocity.init();
				StringWriter out = new StringWriter();
				Velocity.evaluate(context, out, TEMPLATE_PARAM_CONST, new StringReader(paramValue));
				paramValue = out.getBuffer().toString();   
				// The masked copy is used only for the log line. For each key in the mask list
				// that has a non-null value in the map, every occurrence of that value's text in
				// the rendered output is replaced by its masked form.
				if (isDebug) {
					String outputMapLogger = paramValue;
					Iterator<String> it = MiddlewareValidationListener.getKeyList().iterator();
					while (it.hasNext()) {
						String maskkey = it.next();
						outputMapLogger = inputMap.get(maskkey) == null ? outputMapLogger
								: outputMapLogger.replace(String.valueOf(inputMap.get(maskkey)),
										MiddlewareUtils.maskString(String.valueOf(inputMap.get(maskkey))));
					}
					logger.debug("Template Param: " + paramName + " Value  " + outputMapLogger);
				}
			} catch (IOException e) {
				MiddlewareUtils.maskTrace(e.getMessage(), e);
				logger.error("Error reading the message template:" + paramName);
				throw new ConnectorException("plainxmlserviceConnector", "9104", "Error reading the message template.");
			} catch (Exception e) {
				MiddlewareUtils.maskTrace(e.getMessage(), e);
				logger.error("unable to fill the template in template param "
						+ paramName);
				throw new ConnectorException("plainxmlserviceConnector", "9105", "unable to fill the message template.");
			}
		}

		return paramValue;
    }
    
    /**
     * Only the first Header of the service input is used. A param with an empty source or source
     * "request" reads a request parameter, "session" reads a session attribute that must exist,
     * and any other source fails with 9103.
     */
    public HashMap<String, String>  getHeaders(Service service, DataControllerRequest request) throws ConnectorException {
    	HashMap<String, String> headerMap = new HashMap<String, String>();    	
    	ArrayList<com.solvavo.middleware.registry.vo.Header> headers = service.getServiceInput().getHeaders();

    	if (headers.size() > 0) {
			// Fetched once before the loop. It is checked only when a param's source is "session".
			Session session = request.getSession();
    		Header  header = headers.get(0);
    		for (com.solvavo.middleware.registry.vo.Param param : header.getParam()) {
                String source = param.getSource();
                String paramName = param.getName();
                String paramValue = param.getValue();

                if (source == null || source.trim().length() == 0 || source.equals("request")) {
                    paramValue = request.getParameter(paramName);
                    // The request value wins, and the configured value is the fallback when the
                    // parameter is absent. That fallback may itself be null, and it is then stored
                    // under the name.
                    headerMap.put(paramName,paramValue == null ? param.getValue() : paramValue);
                    if (isDebug) {
                    	if (paramValue == null) {
                    		paramValue = param.getValue();
                    	}                    	
                    	// Names in the validation key list are logged with masked values, and all
                    	// others in clear text.
                    	if (MiddlewareValidationListener.getKeyList().contains(paramName)) {
                    		logger.debug("Header param name: " + paramName + " paramValue :" + MiddlewareUtils.maskString(paramValue));
                    	} else {
                    		logger.debug("Header param name: " + paramName + " paramValue :" + paramValue);
                    	}	
                    }                    
                } else if (source.equals("session")) {
                	if (session == null) {
						logger.error("Error MW6000: "
								+ "Session doesn't exist where as source is mentioned as session for the param " + paramName);
						throw new ConnectorException("plainxmlserviceConnector",
								"6000",
								"Session doesnt exist where as source is mentioned as session.");
					}
                    // The attribute is cast to String, so a session value of another type fails
                    // with a ClassCastException rather than a ConnectorException.
                    paramValue = (String)session.getAttribute(paramName);                    
                    if (paramValue == null) {
						logger.error("Error MW6001: Value in session doesn't exist where as "
								+ " source is mentioned as session  " + paramName);
						throw new ConnectorException("plainxmlserviceConnector", "6001",
								"Session doesnt exist where as source is mentioned as session.");
					}
                    headerMap.put(paramName, paramValue);
                    if (isDebug) {
                    	paramValue = paramValue != null ? paramValue : param.getValue();
                    	if (MiddlewareValidationListener.getKeyList().contains(paramName)) {
                    		logger.debug("Header param name: " + paramName + " paramValue :" + MiddlewareUtils.maskString(paramValue));
                    	} else {
                    		logger.debug("Header param name: " + paramName + " paramValue :" + paramValue);
                    	}	
                    }

                } else {
                    // Raise Exception
                    logger.error("Invalid source type "+ source+ " for the param " + paramName + "while preparing request for soap service"
                    );
                    // Code 9103 stops the whole header build, so no partial map is returned.
                    throw new ConnectorException("plainxmlserviceConnector","9103","Invalid source to the param.");
                }
    		}
    	}

    	return headerMap;
    }

    /**
     * Runs two passes into the same map: first the first template param's params, then the service
     * input's params, so a name in both ends with the second pass's value. Encoding is done only
     * when the name's "$name" reference appears in operationMessage. The contains call runs for
     * every request-sourced template param whose encode flag is true, so operationMessage must not
     * be null there. For example, value "a b&c" for "q", with "$q" in the message, becomes
     * "a+b%26c".
     */
    public HashMap<String, Object> getInputMap(String operationMessage, Service service,DataControllerRequest request) throws ConnectorException {
        HashMap<String, Object> inputMap = new HashMap<String, Object>();    
		// The session may be null here. Any param that then asks for source "session" fails with
		// code 6000.
		Session session = request.getSession(false);
		
        ArrayList<TemplateParam> templateParams = service.getServiceInput().getTemplateParams();

        if (templateParams.size() > 0) {
            TemplateParam templateParam = templateParams.get(0);
            ArrayList<com.solvavo.middleware.registry.vo.Param> params = templateParam.getParam();
            int size = params.size();

            com.solvavo.middleware.registry.vo.Param param;
            String source;
            Object paramValue;
            String paramName;

            for (int i = 0; i < size; i++) {
                param = params.get(i);
                source = param.getSource();
                paramName = param.getName();
                
                // An absent or empty encode setting means true. Otherwise Boolean.parseBoolean
                // applies, so only "true" in any letter case keeps encoding on, and "no" or "yes"
                // both turn it off.
                String paramEncodeVal	= param.getEncode();
                boolean encode 		= true;
                
                //Default value for encode param to be true
                if(paramEncodeVal != null && paramEncodeVal.length()!=0){
			    		encode = Boolean.parseBoolean(paramEncodeVal);
			    }

                if (source == null || source.trim().length() == 0 || source.equals("request")) {
                	// A missing request parameter gives null. The null is still stored under the
                	// name at the end of the loop.
                	paramValue = request.getParameter(paramName);
                	
                    if(encode) {
                		try {
                			if(operationMessage.contains("$"+paramName) && paramValue!=null)
                			{
                				paramValue = URLEncoder.encode((String) paramValue, "UTF-8");
                			}
		                } catch (UnsupportedEncodingException e) {
		                	logger.error("Unsupported Encoding Exception caught.");
		                	// The one-argument URLEncoder.encode uses the platform's default
		                	// encoding instead of UTF-8.
		                	paramValue = URLEncoder.encode((String) paramValue);
		                }
					}

                } else if (source.equals("session")) {
                	if (session == null) {
						logger.error("Error MW6000: "
								+ "Session doesn't exist where as source is mentioned as session for the param " + paramName);
						throw new ConnectorException("plainxmlserviceConnector",
								"6000",
								"Session doesn't exist where as source is mentioned as session.");
					}
					
                    paramValue = session.getAttribute(paramName);
                                     
                    if (paramValue == null) {
						logger.error("Error MW6001: Value in session doesn't exist where as "
								+ " source is mentioned as session  " + paramName);
						throw new ConnectorException("plainxmlserviceConnector", "6001",
								"Value in session doesn't exist where as source is mentioned as session.");
					}else {
                    	try {
                    		// Non-String session objects, such as a Dataset, skip encoding and are
                    		// stored as they are. fillMessage later handles a Dataset by its type.
                    		if(paramValue instanceof String && encode && operationMessage.contains("$"+paramName))
                    		{
                    			paramValue = URLEncoder.encode((String) paramValue, "UTF-8");
                    		}	
						} catch (UnsupportedEncodingException e) {
							logger.error("Unsupported Encoding Exception caught.");
							paramValue = URLEncoder.encode((String) paramValue);
						}
                    }
                } else {
					// Raise Exception
					logger.error("Invalid source type " + source + " for the param " + paramName
							+ " while preparing request for soap service");
					throw new ConnectorException("plainxmlserviceConnector", "9103",
							"Invalid source to the param.");
				}
                
                // Runs after either source branch, so both kinds of value are logged the same way,
                // masked when the name is in the key list.
                if (isDebug) {
                	if (MiddlewareValidationListener.getKeyList().contains(paramName)) {
                		logger.debug(paramName + " = " + MiddlewareUtils.maskString(String.valueOf(paramValue)));
                	} else {
                		logger.debug(paramName + "=" + paramValue);
                	}
                }

                inputMap.put(paramName, paramValue);
            }
        }
                
        // Second pass, over the service input's own params. The same source and encode rules
        // apply, and each entry can overwrite a template param of the same name.
        ArrayList<com.solvavo.middleware.registry.vo.Param> params = service.getServiceInput().getParams();
    	int numOfParams = params.size();
    	
    	for (int i = 0; i < numOfParams; i++) {
			com.solvavo.middleware.registry.vo.Param param = params.get(i);
			String source = param.getSource();
			String paramName = param.getName();
			// Starts as an empty string. Every branch below either sets it or throws.
			Object paramValue = "";

            String paramEncodeVal	= param.getEncode();
            boolean encode = true;
            //Default value for encode param to be true
            if(paramEncodeVal != null && paramEncodeVal.length()!=0){
			    encode = Boolean.parseBoolean(paramEncodeVal);
			}

			if (source == null || source.trim().length() == 0 || source.equals("request")) {
				String paramDataType = "";
				if (!"".equals(paramDataType) && !"String".equals(paramDataType)) {
					if ("File".equals(paramDataType)) {
						paramValue = request.getUploadedFile(paramName);
						if (paramValue == null)	{
							paramValue = "";
						}
					}
				} else {
					// May be null when the parameter is absent. Null skips encoding and is stored
					// as null.
					paramValue = request.getParameter(paramName);
					if(encode && paramValue!=null) {
						try {
							if(operationMessage.contains("$"+paramName)) {
								paramValue = URLEncoder.encode((String)paramValue, "UTF-8");
							}
						} catch (UnsupportedEncodingException e) {
							logger.error("Unsupported Encoding Exception caught.");
							paramValue = URLEncoder.encode((String)paramValue);
						}
					}
				}
			} else if (source.equals("session")) {
				if (session == null) {
					logger.error("Error MW6000: "
							+ "Session doesn't exist where as source is mentioned as session for the param "
							+ paramName);
					throw new ConnectorException("plainxmlserviceConnector", "6000",
							"Session doesn't exist where as " + " source is mentioned as session.");
				}
				paramValue = session.getAttribute(paramName);
				if (paramValue == null) {
					logger.error("Error MW6001: Value in session doesn't exist where as "
							+ " source is mentioned as session  " + paramName);
					throw new ConnectorException("plainxmlserviceConnector", "6001",
							"Value in session doesn't exist where as " + " source is mentioned as session.");
				}
				// Only String values the message refers to are encoded. A session object of
				// another type is stored unchanged.
				if(paramValue instanceof String && encode && operationMessage.contains("$"+paramName)) {
					try {
						paramValue = URLEncoder.encode((String)paramValue, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						logger.error("Unsupported Encoding Exception caught.");
						paramValue = URLEncoder.encode((String)paramValue);					
					}
				}
			} else {
				// Raise Exception
				logger.error("Invalid source type " + source + " while preparing request for soap service");
				// Unlike the first pass, the param name is in the exception text rather than the
				// log line.
				throw new ConnectorException("plainxmlserviceConnector" , "9103", "Invalid source to the param for  " + paramName);
			}            		
			
			if (isDebug) {
				if (MiddlewareValidationListener.getKeyList().contains(paramName)) {
					logger.debug(paramName + " = " + MiddlewareUtils.maskString(String.valueOf(paramValue)));
				} else {
					logger.debug(paramName + "=" + paramValue);
				}	
			}
			inputMap.put(paramName, paramValue);
		}

        return inputMap;
    }

    /**
     * Renders only the first template param with the given map. It returns null when the service
     * defines no template params.
     */
    public String getMessage(Service service, HashMap<String, Object> inputMap) throws ConnectorException {
        ArrayList<TemplateParam> templateParams = service.getServiceInput().getTemplateParams();
        String operationMessage = null;

        if (templateParams.size() > 0) {
            operationMessage = fillMessage(templateParams.get(0), inputMap, service);
        }

        return operationMessage;
    }


}
