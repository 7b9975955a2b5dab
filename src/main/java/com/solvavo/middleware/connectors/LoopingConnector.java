/*
 * Runs one configured inner service repeatedly, once per slice of the request's delimited
 * parameter values, and merges the per-iteration results into one Result. Iterations run either
 * one after another with an optional early stop, or concurrently on a thread pool. execute
 * resolves its settings in three passes: the service configuration first, then the request, then
 * the map returned by pre-processing, with each later source overriding the earlier. It then
 * splits every remaining request parameter on the separator and hands the arrays to
 * ConcurrentServiceCall or SequentialServiceCall. The delegate set by setCallingProcessor handles
 * both the service lookup and every call, and afterwards a service time is recorded and
 * post-processing runs on the unified result.
 */
package com.solvavo.middleware.connectors;

import com.solvavo.middleware.common.CSRIssueLogger;
import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.solvavo.middleware.connectors.logservice.LogService;
import com.solvavo.middleware.connectors.postprocessor.PostProcessUtils;
import com.solvavo.middleware.connectors.preprocessor.PreProcessUtils;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.controller.impl.DataControllerRequestHttpImpl;
import com.solvavo.middleware.dataobject.Param;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.exceptions.ConnectorInitializationException;
import com.solvavo.middleware.exceptions.ProcessorException;
import com.solvavo.middleware.processor.Processor;
import com.solvavo.middleware.registry.vo.ConfigParam;
import com.solvavo.middleware.registry.vo.Service;
import com.solvavo.middleware.services.ServiceDelegate;
import com.solvavo.middleware.session.Session;
import com.solvavo.middleware.utilities.MiddlewareUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Stack;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.NDC;

public class LoopingConnector implements Connector {
	/**
	 * These names serve both as service-configuration parameter names and as request parameter
	 * names; execute leaves request parameters with these names out of the split, so they are
	 * never looped over.
	 */
	private static final String DEPENDANT_TAG = "dependant_tag";
	private static final String DEPENDANT_VALUE = "dependant_value";
	private static final String EXEC_TYPE = "exec_type";
	private static final String LOOP_COUNT = "loop_count";
	private static final String LOOP_SEPARATOR = "loop_separator";
	private static final String SERVICE = "service";
	private static final Logger logger = Logger.getLogger(LoopingConnector.class);
	/**
	 * Read once when the class loads, so changing the logger level at runtime does not switch this
	 * class's debug output on or off.
	 */
	private static final boolean isDebug = logger.isDebugEnabled();

	/**
	 * Set only by setCallingProcessor; the inner service lookup and every iteration's call go
	 * through it, including calls made from pool threads by ServiceTask.
	 */
	private ServiceDelegate svcDelegate = null;

	/**
	 * Concurrent mode builds one ServiceTask per iteration on a clone of the incoming request,
	 * with that iteration's values added, and returns whatever results runTasks collects. A
	 * negative count is rejected with 6004; execute passes one when only a dependant tag and value
	 * were given. A count of zero returns an empty list without creating a pool, and this mode has
	 * no early stop on the dependant value.
	 */
	private ArrayList<Result> ConcurrentServiceCall(int iLoopCount, HashMap<String, Object> params, DataControllerRequest dcRequest,
			DataControllerResponse dcResponse, Service svc) throws ConnectorException {
		ArrayList<Result> resultArray = new ArrayList<Result>();
		if (iLoopCount < 0) {
			throw new ConnectorException("loopingConnector", "6004", "Invalid loop count while execution type is concurrent");
		}
		ArrayList<ServiceTask> task = new ArrayList<ServiceTask>();
		for (int i = 0; i < iLoopCount; i++) {
			// Each task gets its own clone, so the parameters added for one iteration do not leak
			// into another thread's request.
			DataControllerRequest request = dcRequest.clone();
			Iterator<String> keys = params.keySet().iterator();
			if (keys != null) {
				while (keys.hasNext()) {
					String key = keys.next();
					if (params.get(key) instanceof String[]) {
						String[] parameterVals = (String[]) params.get(key);
						// Example: with a=["1","2"], b=["x"] and a count of 3, the iterations get
						// a=1,b=x; a=2,b=x; a=2,b=x, because a shorter array repeats its last
						// value.
						if (parameterVals.length > i) {
							request.addRequestParam_(key, parameterVals[i]);
						} else {
							request.addRequestParam_(key, parameterVals[parameterVals.length - 1]);
						}
					}
				}
				ServiceTask serviceTask = new ServiceTask();
				// The caller's NDC stack is cloned here so that log lines written on pool threads
				// carry the same diagnostic context.
				serviceTask.setServiceExecInfo(svc, request, dcResponse, NDC.cloneStack());
				task.add(serviceTask);
				if (isDebug) {
					logger.debug("Adding the service to the stasks for iteration :" + i);
					keys = request.getParameterNames();
					while (keys != null && keys.hasNext()) {
						String key = keys.next();
						String values = request.getParameter(key);
						logger.debug("The Request Key for iteration " + i + " is " + key + " with value : " + values);
					}
				}
			}
		}
		if (task.size() > 0) {
			ServiceThreadPooler pooler = new ServiceThreadPooler(task.size(), 10);
			try {
				pooler.runTasks(task, resultArray);
			} catch (Exception e) {
				// Any failure from the pool is reported as 6005, and the cause goes only to the
				// masked trace.
				MiddlewareUtils.maskTrace("Unable to execute the services parallely", e);
				throw new ConnectorException("loopingConnector", "6005", "Unable to execute services parallely.");
			} finally {
				// shutDown runs whether the tasks succeed or fail.
				if (pooler != null) {
					pooler.shutDown();
				}
			}
		}
		return resultArray;
	}

	/**
	 * Sequential mode runs the iterations one after another on the calling thread. Each runs on a
	 * new request built over the original HTTP request with an empty map, so it holds only that
	 * iteration's split values. After each non-null result it checks the dependant tag, and when
	 * that parameter's value equals the dependant value the loop stops, keeping the matching
	 * result as the last one. Null results are skipped and never end the loop.
	 */
	private ArrayList<Result> SequentialServiceCall(int iLoopCount, String dependantTag, String dependantValue, HashMap<String, Object> params,
			DataControllerRequest dcRequest, DataControllerResponse dcResponse, Service svc) throws ConnectorException {
		ArrayList<Result> resultArray = new ArrayList<Result>();
		Result serviceResult;
		HttpServletRequest httpRequest = (HttpServletRequest) dcRequest.getOriginalRequest();
		// Without a loop count, one call per value of the longest input, up to the dependant value
		if (iLoopCount < 0) {
			// Example: a="1,2,3" and b="x" split to lengths 3 and 1, so the count becomes 3. Only
			// String[] entries count; if there are none, the count stays negative and the loop
			// body never runs.
			for (Object values : params.values()) {
				if (values instanceof String[])
					iLoopCount = Math.max(iLoopCount, ((String[]) values).length);
			}
		}
		for (int i = 0; i < iLoopCount; i++) {
			if (isDebug) {
				logger.debug("-----------------------START<LOOP COUNT: " + i + ">START----------------------");
			}
			// Unlike the concurrent path, this does not clone dcRequest, so parameters missing
			// from params are absent from each iteration's request.
			DataControllerRequest request = new DataControllerRequestHttpImpl(httpRequest, new HashMap<String, Object>());
			Iterator<String> keys = params.keySet().iterator();
			if (keys != null) {
				while (keys.hasNext()) {
					String key = keys.next();
					if (params.get(key) instanceof String[]) {
						String[] parameterVals = (String[]) params.get(key);
						if (parameterVals.length > i) {
							request.addRequestParam_(key, parameterVals[i]);
						} else {
							request.addRequestParam_(key, parameterVals[parameterVals.length - 1]);
						}
					}
				}
			}
			if (isDebug) {
				logger.debug("Executing the service in iteration :" + i);
				keys = request.getParameterNames();
				while (keys != null && keys.hasNext()) {
					String key = keys.next();
					String values = request.getParameter(key);
					logger.debug("The Request Key for iteration " + i + " is " + key + " with value : " + values);
				}
			}
			try {
				serviceResult = svcDelegate.execute(svc, request, dcResponse);
			} catch (Exception e) {
				// Any exception from the delegate aborts the whole loop with 6004 and drops the
				// results gathered so far.
				logger.error("Unable to instantiate the connector class ");
				throw new ConnectorException("loopingConnector", "6004", "Unable to instantiate the connector class.");
			}
			if (serviceResult != null) {
				if (isDebug)
					logger.debug("Adding the result to the arraylist of results for iteration :" + i);
				resultArray.add(serviceResult);
			}
			if (serviceResult == null)
				continue;
			// With a blank tag the loop always runs the full count.
			if (!StringUtils.isBlank(dependantTag)) {
				Param resp = serviceResult.findParam(dependantTag);
				if (dependantValue != null && resp != null && dependantValue.equals(resp.getValue())) {
					if (isDebug)
						logger
								.debug("Breaking from the loop as dependant_tag :" + dependantTag + " and dependant_value " + dependantValue
										+ " have matched.");
					break;
				}
			}
		}
		return resultArray;
	}

	/**
	 * Times one delegate call for debug logging and turns a ProcessorException into a
	 * ConnectorException that keeps its error code and message; ServiceTask calls it from pool
	 * threads.
	 */
	private Result invokeService(Service svc, DataControllerRequest dcRequest, DataControllerResponse dcResponse)
			throws ConnectorException {
		try {
			long startTime = System.currentTimeMillis();
			if(isDebug)
				logger.debug("-----------------------START<Executing Service of Type:" 
						+ svc.getServiceType() +" with ID:"+ svc.getId() + ">START----------------------");
			Result result = svcDelegate.execute(svc, dcRequest, dcResponse);
			if(isDebug)
				logger.debug("-----------------------END<Executing Service of Type:" 
						+ svc.getServiceType() +" with ID:"+ svc.getId() 
						+ "  Time Taken:"+ (System.currentTimeMillis() - startTime) 
						+ ">END----------------------");
			return result;
		} catch (ProcessorException e) {
			MiddlewareUtils.maskTrace("1582 - Service delegate execute failed", e);
			throw new ConnectorException("LoopingConnector", e.getErrorCode(), e.getMessage());
		}
	}

	/**
	 * A dependant value from the request is taken only when a tag is already known, and values
	 * from the pre-processed map are taken only when they are plain Strings rather than split
	 * arrays.
	 */
	@Override
	public Result execute(Service sr, DataControllerRequest dcRequest, DataControllerResponse dcResponse)
			throws ConnectorInitializationException, ConnectorException {
		if (isDebug) {
			logger.debug("------ LoopingConnector Service Called ----- ");
		}
		// If no "service" entry is configured, serv stays this empty Service and is the one
		// executed.
		Service serv = new Service();
		String appId = dcRequest.getParameter("appID");
		HashMap<String, String> configParams = new HashMap<String, String>();
		// A missing session is only logged, and execution continues.
		if (dcRequest.getSession(false) == null) {
			logger.error("Very rare scenario. Did not find an exisitng session.");
		}
		String exec_type = "Sequential";
		int iLoopCount = -1;
		String delim = ",";
		String depTag = "";
		String depVal = "";

		ArrayList<ConfigParam> confParams = sr.getServiceConfig().getServiceConfig();

		if (confParams != null) {
			int l = confParams.size();
			for (int j = 0; j < l; j++) {
				ConfigParam param = confParams.get(j);
				// Each entry's name selects a setting; names that match none of the constants fall
				// through to configParams, which both the pre-processor and the post-processor
				// receive.
				String name = param.getName();
				if (EXEC_TYPE.equals(name)) {
					if (param.getValue() != null && param.getValue().length() != 0)
						exec_type = param.getValue();
				} else if (SERVICE.equals(name)) {
					String serviceId = param.getValue();

					try {
						serv = svcDelegate.lookupService(appId, serviceId);
					} catch (Exception e) {
						MiddlewareUtils.maskTrace("MW1582: Not able to lookup service with svcID:" + serviceId, e);
						throw new ConnectorException("LoopingConnector", "1582", "Not able to lookup service");
					}
				} else if (LOOP_COUNT.equals(name)) {
					if (param.getValue() != null && param.getValue().length() != 0) {
						try {
							// An unparsable configured loop_count is logged and leaves the count
							// at -1, which then requires a dependant tag and value or fails with
							// 6003.
							iLoopCount = Integer.parseInt(param.getValue());
						} catch (NumberFormatException nfe) {
							logger.error("The loopCount value provided is invalid.");
						}
					}
				} else if (LOOP_SEPARATOR.equals(name)) {
					if (param.getValue() != null && param.getValue().length() != 0)
						delim = param.getValue();
				} else if (DEPENDANT_TAG.equals(name)) {
					if (param.getValue() != null && param.getValue().length() != 0)
						depTag = param.getValue();
				} else if (DEPENDANT_VALUE.equals(name)) {
					if (param.getValue() != null && param.getValue().length() != 0)
						depVal = param.getValue();
				} else
					configParams.put(name, param.getValue());
			}
		} else {
			exec_type = "Sequential";
			delim = ",";
		}
		String loopSeparator = dcRequest.getParameter(LOOP_SEPARATOR);
		if (loopSeparator == null || loopSeparator.length() == 0) {
			if (isDebug) {
				logger
						.debug("Request parameter loop_separator is missing. Defaulting to value present in service-definition file");
			}
			loopSeparator = delim;
		} else if (isDebug) {
			logger.debug("Obtained the loop_separator from request : " + loopSeparator);
		}
		String dependentTag = dcRequest.getParameter(DEPENDANT_TAG);
		if (dependentTag != null && dependentTag.length() != 0) {
			if (isDebug)
				logger.debug("Obtained the dependant_tag from request : " + dependentTag);
			depTag = dependentTag;
		}
		String dependentValue = dcRequest.getParameter(DEPENDANT_VALUE);
		// A dependant value from the request counts only when a tag is already known from
		// configuration or request; otherwise the configured value is kept.
		if (!StringUtils.isEmpty(depTag) && !StringUtils.isEmpty(dependentValue)) {
			if (isDebug)
				logger.debug("Obtained the dependant_value from request : " + dependentValue);
		} else
			dependentValue = depVal;
		String requestLoopCount = dcRequest.getParameter(LOOP_COUNT);
		if (requestLoopCount != null) {
			try {
				if (requestLoopCount.length() != 0) {
					iLoopCount = Integer.parseInt(requestLoopCount);
					if (isDebug) {
						logger.debug("Obtained the loop_count from request : " + iLoopCount);
					}
				}
			} catch (Exception ex) {
				// A parse failure keeps the earlier count, either from configuration or -1.
				logger.error("Request parameter loop_count not found in the request. " + "Defaulting to value in service-def");
			}
		}
		// This check sees only the configuration and request values, so a loop count or dependant
		// pair added later by the pre-processor cannot rescue a request that fails here.
		if (iLoopCount < 0) {
			// if loop count is less than zero and there are no dependant tags/values
			// throw exception.
			if (StringUtils.isEmpty(depTag) || StringUtils.isEmpty(dependentValue)) {
				throw new ConnectorException("loopingConnector", "6003",
						"Mandatory request parameter loop_count or dependant_tag/dependant_value not found in the request");
			}
		}
		Iterator<String> paramNames = dcRequest.getParameterNames();
		ArrayList<Result> resultArray = new ArrayList<Result>();
		HashMap<String, Object> params = new HashMap<String, Object>();
		while (paramNames.hasNext()) {
			String name = paramNames.next();
			if (LOOP_SEPARATOR.equals(name) || LOOP_COUNT.equals(name) || DEPENDANT_TAG.equals(name) || DEPENDANT_VALUE.equals(name))
				continue;
			String s = dcRequest.getParameter(name);
			// Pattern.quote makes the separator literal, so "|" or "." split as plain characters
			// rather than as a regex. Example: "a,b,c" with "," gives three values, and even a
			// one-value parameter becomes a String[].
			String[] intermediatePieces = s.split(Pattern.quote(loopSeparator));
			params.put(name, intermediatePieces);
		}
		// The pre-processor may rewrite params and add loop-control entries; a false return skips
		// the inner service entirely, and an empty list is unified.
		boolean continueExecution = PreProcessUtils.execute(configParams, params, dcRequest, null);
		// Split request values are all String[], and the loop-control names were excluded, so any
		// String found under these keys was put there by the pre-processor.
		if (params.get(DEPENDANT_TAG) instanceof String) {
			dependentTag = (String) params.remove(DEPENDANT_TAG);
		} else
			dependentTag = null;
		if (dependentTag != null && dependentTag.length() != 0) {
			if (isDebug)
				logger.debug("Obtained the dependant_tag from input map: " + dependentTag);
		} else
			dependentTag = depTag;
		// value resolved from the request or the service definition, used when the input map has none
		String requestDependentValue = dependentValue;
		if (params.get(DEPENDANT_VALUE) instanceof String) {
			dependentValue = (String) params.remove(DEPENDANT_VALUE);
		} else
			dependentValue = null;
		// The input-map value wins only when both it and the tag are non-empty; otherwise the
		// request or configured value stands.
		if (StringUtils.isEmpty(dependentTag) || StringUtils.isEmpty(dependentValue))
			dependentValue = requestDependentValue;
		else {
			if (isDebug)
				logger.debug("Obtained the dependant_value from input map : " + dependentValue);
		}
		String loopCount;
		if (params.get(LOOP_COUNT) != null) {
			// String.valueOf lets a non-String entry such as a number serve as the count; a parse
			// failure keeps the earlier count.
			loopCount = String.valueOf(params.remove(LOOP_COUNT));
		} else
			loopCount = null;
		try {
			if (loopCount != null && loopCount.length() != 0) {
				iLoopCount = Integer.parseInt(loopCount);
				if (isDebug)
					logger.debug("Obtained the loop_count from input map : " + iLoopCount);
			}
		} catch (Exception ex) {
			logger.error("Error parsing the loop_count found in the input map.");
		}
		if (isDebug) {
			logger.debug(" AppID: " + appId + " Looping Service ID : " + sr.getId());
			logger.debug("Looping Connector exec_type = " + exec_type);
			logger.debug("Looping Connector loop_count = " + iLoopCount);
			logger.debug("Looping Connector loop_separator = " + loopSeparator);
			logger.debug("Looping Connector dependent tag = " + dependentTag);
			logger.debug("Looping Connector dependent value = " + dependentValue);
		}
		ArrayList<Result> result = null;
		long totalServiceTime = 0;
		long startTime = System.currentTimeMillis();
		if (continueExecution) {
			// The match is exact and case-sensitive, so any other exec_type, including the
			// default, runs sequentially.
			if ("Concurrent".equals(exec_type))
				result = ConcurrentServiceCall(iLoopCount, params, dcRequest, dcResponse, serv);
			else
				result = SequentialServiceCall(iLoopCount, dependentTag, dependentValue, params, dcRequest, dcResponse, serv);

		} else {
			result = resultArray;
		}
		long endTime = System.currentTimeMillis();
		HttpServletRequest request = (HttpServletRequest) dcRequest
				.getOriginalRequest();
		Hashtable<String, String> serviceTimesTable = (Hashtable<String, String>)request.getAttribute("serviceTimesTable");
		// The inner service's times are read as a comma-separated string from an attribute of the
		// original request, under a key built from its id.
		String actualServiceTime = serviceTimesTable == null ? null : serviceTimesTable.get(serv.getId() + "_serviceTimeInMillis");
		logger.info("LoopingConnector|" + sr.getId() + "|" + exec_type
				+ "|Service Times Table==" + serviceTimesTable);
		if (actualServiceTime != null) {
			String serviceTimes[] = actualServiceTime.split(",");
			for (String serviceTime : serviceTimes) {
				if (StringUtils.isNumeric(serviceTime)) {
					long actualTime = Long.parseLong(serviceTime);
					// sequential calls add up, concurrent calls take the longest one
					if (!"Concurrent".equals(exec_type)) {
						actualTime += totalServiceTime;	
					}else if(actualTime <= totalServiceTime) {
						actualTime = totalServiceTime;
					}
					totalServiceTime = actualTime;
				} else {
					logger.error("LoopingConnector|" + sr.getId() + "|Service Time["
							+ serviceTime + "] is Not a Number");
				}
			}
		}
		// With no recorded times, or times summing to zero, the wall-clock time of the loop is
		// used instead.
		if(totalServiceTime == 0) {
			totalServiceTime = (endTime - startTime);
		}
		// The total is recorded against the looping service's own id, not the inner service's id.
		MiddlewareUtils.updateServiceTimeToRequest(dcRequest, totalServiceTime, sr
				.getId());
		LogService.logService(dcRequest,
				"com.solvavo.middleware.connectors.LoopingConnector", ""
						+ (System.currentTimeMillis() - startTime));
		if(isDebug)
			logger.debug("-----------------------END<Total Time:"+ (endTime - startTime)
					+ ", Total Service Time:"+ totalServiceTime +">END----------------------");
		// If unification yields null, post-processing is skipped and null is returned.
		Result unifiedResult = ConnectorUtils.unifyLoopResults(result);
		if (unifiedResult != null) {
			unifiedResult = PostProcessUtils.execute(configParams, unifiedResult, dcRequest);
		}
		return unifiedResult;
	}

	@Override
	public void setCallingProcessor(Processor processor) {
		// Any other processor type is ignored, and svcDelegate keeps its current value.
		if (processor instanceof ServiceDelegate) {
			svcDelegate = (ServiceDelegate) processor;
		}
	}

	/**
	 * A non-static inner class, so call can reach the enclosing connector's invokeService and
	 * delegate. One task is made per iteration and filled through setServiceExecInfo before it is
	 * handed to the pool.
	 */
	public class ServiceTask implements Callable<Result> {

		private Service srvc = null;
		private DataControllerRequest request = null;
		private DataControllerResponse response = null;
		private Stack ndcStack = null;

		@Override
		public Result call() {
			// Adopts the submitting thread's copied NDC stack so that this thread logs under the
			// same context.
			NDC.inherit(ndcStack);
			Result result = null;
			try {
				result = invokeService(srvc, request, response);
			} catch (ConnectorException e) {
				// In case of a connector exception, an error result is returned to the
				// caller instead. A CSR issue is logged as well.
				String csrId = CSRIssueLogger.generateCSRID();
				Session sess = null;
				// The failure becomes an ordinary Result in the list. opstatus carries the error
				// code, errmsg is added only when description logging is enabled, and errid links
				// to the CSR issue logged below.
				result = new Result();
				Param statusParam = new Param("opstatus", e.getErrorCode(), "int");
				result.setParam(statusParam);
				if(MiddlewareValidationListener.isLogDescError()) {
					Param errorParam = new Param("errmsg", e.getMessage(), "string");
					result.setParam(errorParam);
				}
				Param errorIdParam = new Param("errid", csrId, "string");
				result.setParam(errorIdParam);
				// The session is looked up without creating one, and a null id is logged when none
				// exists.
				sess = request.getSession(false);
				CSRIssueLogger.logCSRIssue(csrId, e.getErrorCode(), sess != null ? sess.getId() : null, Calendar.getInstance()
						.getTime(), e.getMessage());
				MiddlewareUtils.maskTrace(e.getMessage(), e);
			}
			return result;
		}

		/**
		 * Must be called before call; fields left unset stay null.
		 */
		public void setServiceExecInfo(Service serv, DataControllerRequest dcRequest, DataControllerResponse dcResponse, Stack stack) {
			srvc = serv;
			request = dcRequest;
			response = dcResponse;
			ndcStack = stack;
		}
	}
}
