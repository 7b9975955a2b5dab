package com.solvavo.middleware.convertions;

import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.solvavo.middleware.dataobject.Dataset;
import com.solvavo.middleware.dataobject.Param;
import com.solvavo.middleware.dataobject.Record;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.utilities.MiddlewareUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a Result into one JSON object, the inverse of JSONToResult: each param as name: value
 * (int, double and boolean params unquoted when their value parses), each dataset as
 * id: [ {record}, ... ] and each top-level record as id: {record}.
 */
public class ResultToJSON {

	public static String convert(Result result) throws JSONException {
		return toJSON(result, false).toString();
	}

	/** As convert, with the values of the params named in the key list masked, for logging. */
	public static String debugConvert(Result result) throws JSONException {
		return toJSON(result, true).toString();
	}

	private static JSONObject toJSON(Result result, boolean mask) throws JSONException {
		return toJSON(result.getParamList(), result.getDataSets(), result.getRecords(), mask);
	}

	private static JSONObject toJSON(ArrayList<Param> params, ArrayList<Dataset> datasets,
			ArrayList<Record> records, boolean mask) throws JSONException {
		JSONObject json = new JSONObject();
		for (Param param : params) {
			if (mask && MiddlewareValidationListener.getKeyList().contains(param.getName())) {
				json.put(param.getName(), MiddlewareUtils.maskString(param.getValue()));
			} else {
				json.put(param.getName(), value(param));
			}
		}
		for (Dataset dataset : datasets) {
			JSONArray rows = new JSONArray();
			for (Record record : dataset.getRecords()) {
				rows.put(toJSON(record.getParams(), record.getDatasets(), record.getRecords(), mask));
			}
			json.put(dataset.getId(), rows);
		}
		for (Record record : records) {
			json.put(record.getID(), toJSON(record.getParams(), record.getDatasets(), record.getRecords(), mask));
		}
		return json;
	}

	private static Object value(Param param) {
		String value = param.getValue();
		String type = param.getType();
		if (value == null) {
			return "";
		}
		try {
			if ("int".equalsIgnoreCase(type)) {
				return Long.valueOf(value.trim());
			} else if ("double".equalsIgnoreCase(type)) {
				return Double.valueOf(value.trim());
			} else if ("boolean".equalsIgnoreCase(type)
					&& ("true".equalsIgnoreCase(value.trim()) || "false".equalsIgnoreCase(value.trim()))) {
				return Boolean.valueOf(value.trim());
			}
		} catch (NumberFormatException e) {
			// not a number of its declared type: sent as text
		}
		return value;
	}
}
