/*
 * Turns an XML response body into fields of a Result. A null or blank body is rejected with code
 * 8005. Otherwise the trimmed body is parsed with VTD, using the encoding named by the request
 * attribute "responseEncoding", and an AutoPilot is bound with the body's namespaces.
 * XMLParseUtils then fills params, records and datasets as the service output defines them. A
 * successful parse sets opstatus 0. A parse failure sets opstatus 777777 instead of throwing. Any
 * other failure becomes code 8006.
 */
package com.solvavo.middleware.connectors.xml;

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

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class WSOutput {
	private static final Logger logger = Logger.getLogger(WSOutput.class);
	private static final boolean isDebug = logger.isDebugEnabled();

	public void processOutput(Service service, DataControllerRequest request, String responseMessage, int statusCode, Result result)
			throws ConnectorException {

		if (isDebug) {
			logger.debug("WSOutput - START TIME (ms): " + System.currentTimeMillis());
		}
		if (responseMessage == null || responseMessage.trim().length() == 0) {
			throw new ConnectorException("plainxmlserviceConnector", "8005", "Response is empty");
		}
		
		String strInput = responseMessage.trim();
		
		if (isDebug) {
			// The raw body is logged only when the service declares no secure params.
			if(!XMLParseUtils.isSecureParamsPresent(service))
				logger.debug("Response Message is " + strInput);
		}

		try {
			VTDGen vg = new VTDGen();
			// If the attribute is missing, getBytes gets a null charset name and throws. An
			// unknown name also throws. Both fall to the generic handler and become code 8006.
			vg.setDoc(strInput.getBytes((String)request.getAttribute("responseEncoding")));
			// Parsing is namespace-aware, so prefixed paths resolve only after the namespaces are
			// registered on the AutoPilot below.
			vg.parse(true);
			VTDNav vn = vg.getNav();
			// The prefix map is read from the raw string, separately from the VTD parse, and is
			// also passed to the record and dataset fillers.
			HashMap<String, String> namespaceMap = XMLParseUtils.getNamespace(strInput);

			AutoPilot ap = new AutoPilot();
			ap.bind(vn);
			XMLParseUtils.populateNamespaces(ap, namespaceMap);

			ArrayList params = service.getServiceOutput().getParams();

			if (isDebug) {
				logger.debug(" params - " + params.size());
			}

			if (params.size() > 0) {
				XMLParseUtils.fillParams(result, params, request, vn, ap);
			}

			ArrayList recordDefs = service.getServiceOutput().getRecords();
			if (isDebug) {
				logger.debug(" records - " + recordDefs.size() );
			}

			if (recordDefs.size() > 0) {
				ArrayList<Record> records = XMLParseUtils.fillRecords(recordDefs, vn, namespaceMap);

				// A null or empty list leaves whatever records the Result already holds.
				if (records != null && records.size() > 0) {
					result.setRecords(records);
				}
			}

			ArrayList datasets = service.getServiceOutput().getDatasets();
			if (isDebug) {
				logger.debug(" datasets - " + datasets.size());
			}

			if (datasets.size() > 0) {
				ArrayList<Dataset> nestedDatasets = XMLParseUtils.fillDatasets(datasets, vn, namespaceMap);

				if (nestedDatasets != null && nestedDatasets.size() > 0) {
					result.setDataSets(nestedDatasets);
				}
			}

			Param param = new Param("opstatus", "0", "int");
			result.setParam(param);
		} catch (ParseException e) {
			MiddlewareUtils.maskTrace(MiddlewareValidationListener.getNDCdelimiter() + "8007" + MiddlewareValidationListener.getNDCdelimiter() + "Error parsing the XML response.", e);
			Param	param = new Param("opstatus", "777777", "int");
			result.setParam(param);		
			if (MiddlewareValidationListener.isLogDescError()) {
				param = new Param("errmsg", "Cannot parse. Invalid xml", "string");
				result.setParam(param);
			}			
		} catch (Exception e) {
			MiddlewareUtils.maskTrace(e.getMessage(), e);
			throw new ConnectorException("plainxmlserviceConnector", "8006", "Invalid XML Response "
					+ e.getMessage());
		}
		// Reached after success and after a parse failure, but not after an 8006 exception. It
		// carries the transport status next to opstatus.
		Param httpStatusParam = new Param("httpStatusCode", String.valueOf(statusCode), "int");
		result.setParam(httpStatusParam);
		
		if (isDebug) {
			logger.debug("WSOutput - END TIME (ms): " + System.currentTimeMillis());
		}
	}
}
