/*
 * Builds the outgoing SOAP request body and headers from a service's registry definition.
 * getInputMap collects values for the first template param's params from request parameters or
 * session attributes. getMessage renders that first template param through fillMessage with an
 * input map such as the one getInputMap returns. fillMessage rewrites dataset references into
 * Velocity loop setup, XML-encodes string inputs unless their param turns encoding off, and
 * evaluates the template with Velocity. getHeaders resolves the first header definition's params
 * from the same two sources, falling back to the configured value for request params.
 */
package com.solvavo.middleware.connectors.soappackets;

import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.solvavo.middleware.connectors.ConnectorUtils;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.dataobject.Dataset;
import com.solvavo.middleware.dataobject.Param;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.registry.vo.Header;
import com.solvavo.middleware.registry.vo.Service;
import com.solvavo.middleware.session.Session;
import com.solvavo.middleware.utilities.MiddlewareUtils;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

public class WSInput {
	/**
	 * Passed to Velocity.evaluate as the log tag, so Velocity messages about a failed render name
	 * this template.
	 */
	public static final String				TEMPLATE_PARAM_CONST				= "templateParam";
	private final static Logger				logger								= Logger.getLogger(WSInput.class);
	private static final boolean				isDebug								= logger.isDebugEnabled();
	
	/**
	 * Replaces the "$datasetId" reference in the message with a Velocity loop header over the
	 * dataset records, followed by #set directives for the params and nested datasets of the first record.
	 */
	private String fillMessageForDataSet(String message, Dataset dataset) {
		// Example: for id "accts" with params num and bal in record 0, "A $accts B" becomes "A
		// ($rec in $accts.records)  #set( $num = $rec.getParam("num").value)  #set( $bal = ...)
		// B". Only the first occurrence of "$accts" is found and replaced.
		String strToBeMatched = "$"+dataset.getId();
        int index = message.indexOf(strToBeMatched);
        
        // When the reference is absent, the message comes back unchanged and nested datasets are
        // not visited.
        if(index!=-1){
        	StringBuffer strBuf = new StringBuffer();
        	strBuf.append("($rec in $")
        				.append(dataset.getId())
        				.append(".records) ");
    		    
        	// Variable names are taken from record 0 only. With no records, the loop header binds
        	// nothing and the loop body is not rendered.
        	if (dataset.getRecords().size() > 0) {
        		// Each #set runs inside the loop, so the bare param name holds the value from the
        		// record currently being iterated.
        		for(Param param:dataset.getRecords().get(0).getParams()){
        			strBuf.append(" #set( $")
        					.append(param.getName())
        					.append(" = $rec.getParam(\"")
        					.append(param.getName())
        					.append("\").value) ");
        		}
        		// Nested datasets are bound from the loop record, and the recursive call expands
        		// their own "$id" references in the message.
        		for(Dataset dset:dataset.getRecords().get(0).getDatasets()){
        			strBuf.append(" #set( $")
					.append(dset.getId())
					.append(" = $rec.getDatasetById(\"")
					.append(dset.getId())
					.append("\")) ");
        			
        			//Recursively invoking for nested dataset item
        			message = fillMessageForDataSet(message, dset);
        		}
        	}
        	// Only the characters of "$id" are replaced; the template text on both sides is kept
        	// as written.
        	message = message.substring(0, index)+strBuf.toString()+message.substring(index+strToBeMatched.length());
        	strBuf.delete(0, strBuf.length());
        	
        }
        
        return message;
	}
	
	/**
	 * Renders one template param. With a null or empty inputs map, the template text is returned
	 * as is and no Velocity directives in it are processed. Otherwise every input is loaded into a
	 * fresh context and the possibly rewritten text is evaluated.
	 */
	public String fillMessage(com.solvavo.middleware.registry.vo.TemplateParam tparam,
			HashMap<String, Object> inputs) throws ConnectorException {
		VelocityContext context = new VelocityContext();
		String templateParamName = tparam.getName();
		String value = tparam.getValue();

		boolean needEncode = true;
		tparam.getEncode();
		List<com.solvavo.middleware.registry.vo.Param> mobParamList = tparam.getParam();
		com.solvavo.middleware.registry.vo.Param mobParam;
		HashMap<String, Boolean> encodingMap = new HashMap<String, Boolean>();
		for (Iterator iterator = mobParamList.iterator(); iterator.hasNext();) {
			mobParam = (com.solvavo.middleware.registry.vo.Param) iterator.next();
			String paramName = mobParam.getName();
			// Encoding defaults to on. Only an encode value equal to "false", ignoring case and
			// surrounding spaces, turns it off, so "no" or "0" still encode. Params with a null
			// name get no entry.
			boolean templateParamEncoding = true;
			if (null != paramName) {
				// Setting Default encoding value to be true
				if(mobParam.getEncode() != null){
					if(Boolean.FALSE.toString().equalsIgnoreCase(mobParam.getEncode().trim())){
						templateParamEncoding = false;
					}
				}
				encodingMap.put(paramName, templateParamEncoding);
			}			
		}
		if(isDebug)
			logger.debug("Template Param Encdoing Map==="+encodingMap);
			
		if (inputs != null && inputs.size() > 0) {
			Set<String> keySet = inputs.keySet();
			Iterator iterator = keySet.iterator();
			Object val;
			String key;
			while (iterator.hasNext()) {
				key = (String)iterator.next();
				val = inputs.get(key);
				if (val instanceof Dataset) {
					// A dataset input changes the template text and is also stored in the context
					// so the generated loop can read its records. With several datasets, HashMap
					// key order decides the order of rewriting.
					value = fillMessageForDataSet(value, (Dataset)val);
					context.put(key, val);
				} else if (val instanceof String) {
					if(isDebug)
						logger.debug("Template Param Encoding:"+encodingMap.get(key)+" for Param("+key+")");
					// Each string input key needs a named param in this template definition,
					// because the stored Boolean is unboxed directly.
					needEncode = encodingMap.get(key);
					if (needEncode) {
						if(isDebug)
							logger.debug("XML Encoding the value of Template Param("+key+")");
						// The encoded string replaces the raw value in the context; with encoding
						// off the raw string is put in as given.
						context.put(key, ConnectorUtils.forXML((String) val));	
					} else {
						if(isDebug)
							logger.debug("Not encoding the value of Template Param("+key+")");
						context.put(key, val);	
					}					
				} else {
					//Put method would automatically take care of removal of already added key
					context.put(key, val);
				}

			}
			try {
				// The static Velocity engine is initialised before every evaluation, since
				// evaluate needs an initialised engine.
				Velocity.init();
				StringWriter outstr = new StringWriter();
				Velocity.evaluate(context, outstr, TEMPLATE_PARAM_CONST, new StringReader(value));
				value = outstr.getBuffer().toString();
				if(isDebug){					
					// Debug logging only. The text of every input whose key is in the validation
					// key list is replaced with asterisks.
					Iterator<String> it = MiddlewareValidationListener.getKeyList().iterator();
					String maskedTemplateValue = value;
					while (it.hasNext()) {
						String maskKey =  it.next();
						// Example: if a listed key maps to input "1234", every "1234" in the
						// logged text becomes "*****", including unrelated matches of those
						// characters. The returned value is not masked.
						maskedTemplateValue = inputs.get(maskKey) !=  null ? maskedTemplateValue.replace(String.valueOf(inputs.get(maskKey)),"*****") : maskedTemplateValue;
					}
					logger.debug("Template Param: "+ templateParamName + " Value  "+maskedTemplateValue);
				}
				return value;
			} catch (IOException e) {
				MiddlewareUtils.maskTrace(e.getMessage(),e);
				logger.error("Error reading the message template:" + templateParamName);
				throw new ConnectorException("plainxmlserviceConnector","9104","Error reading the message template.");
			} catch (Exception e) {
				MiddlewareUtils.maskTrace("unable to fill the template in template param "+ templateParamName,e);
				throw new ConnectorException("webserviceConnector","9105","unable to fill the message template.");
			}
		}
		// Reached only when there are no inputs, so the template text is returned unrendered.
		return value;
	}

	/**
	 * Builds header name/value pairs from the first header definition only; any later definitions
	 * are ignored. When the service defines no headers, the result is an empty map.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, String> getHeaders(Service service, DataControllerRequest request)
			throws ConnectorException {
		HashMap<String, String> headers = new HashMap<String, String>();
		ArrayList<Header> mobHeaders = service.getServiceInput().getHeaders();
		if (mobHeaders.size() > 0) {
			Session session = request.getSession();
			Header mobHeader = mobHeaders.get(0);

			ArrayList<com.solvavo.middleware.registry.vo.Param> mobParamList = mobHeader.getParam();
			com.solvavo.middleware.registry.vo.Param mobParam;
			String paramname;
			String defaultValue = null;
			String paramSource = null;
			for (Iterator iterator = mobParamList.iterator(); iterator.hasNext();) {
				mobParam = (com.solvavo.middleware.registry.vo.Param) iterator.next();
				String name, value;
				paramSource = mobParam.getSource();
				paramname = mobParam.getName();
				defaultValue = mobParam.getValue();
				name = null;
				value = null;
				// A missing or blank source means "request". The match is case-sensitive, so
				// "Request" falls through to error 9103.
				if (paramSource == null || paramSource.trim().length() == 0 || paramSource.equals("request")) {
					name = paramname;
					value = request.getParameter(paramname);
					if(isDebug){						
						String inputValue = (value == null ? defaultValue : value);
						if (MiddlewareValidationListener.getKeyList().contains(name)) {
							logger.debug("Header param name: " + name + " paramValue :"
											+ MiddlewareUtils.maskString(inputValue));
						} else {
							logger.debug("Header param name: " + name + " paramValue :"
											+ inputValue);
						}
					}
					// A request value overrides the configured value. If both are null, the header
					// name is stored with a null value.
					if (value != null) {
						headers.put(name, value);
					} else {
						headers.put(name, defaultValue);
					}
				} else if (paramSource.equals("session")) {
					// A session source has no fallback to the configured value. A missing session
					// (6000) or a missing attribute (6001) stops the whole header build.
					if (session == null) {
						logger.error("Error MW6000: Session doesnt exist where as source is mentioned as session for the param - "
										+ paramname);
						throw new ConnectorException("webservicesoapserviceConnector","6000","Session doesnt exist where as source is mentioned as session.");
					}
					name = paramname;
					// The attribute is cast to String, so a session value of another type fails
					// with a ClassCastException.
					value = (String) session.getAttribute(paramname);
					if (value == null) {
						logger.error("Error MW6001: Value in session doesn't exist where as source is mentioned as session for the param "+ paramname);
						throw new ConnectorException("webservicesoapserviceConnector","6001","Value in session doesn't exist where as source is mentioned as session.");
					}
					headers.put(name, value);
					if(isDebug){
						if (MiddlewareValidationListener.getKeyList().contains(name)) {
							logger.debug("Header param name: " + name + " paramValue :"
											+MiddlewareUtils.maskString(value));
						} else {
							logger.debug("Header param name: " + name + " paramValue :" + value);
						}
					}
				} else {
					logger.error("Invalid source type "
							+ paramSource
							+ " for the param "
							+ paramname
							+ " while preparing request for soap service");
					throw new ConnectorException("webservicesoapserviceConnector",
							"9103", "Invalid source to the param.");
				}
			}

		}// End of headers

		return headers;
	}

	/**
	 * Returns one entry per param of the first template param, keyed by param name; later params
	 * with the same name overwrite earlier ones. When there are no template params, the map is
	 * empty.
	 */
	public HashMap<String, Object> getInputMap(Service service, DataControllerRequest request)
			throws ConnectorException {
		HashMap<String, Object> inputs = new HashMap<String, Object>();
		
		Session session = request.getSession(false);
		// Go through template params
		ArrayList<com.solvavo.middleware.registry.vo.TemplateParam> templateParams = service.getServiceInput().getTemplateParams();
		if (templateParams.size() > 0) {
			ArrayList<com.solvavo.middleware.registry.vo.Param> mobParamList;
			mobParamList = templateParams.get(0).getParam();
			String name;
			Object value;
			String paramSource=null;
			com.solvavo.middleware.registry.vo.Param mobParam;

			for (Iterator iterator = mobParamList.iterator(); iterator.hasNext();) {
				mobParam = (com.solvavo.middleware.registry.vo.Param) iterator.next();
				paramSource = mobParam.getSource();
				name = mobParam.getName();
				value = null;
				if (paramSource == null || paramSource.trim().length() == 0 || paramSource.equals("request")) {
					// A request parameter that is absent is still stored, as a null value under
					// its name.
					value = request.getParameter(name);
				} else if (paramSource.equals("session")) {
					if (session == null) {
						logger.error("Error MW6000: Session doesn't exist where as source is mentioned as session for the param "
										+ name);
						throw new ConnectorException("webserviceConnector","6000","Session doesn't exist where as source is mentioned as session.");
					}
					// Session values keep their stored type, so a Dataset kept in the session
					// reaches fillMessage as a Dataset.
					value = session.getAttribute(name);
					if (value == null) {
						logger.error("Error MW6001: Value in session doesn't exist where as  source is mentioned as session  "
										+ name);
						throw new ConnectorException("webserviceConnector","6001","Value in session doesn't exist where as  source is mentioned as session.");
					}
				} else {
					logger.error("Invalid source type "
							+ paramSource
							+ " for the param "
							+ name
							+ " while preparing request for soap service");
					throw new ConnectorException("webserviceConnector","9103","Invalid source to the param.");
				}
				inputs.put(name, value);
			}
		}
		return inputs;
	}
	
	/**
	 * Only the first template param is rendered. A service with none fails with error 9101 before
	 * anything is filled.
	 */
	public String getMessage(Service service, HashMap<String, Object> inputMap)
			throws ConnectorException {
		String message = null;
		ArrayList<com.solvavo.middleware.registry.vo.TemplateParam> templateParams = service.getServiceInput().getTemplateParams();
		if (templateParams.size() == 0) {
			throw new ConnectorException("webservicesoapserviceConnector", "9101",
					"A single template param is must with a set of nested params");
		}
		message = fillMessage(templateParams.get(0), inputMap);
		
		return message;
	}
}
