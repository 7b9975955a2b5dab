/*
 * Turns a SOAP response into a Result. processOutput parses the trimmed text with VTD-XML, using
 * the request's responseEncoding attribute, and binds two AutoPilots to the same navigator.
 * checkSoapFault then looks for a Fault element, and only when none is found are the configured
 * params, records and datasets extracted and opstatus set to 0. A parse failure is written into
 * the result as opstatus 777777 rather than thrown, while other failures become error 8006.
 * httpStatusCode is added last on every path that does not throw.
 */
package com.solvavo.middleware.connectors.soappackets;

import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.solvavo.middleware.connectors.XMLParseUtils;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.dataobject.Dataset;
import com.solvavo.middleware.dataobject.Param;
import com.solvavo.middleware.dataobject.Record;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.registry.vo.Service;
import com.solvavo.middleware.utilities.MiddlewareUtils;
import com.solvavo.middleware.xml.AutoPilot;
import com.ximpleware.ParseException;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;
import com.ximpleware.XPathParseException;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class WSOutput {
	/**
	 * local-name() matching finds Envelope, Body and Fault whatever namespace prefix the response
	 * uses, for example soap: or SOAP-ENV:.
	 */
	private static final String	SOAP_FAULT_CODE_XPATH	= "/*[local-name()='Envelope']/*[local-name()='Body']/*[local-name()='Fault']/*[local-name()='faultcode']/text()";
	private static final String	SOAP_FAULT_STRING_XPATH	= "/*[local-name()='Envelope']/*[local-name()='Body']/*[local-name()='Fault']/*[local-name()='faultstring']/text()";
	private static final String	STRING_CONST			= "string";
	private final static Logger	logger					= Logger.getLogger(WSOutput.class);
	private static final boolean	isDebug					= logger.isDebugEnabled();
		
	/**
	 * Returns true when at least one faultcode text node exists; each one sets opstatus 8005 and,
	 * if descriptive errors are on, faultcode. faultstring and errorCode are read only in the
	 * fault case. An exception during evaluation is masked and reported as no fault. The finally
	 * block resets both AutoPilots so that processOutput can reuse apfc for param extraction.
	 */
	private boolean checkSoapFault(Result result, HashMap<String, String> nsMap, String message, VTDNav nav, AutoPilot fcap, AutoPilot fsap) {
		try {
			try {
				fcap.selectXPath(SOAP_FAULT_CODE_XPATH);
				fsap.selectXPath(SOAP_FAULT_STRING_XPATH);
			} catch (XPathParseException ex) {
				logger.error("Unable to find xpath faultCode and faultString");
			} catch (Exception ex) {
				logger.error("Unable to find xpath faultCode and faultString");
			}
			
			boolean isSoapFault = false;
			int i = -1;
			while ((i = fcap.evalXPath()) != -1) {					
				isSoapFault = true;
				String faultCode = nav.toString(i);
				if (MiddlewareValidationListener.isLogDescError()) {
			        Param faultcode = new Param("faultcode", faultCode,
							STRING_CONST);
			        result.setParam(faultcode);
				}
				Param opstatus = new Param("opstatus", "8005", "int");
				result.setParam(opstatus);				
			}
			fcap.resetXPath();
			while (isSoapFault && (i = fsap.evalXPath()) != -1) {
				String faultString = nav.toString(i);
				if (MiddlewareValidationListener.isLogDescError()) {
					Param errmsg = new Param("errmsg", faultString, STRING_CONST);
					result.setParam(errmsg);
				}
			}
			fsap.resetXPath();
			try {
				// Unlike the fault paths, this search covers the whole document (//), not just the
				// Fault element.
				fsap.selectXPath("//*[local-name()='errorCode']/text()");
			} catch (Exception ex) {
				logger.info("Unable to find xpath errorCode");
			}
			while (isSoapFault && (i = fsap.evalXPath()) != -1) {
				String errorCode = nav.toString(i);
				if (MiddlewareValidationListener.isLogDescError()) {
					Param errcode = new Param("errcode", errorCode, STRING_CONST);
					result.setParam(errcode);
				}
			}
			return isSoapFault;
		} catch (Exception e) {
			MiddlewareUtils.maskTrace(e.getMessage(),e);
		} finally {
			fcap.resetXPath();
			fsap.resetXPath();
		}
		// Reached only after an exception in the evaluation above.
		return false;
	}

	public void processOutput(Service service, DataControllerRequest request, String message,
			int responseCode, Result result) throws ConnectorException {

		// A blank response is thrown as error 8005, whereas a SOAP fault sets opstatus 8005 in the
		// result without throwing.
		if (message == null || message.trim().length() == 0) {
			throw new ConnectorException("webserviceSoapConnector", "8005", "Response is empty");
		}
		message = message.trim();
		if(isDebug)
			logger.debug("Response Message is "+MiddlewareUtils.maskResponse(message));
		VTDGen vg = null;
		byte[] input = null;
		try {
			vg = new VTDGen();
			// The request must carry a responseEncoding attribute naming a supported charset. A
			// null or unknown name throws here and ends as error 8006.
			input = message.getBytes((String) request.getAttribute("responseEncoding"));
			vg.setDoc(input);
			// Parsing is namespace-aware, which is why the namespaces from the message are
			// registered on both AutoPilots.
			vg.parse(true);
			VTDNav vn = vg.getNav();
			
			HashMap<String, String> nsMap = XMLParseUtils.getNamespace(message);
			// init autopilot
			AutoPilot apfc = new AutoPilot();
			apfc.bind(vn);
			XMLParseUtils.populateNamespaces(apfc, nsMap);
			AutoPilot apfs = new AutoPilot();
			apfs.bind(vn);
			XMLParseUtils.populateNamespaces(apfs, nsMap);
	
			//Before filling the payload
			if(!checkSoapFault(result, nsMap, message, vn, apfc, apfs)){
				ArrayList<com.solvavo.middleware.registry.vo.Param> params = service.getServiceOutput().getParams();
				if(isDebug)
					logger.debug(" params - "+params.size());
				if (params.size() > 0) {
					XMLParseUtils.fillParams(result, params, request, vn, apfc);
				}
	
				ArrayList<Record> records;
				ArrayList<com.solvavo.middleware.registry.vo.Record> recordDefs = service.getServiceOutput().getRecords();
				if(isDebug)
					logger.debug(" records - "+recordDefs.size());
				if (recordDefs.size() > 0) {
					records = XMLParseUtils.fillRecords(recordDefs, vn, nsMap);
					// Empty or null extraction results are not set on the result.
					if (records != null && records.size() > 0) {
						result.setRecords(records);
					}
				}
	
				ArrayList<Dataset> datasets = new ArrayList<Dataset>();
				ArrayList<com.solvavo.middleware.registry.vo.Dataset> mobDatasets = service.getServiceOutput().getDatasets();
				if(isDebug)
					logger.debug("datasets - "+mobDatasets.size());
				if (mobDatasets.size() > 0) {
					datasets = XMLParseUtils.fillDatasets(mobDatasets, vn, nsMap);
					if (datasets != null && datasets.size() > 0) {
						result.setDataSets(datasets);
					}
				}
	
				Param opstatus = new Param("opstatus", "0", "int");
				result.setParam(opstatus);
			}
		} catch (ParseException e) {
			Param opstatus = null;
			MiddlewareUtils.maskTrace(MiddlewareValidationListener.getNDCdelimiter() + "8007"
					+ MiddlewareValidationListener.getNDCdelimiter() + "Error parsing the XML response.", e);
			// A parse failure does not throw; processing continues so that httpStatusCode is still
			// recorded.
			opstatus = new Param("opstatus", "777777", "int");
			result.setParam(opstatus);
			if (MiddlewareValidationListener.isLogDescError()) {
				Param errmsg = new Param("errmsg", "Cannot parse. Invalid xml", STRING_CONST);
				result.setParam(errmsg);
			}
		} catch (Exception e) {
			MiddlewareUtils.maskTrace(e.getMessage(), e);
			throw new ConnectorException("webserviceSoapConnector", "8006", "Invalid XML Response");
		}
		// The HTTP response code is recorded on success, on a SOAP fault and on a parse failure.
		Param httpStatus = new Param("httpStatusCode", String.valueOf(responseCode), "int");
		result.setParam(httpStatus);
	}
}
