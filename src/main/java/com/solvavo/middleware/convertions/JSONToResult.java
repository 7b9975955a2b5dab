/*
 * Builds a Result from JSON text, guided by a service's output definition. The top-level object
 * must carry an int "opstatus". When it is 0, each declared output param is read from the top
 * level and each declared dataset is read as an array of records. Otherwise only opstatus is
 * stored, plus errmsg when that setting is on. Values are stored as strings tagged with their
 * declared type, and a declared param that is missing or cannot be converted gets "".
 */
package com.solvavo.middleware.convertions;

import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.solvavo.middleware.dataobject.Record;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.registry.vo.Dataset;
import com.solvavo.middleware.registry.vo.Param;
import com.solvavo.middleware.registry.vo.Service;
import com.solvavo.middleware.registry.vo.ServiceOutput;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONToResult {
	
	private static final Logger logger = Logger.getLogger(JSONToResult.class);
	
	/**
	 * Throws JSONException for text that does not parse, or from the steps below when opstatus, an
	 * errmsg that is needed, or a dataset array is absent.
	 */
	public static void getResult(Result result, Service service, String jsonString) throws JSONException{
		JSONObject jObject = new JSONObject(jsonString);
		makeResult(result,service,jObject);
	}

	/**
	 * Param types are matched without regard to case, and a type other than the five handled adds
	 * nothing to the record. Example: a double param whose JSON value is 3 is stored as "3.0".
	 */
	private static void makeRecord(Record rec, ArrayList<Param> params, JSONObject jObject){
		int paramsLen = params.size();
		for (int i = 0; i < paramsLen; i++) {
			Param param = params.get(i);
			String paramType = param.getDataType();
			String paramName = param.getName();
			com.solvavo.middleware.dataobject.Param p = null;
			
			if (paramType.equalsIgnoreCase("string")) {
				p = new com.solvavo.middleware.dataobject.Param();
				p.setName(paramName);
				p.setType("string");
				try{
					p.setValue(jObject.getString(paramName));
				}
				catch(JSONException e){
					p.setValue("");
				}
				rec.setParam(p);
			} else if (paramType.equalsIgnoreCase("image")) {
				p = new com.solvavo.middleware.dataobject.Param();
				p.setName(paramName);
				p.setType("image");
				try{
					p.setValue(jObject.getString(paramName));
				}
				catch(JSONException e){
					p.setValue("");
				}
				rec.setParam(p);
			} else if (paramType.equalsIgnoreCase("double")) {
				p = new com.solvavo.middleware.dataobject.Param();
				p.setName(paramName);
				p.setType("double");
				try{
					p.setValue(jObject.getDouble(paramName) + "");
				}
				catch(JSONException e){
					p.setValue("");
				}
				rec.setParam(p);
			} else if (paramType.equalsIgnoreCase("int")) {
				p = new com.solvavo.middleware.dataobject.Param();
				p.setName(paramName);
				p.setType("int");
				try{
					p.setValue(jObject.getInt(paramName) + "");
				}
				catch(JSONException e){
					p.setValue("");
				}
				rec.setParam(p);
			} else if (paramType.equalsIgnoreCase("boolean")) {
				p = new com.solvavo.middleware.dataobject.Param();
				p.setName(paramName);
				p.setType("boolean");
				try{
					p.setValue(jObject.getBoolean(paramName) + "");
				}
				catch(JSONException e){
					p.setValue("");
				}
				rec.setParam(p);
			}
		}
	}
	
	private static void makeResult(Result result, Service service, JSONObject jObject) throws JSONException{
		ServiceOutput outputDoc = service.getServiceOutput();
		ArrayList<Param> params = outputDoc.getParams();
		// getInt throws JSONException when opstatus is absent, so no param is set on the Result.
		int opstatus = jObject.getInt("opstatus");
		if(opstatus == 0){
			result.setParam(new com.solvavo.middleware.dataobject.Param("opstatus","0","int"));
			// Top-level params are set before the datasets. A dataset failure then leaves a Result
			// that holds opstatus and these params only.
			makeResult(result, params, jObject);
		    makeResult(result,outputDoc.getDatasets(),jObject,true);
		}else{
			result.setParam(new com.solvavo.middleware.dataobject.Param("opstatus",opstatus+"","int"));
			// With this setting on, a missing errmsg throws JSONException after opstatus has
			// already been set.
			if(MiddlewareValidationListener.isLogDescError()) {
			result.setParam(new com.solvavo.middleware.dataobject.Param("errmsg",jObject.getString("errmsg"),"string"));
			}
		}
	}
	
	/**
	 * Uses the same type rules as makeRecord, but each param is set directly on the Result.
	 */
	private static void makeResult(Result result,ArrayList<Param> params, JSONObject jObject){
		int paramsLen = params.size();
		for (int i = 0; i < paramsLen; i++) {
			Param param = params.get(i);
			String paramType = param.getDataType();
			String paramName = param.getName();
			com.solvavo.middleware.dataobject.Param p = null;
			
			if (paramType.equalsIgnoreCase("string")) {
				p = new com.solvavo.middleware.dataobject.Param();
				p.setName(paramName);
				p.setType("string");
				try{
					p.setValue(jObject.getString(paramName));
				}
				catch(JSONException e){
					p.setValue("");
				}
				result.setParam(p);
			} else if (paramType.equalsIgnoreCase("image")) {
				p = new com.solvavo.middleware.dataobject.Param();
				p.setName(paramName);
				p.setType("image");
				try{
					p.setValue(jObject.getString(paramName));
				}
				catch(JSONException e){
					p.setValue("");
				}
				result.setParam(p);
			} else if (paramType.equalsIgnoreCase("double")) {
				p = new com.solvavo.middleware.dataobject.Param();
				p.setName(paramName);
				p.setType("double");
				try{
					p.setValue(jObject.getDouble(paramName) + "");
				}
				catch(JSONException e){
					p.setValue("");
				}
				result.setParam(p);
			} else if (paramType.equalsIgnoreCase("int")) {
				p = new com.solvavo.middleware.dataobject.Param();
				p.setName(paramName);
				p.setType("int");
				try{
					p.setValue(jObject.getInt(paramName) + "");
				}
				catch(JSONException e){
					p.setValue("");
				}
				result.setParam(p);
			} else if (paramType.equalsIgnoreCase("boolean")) {
				p = new com.solvavo.middleware.dataobject.Param();
				p.setName(paramName);
				p.setType("boolean");
				try{
					p.setValue(jObject.getBoolean(paramName) + "");
				}
				catch(JSONException e){
					p.setValue("");
				}
				result.setParam(p);
			}
		}
	}
	
	/**
	 * The boolean argument is not read; it only sets this overload apart from the params overload.
	 */
	private static void makeResult(Result result, ArrayList<Dataset> datasets, JSONObject jObject, boolean b) throws JSONException{
		int datasetsLength = datasets.size();

		for (int m = 0; m < datasetsLength; m++) {
			Dataset dset = datasets.get(m);
			String dataSetId = dset.getId();
			com.solvavo.middleware.dataobject.Dataset dataset = new com.solvavo.middleware.dataobject.Dataset(dataSetId);
			ArrayList<Param> params = dset.getParams();
			// getJSONArray throws JSONException when a declared dataset id is absent or not an
			// array, which ends the whole conversion.
			JSONArray jArray = jObject.getJSONArray(dataSetId);
			for (int j = 0; j < jArray.length(); j++) {
				// Each array element must be a JSON object, or this cast throws
				// ClassCastException.
				JSONObject jObj = (JSONObject) jArray.get(j);
				Record record = new Record();
				makeRecord(record, params, jObj);
				dataset.setRecord(record);
			}
			result.setDataSet(dataset);
		}
	}
}
