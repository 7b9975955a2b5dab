/*
 * Runs a composite service: it looks up the member services named in the composite's
 * configuration, runs them one after another or in parallel, and merges their results into one
 * Result. In sequential mode, each member's result params, datasets and records are copied into
 * the shared request as request params before the next member runs. In parallel mode, each task
 * gets its own cloned request and the caller's NDC stack. Afterwards, a composite service time is
 * derived from per-member timings on the servlet request, and the merged result is post-processed
 * with the leftover config entries. execute relies on svcDelegate having been set through
 * setCallingProcessor.
 */
package com.solvavo.middleware.connectors;

import com.solvavo.middleware.common.CSRIssueLogger;
import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.solvavo.middleware.connectors.logservice.LogService;
import com.solvavo.middleware.connectors.postprocessor.PostProcessUtils;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.dataobject.Dataset;
import com.solvavo.middleware.dataobject.Param;
import com.solvavo.middleware.dataobject.Record;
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
import java.util.concurrent.ExecutionException;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.NDC;

public class CompositeConnector implements Connector {
	private static final Logger logger = Logger.getLogger(CompositeConnector.class);
    /**
     * Evaluated once when the class loads, so a later change of the log level does not switch
     * debug logging on or off here.
     */
    private static final boolean isDebug=logger.isDebugEnabled();
    /**
     * Set only by setCallingProcessor, and only when the processor is a ServiceDelegate; used both
     * to look up members and to execute them.
     */
    private ServiceDelegate svcDelegate = null;

	private void ParamstoRequestParam(ArrayList<Param> params,DataControllerRequest request){
		for (int i = 0; i < params.size(); i++) {
			Param p = params.get(i);
			request.addRequestParam_(p.getName(), p.getValue());
		}
	}
	/**
	 * Works together with RecordstoRequestParam to walk nested datasets and records depth-first,
	 * flattening every param found at any depth into plain request params with unprefixed names.
	 */
	private void DatasettoRequestParam(ArrayList<Dataset> dsets,DataControllerRequest request){
		for (int i = 0; i < dsets.size(); i++) {
			Dataset d = dsets.get(i);
			if(d.getRecords().size()>0)
				RecordstoRequestParam(d.getRecords(),request);
		}
	}
	/**
	 * For each record, its own params are added first, then its datasets, then its child records,
	 * so params appear in that walk order.
	 */
	private void RecordstoRequestParam(ArrayList<Record> records,DataControllerRequest request){
		for (int i = 0; i < records.size(); i++) {
			Record rec = records.get(i);
			if(rec.getParams().size()>0)
				ParamstoRequestParam(rec.getParams(),request);
			if(rec.getDatasets().size()>0)
				DatasettoRequestParam(rec.getDatasets(),request);
			if(rec.getRecords().size()>0)
				RecordstoRequestParam(rec.getRecords(),request);
		}
	}
	
	/**
	 * Shared by the sequential loop and ServiceTask; wraps a ProcessorException into a
	 * ConnectorException that keeps the error code and message, and logs the stack trace only when
	 * trace masking is off.
	 */
	private Result invokeService(Service s, DataControllerRequest request, 
			DataControllerResponse response) throws ConnectorException{
		Result result = null;
		try {
            long startTime=System.currentTimeMillis();
            if (isDebug) logger.debug("-----------------------START<Executing Service of Type:"+s.getServiceType()+" with ID:"+s.getId()+">START----------------------");
			result = svcDelegate.execute(s, request, response);		
			if (isDebug) logger.debug("-----------------------END<Executing Service of Type:"+s.getServiceType()+" with ID:"+s.getId()+"  Time Taken:"+(System.currentTimeMillis()-startTime)+">END----------------------");
		}catch (ProcessorException e) {
			if(!MiddlewareValidationListener.isMaskTrace())
				logger.error("1582 - Service delegate execute failed", e);
			else
				logger.error("1582 - Service delegate execute failed");
			throw new ConnectorException("compositeConnector",e.getErrorCode(), e.getMessage());
		}
		return result;
	}

	/**
	 * Merges params and datasets of all results; flags an error if any result lacks opstatus 0.
	 */
	private Result unifyResults(ArrayList results) {
		Result merged = new Result();
        // Counts params named opstatus whose value is "0" across all results. Example: three
        // results where two carry opstatus 0 gives status 2, which is less than 3, so the error
        // below is set.
        int status = 0;
        if (isDebug) logger.debug("Total no. of results : " + results.size());
		for (int k = 0; k < results.size(); k++) {
			Result memberResult = (Result)results.get(k);
			// A null entry still counts in results.size() but adds no success, so it alone makes
			// the composite report failure.
			if (memberResult == null) continue;
			ArrayList<Param> params = memberResult.getParamList();
			ArrayList<Dataset> dsets = memberResult.getDataSets();
			Iterator<Param> pitr = params.iterator();
			while(pitr.hasNext()) {
				Param p = pitr.next();
				// On duplicate names, the first result's param wins and later ones are dropped,
				// which is why ServiceTask suffixes status params with the service id.
				if (merged.findParam(p.getName()) == null)
					merged.getParamList().add(p);
				if("opstatus".equals(p.getName())&&"0".equals(p.getValue()))
					status++;
			}
			Iterator<Dataset> ditr = dsets.iterator();
			while(ditr.hasNext()) {
				Dataset ds = ditr.next();
				// Datasets that share an id are combined by appending the later records to the
				// first-seen dataset with that id.
				Dataset mergedDataset = merged.findDataset(ds.getId());
				if (mergedDataset == null)
					merged.getDataSets().add(ds);
				else {
					mergedDataset.getRecords().addAll(ds.getRecords());
				}
			}	
		}
		// An empty result list gives 0 < 0, so no error is flagged when there were no members.
		if(status < results.size()){
			
			merged.setParam(new Param("opstatus", "1582", "int"));
			merged.setParam(new Param("errmsg", "One or more of the services failed in composite service.", "string"));
		
		}
		return merged;
	}

	/* (non-Javadoc)
	 * @see com.solvavo.middleware.connectors.Connector#execute(com.solvavo.middleware.registry.vo.Service, com.solvavo.middleware.controller.DataControllerRequest, com.solvavo.middleware.controller.DataControllerResponse)
	 */
	@Override
	public Result execute(Service s, DataControllerRequest request, DataControllerResponse response) throws ConnectorInitializationException, ConnectorException {		
        if (isDebug) logger.debug("Composite Execute Service Called");
        ArrayList services =new ArrayList();
		String appId= request.getParameter("appID");
        // The session is only checked here; a missing one is logged but does not stop execution.
        Session sess = request.getSession(false);
        if (sess==null){
        	logger.error("Very rare scenario. Did not find an exisitng session when in scrapping connector.");
        }
		
		// Collects every config entry other than service and exec_type for post-processing; a
		// repeated name keeps its last value.
		HashMap config =new HashMap();
        // The comparison below is exact and case-sensitive, so any exec_type other than
        // "Sequential" selects the parallel path.
        String execType = "Sequential";
		ArrayList<ConfigParam> svcConfig = s.getServiceConfig().getServiceConfig();
		if (svcConfig != null){
			int l = svcConfig.size();
			for (int i = 0; i < l; i++) {
				ConfigParam configParam =svcConfig.get(i);
				if("service".equals(configParam.getName())){
					String svcId = configParam.getValue();
					try{
					// Members run in config order; one failed lookup aborts the whole composite
					// before any member executes.
					services.add(svcDelegate.lookupService(appId, svcId)); //Buss level Service List
					}catch (ProcessorException e) {
						MiddlewareUtils.maskTrace("Not able to lookup service with svcID:"+ svcId, e);
						throw new ConnectorException("compsoitConnector","1582", "Not able to lookup service.");
					}	
				} else if("exec_type".equals(configParam.getName())){
					execType = configParam.getValue();
				} else {
					config.put(configParam.getName(), configParam.getValue());
				}
			}
		}

        if (isDebug) logger.debug("execution Type : " + execType + " AppID: " + appId + " Composite Service ID : " + s.getId());
		ArrayList resultList = new ArrayList();
		long timeStart = System.currentTimeMillis();
        if (isDebug) logger.debug("-----------------------START<Execution Type:"+execType+">START----------------------");
        if ("Sequential".equals(execType)) {
        	Result memberResult = null;
            for (int j = 0; j < services.size(); j++) {
                Service member = (Service)services.get(j);
    			if (isDebug) logger.debug("Service of Type:"+member.getServiceType()+" with ID:"+member.getId());
                // The first member sees only the original request; at each later step, only the
                // immediately preceding member's result is copied in.
                if (memberResult != null) {
                	ArrayList<Param> params = memberResult.getParamList();
                	ArrayList<Dataset> dsets = memberResult.getDataSets();
                	Iterator<Param> pitr = params.iterator();
        			while(pitr.hasNext()) {
        				Param p = pitr.next();
        				request.addRequestParam_(p.getName(), p.getValue());
        			}
        			if(dsets.size()>0)
        				DatasettoRequestParam(dsets,request);
        			if(memberResult.getRecords().size()>0)
        				RecordstoRequestParam(memberResult.getRecords(),request);
                }
                try {
                    memberResult = invokeService(member,request,response);
                } catch (ConnectorException e) {
                    logger.error("Unable to execute the service " + member.getId() + " due to previous errors.");
                    memberResult = new Result();
                    memberResult.setParam(new Param("opstatus", e.getErrorCode(), "int"));
                    memberResult.setParam(new Param("errmsg", e.getMessage(), "string"));
                }
            	// Added even when the call failed, then as a result of its own that holds the
            	// error's opstatus and errmsg.
            	resultList.add(memberResult);
            }
        } else {
        	ArrayList rtasks =new ArrayList();
            for (int j = 0; j < services.size(); j++) {
                ServiceTask srvc = new ServiceTask();
                Service member = (Service)services.get(j);
    			if (isDebug) logger.debug("Service of Type: "+member.getServiceType()+" with ID:"+member.getId());
                // Cloning the request keeps parallel members from seeing each other's request
                // params; the NDC stack is captured in the calling thread, so worker log lines
                // keep the same diagnostic context.
                srvc.setServiceExecInfo(member, request.clone(), response,NDC.cloneStack());
                rtasks.add(srvc);
            }
	        if (isDebug) logger.debug("Total no. of services : " + rtasks.size());
        	if(rtasks.size()>0){
              	// A new pooler is created for each call and is shut down in the finally block
              	// whatever the outcome.
              	ServiceThreadPooler pooler= new ServiceThreadPooler(rtasks.size(), 5);
    			try {
    				// resultList is handed to the pooler, and whatever it holds afterwards is what
    				// unifyResults merges.
    				pooler.runTasks(rtasks, resultList);
    			} catch (InterruptedException e) {
    				MiddlewareUtils.maskTrace("Not able to execute service parallely", e);
    				throw new ConnectorException("compsoitConnector","1582", "Not able to execute service parallely.");
    			} catch (ExecutionException e) {
    				logger.error("Not able to execute service parallely", e);
    				throw new ConnectorException("compsoitConnector","1582", "Not able to execute service parallely.");
    			} finally {
    				if(pooler!=null) {
    					pooler.shutDown();
    				}
    			}
        	}
        }

		long timeEnd = System.currentTimeMillis();
        long compositeServiceTime = 0;
		// Assumes the original request is an HttpServletRequest; the timing table attribute may be
		// absent, which the null check below allows for.
		HttpServletRequest req = (HttpServletRequest)request.getOriginalRequest();
		Hashtable serviceTimeTable = (Hashtable) req.getAttribute("serviceTimesTable");
		Long totalTime = null;
		logger.info("CompositeConnector|" + s.getId() +"|"+ execType +"|Service Times Table==" + serviceTimeTable);
		for (int j = 0; j < services.size(); j++) {
			Service member = (Service) services.get(j);
			// Each member's timing is stored under its id plus "_serviceTimeInMillis" as a
			// comma-separated string, of which only the first field is used.
			String val = serviceTimeTable == null ? null : (String) serviceTimeTable.get(member.getId()+"_serviceTimeInMillis");
			if(isDebug) logger.debug("CompositeConnector|" + s.getId() + "|Service Time for " +member.getId()+" ==" + val);
			if(val != null) {
				String[] times = val.split(",");
				// Only digit-only values are used, so a value such as "-5" or "12.3" is skipped.
				// Example: members timed "120,..." and "80,..." give 200 in sequential mode and
				// 120 in parallel mode.
				if (StringUtils.isNumeric(times[0])==true) {
					totalTime = Long.parseLong(times[0]);
					
					// sequential services add up, parallel ones take the longest
					if ((times[0] != null) && ("Sequential".equals(execType))) {
						compositeServiceTime += totalTime.longValue();
					} else if (times[0] != null) {
						if (totalTime > compositeServiceTime) {
							compositeServiceTime = totalTime.longValue();
						}
					}
				} else {
					if(isDebug) logger.debug("CompositeConnector|" + s.getId() + "|Service Time is Not a Number");
				}
				// Each consumed entry is removed from the shared table, so later reads of the
				// table no longer see it.
				serviceTimeTable.remove(member.getId()+"_serviceTimeInMillis");
			}
		}

        // Falls back to wall-clock time when no usable member time was found or all of them were
        // zero.
        if (compositeServiceTime == 0) {
            compositeServiceTime = timeEnd - timeStart;
        }
       	// Records the composite's own time under its id.
       	MiddlewareUtils.updateServiceTimeToRequest(request, compositeServiceTime, s.getId());
        LogService.logService(request, "com.solvavo.middleware.connectors.CompositeConnector", ""+compositeServiceTime);
		if(isDebug) logger.debug("-----------------------END<Service:"+s.getId()+"; Execution Type:"+execType+"; Total Time:"+(timeEnd - timeStart)+"; Service Time:"+compositeServiceTime+">END----------------------");

		Result unifiedResult = unifyResults(resultList);
        // Post-processing receives the leftover config entries collected at the start of execute.
        unifiedResult = unifiedResult != null ? PostProcessUtils.execute(config, unifiedResult, request) : unifiedResult;
		return unifiedResult;
	}
	
    /**
     * Runs one member in parallel mode; setServiceExecInfo must fill its fields before the task is
     * run.
     */
    public class ServiceTask implements Callable<Result> {
    
        private Service srvc = null;
        private DataControllerRequest request = null;
        private DataControllerResponse response = null;
        private Stack ndcStack = null;

        @Override
        public Result call() {
            // Installs the captured NDC stack in the worker thread so its log lines carry the
            // caller's context.
            NDC.inherit(ndcStack);
            Result result = null;
            try {
            	result = invokeService(srvc,request,response);
            } catch (ConnectorException e) {
                // A failure is turned into an error result and logged under a new CSR id; errmsg
                // is included only when descriptive error logging is enabled.
                String csrId = CSRIssueLogger.generateCSRID();
                result = new Result();
                result.setParam(new Param("opstatus", e.getErrorCode(), "int"));
                if(MiddlewareValidationListener.isLogDescError()) {
					result.setParam(new Param("errmsg", e.getMessage(), "string"));
				}
                Session sess = request.getSession(false);
                CSRIssueLogger.logCSRIssue(csrId, e.getErrorCode(), sess != null ? sess.getId() : null, Calendar.getInstance().getTime(), e.getMessage());
                MiddlewareUtils.maskTrace(e.getMessage(), e);
            }
            // suffix status params with the service id so they survive merging
            Param opv = result.findParam("opstatus");
            if (opv != null) {
            	result.setParam(new Param("opstatus_" + srvc.getId(), opv.getValue(),"int"));
            	// A successful member keeps its plain opstatus "0", so unifyResults counts it. A
            	// failed member keeps only opstatus_<id>. Example: A returns 0 and B returns 1582,
            	// giving status 1 < 2, so the composite reports 1582.
            	if(!"0".equals(opv.getValue())) {
            		result.removeParam(opv);
            	}
            }
            Param error = result.findParam("errmsg");
            // errmsg and faultcode are always moved to suffixed names so that each member's value
            // survives the first-wins merge.
            if (error != null) {
            	result.setParam(new Param("errmsg_" + srvc.getId(), error.getValue(),"string"));
            	result.removeParam(error);
            }
            Param fc = result.findParam("faultcode");
            if (fc != null) {
            	result.setParam(new Param("faultcode_" + srvc.getId(), fc.getValue(),"string"));
            	result.removeParam(fc);
            }
            return result;
        }

        public void setServiceExecInfo(Service s, DataControllerRequest dcr, 
                DataControllerResponse res,Stack nstack) {    
            srvc = s;
            request = dcr;
            response = res;
            ndcStack = nstack;
        }
    }

	@Override
	public void setCallingProcessor(Processor processor) {
		// Any other processor type is ignored, leaving svcDelegate unchanged.
		if (processor instanceof ServiceDelegate)
        this.svcDelegate = (ServiceDelegate)processor;
	}  
}
