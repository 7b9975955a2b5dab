/*
 * Runs a configured list of processors in order against one request, and all of them fill one
 * shared response. initConfig must be called first: it stores the sequence configuration and the
 * data controller once and reads whether metadata checks are on. execute then walks the processor
 * references in order and looks each processor up through the data controller. A processor is
 * skipped when its Velocity condition renders false, and when metadata checks are on, its declared
 * request, session and context keys are verified before it runs. Processor and controller failures
 * are rethrown as sequence exceptions carrying the sequence name and the processor that was
 * current.
 */
package com.solvavo.middleware.sequence.impl;

import com.solvavo.middleware.config.DataControllerConfigDocument;
import com.solvavo.middleware.controller.DataController;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.controller.impl.DataControllerResponseImpl;
import com.solvavo.middleware.exceptions.ControllerException;
import com.solvavo.middleware.exceptions.ControllerInitializationException;
import com.solvavo.middleware.exceptions.ProcessorException;
import com.solvavo.middleware.exceptions.SequenceException;
import com.solvavo.middleware.exceptions.SequenceInitializationException;
import com.solvavo.middleware.processor.Processor;
import com.solvavo.middleware.sequence.Sequence;
import com.solvavo.middleware.session.Session;
import com.solvavo.middleware.utilities.MiddlewareUtils;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

public class SequenceImpl implements Sequence {
	
	private static final String _OUTPUT_ = "output";
	private static final String _REQUEST_ = "request";
	private static final String _SESSION_ = "session";
	private static final String _CHAIN_ = "chain";
	private static final String _CUSTOM_ = "custom";
	/**
	 * A condition equal to this empty string is treated like no condition, so the processor runs
	 * without evaluation.
	 */
	private static final String _NONE_ = "";
	
	private static final Logger log = Logger.getLogger(SequenceImpl.class);
	private DataControllerConfigDocument.DataControllerConfig.SequenceConfiguration sconfig_ = null;
	/**
	 * Set by the first initConfig call; later calls change nothing, so the first configuration and
	 * controller stay in place.
	 */
	private boolean initialized_ = false;
	private DataController dataController_=null;
	/**
	 * True only when the sequence configuration's checkMetadata attribute is exactly true; it
	 * gates the call to checkMetadata before each processor in execute.
	 */
	private boolean checkMetadata_ = false;

	/**
	 * Returns true only when every declared param passes, checking the request group, then
	 * session, then context, and returning false at the first failure after logging it. A param
	 * fails when its key is absent, or when its value is null and its excludedValues text contains
	 * null. A key that is present with a null value passes when null is not excluded. A missing
	 * metadata section skips that group.
	 */
	private boolean checkMetadata(DataControllerRequest request, DataControllerConfigDocument.DataControllerConfig.ProcessorConfiguration processorConfig){		
		boolean metadataCompliance = false;        
        DataControllerConfigDocument.DataControllerConfig.ProcessorConfiguration.RequestMetadata requestMetadata = processorConfig.getRequestMetadata();
        if(requestMetadata != null){
	        DataControllerConfigDocument.DataControllerConfig.ProcessorConfiguration.RequestMetadata.Param[] requestParams = requestMetadata.getParamArray();
	        for(int cnt=0; cnt < requestParams.length; cnt++)
	        {
	            String paramToCheck = requestParams[cnt].getName();  
	            String excludedValues = requestParams[cnt].getExcludedValues();
	            // Presence is checked apart from the value, so a declared key with a null value
	            // can still pass unless null is listed in excludedValues.
	            if(!request.containsKeyInRequest(paramToCheck))
	            {
	            	log.error("Metadata Mismatch:  "+paramToCheck+" doesnt exist in Request");
	                return metadataCompliance;
	            }
	            else if (request.getParameter(paramToCheck) == null && excludedValues.contains("null")) {
                    log.error("Metadata Mismatch:  Value for "+paramToCheck+" in Request is null");
                    return metadataCompliance;
                }
	        }
        }
        DataControllerConfigDocument.DataControllerConfig.ProcessorConfiguration.SessionMetadata sessionMetadata = processorConfig.getSessionMetadata();
        if(sessionMetadata != null)
        {
            // The session is fetched only when session metadata is configured.
            Session session = request.getSession();
	        DataControllerConfigDocument.DataControllerConfig.ProcessorConfiguration.SessionMetadata.Param[] sessionParams = sessionMetadata.getParamArray();
	        for(int cnt=0; cnt < sessionParams.length; cnt++)
	        {
	            String paramToCheck = sessionParams[cnt].getName();
	            String excludedValues = sessionParams[cnt].getExcludedValues();
	            if(!session.containsKey(paramToCheck))
	            {
	            	log.error("Metadata Mismatch:  "+paramToCheck+" doesnt exist in Session");
	                return metadataCompliance;
	            }
	            else if (session.getAttribute(paramToCheck) == null && excludedValues.contains("null")) {
                    log.error("Metadata Mismatch:  Value for "+paramToCheck+" in Session is null");
                    return metadataCompliance;
                }
	            
	        }
        }
        DataControllerConfigDocument.DataControllerConfig.ProcessorConfiguration.ContextMetadata contextMetadata = processorConfig.getContextMetadata();
        if(contextMetadata != null)
        {
	        DataControllerConfigDocument.DataControllerConfig.ProcessorConfiguration.ContextMetadata.Param[] contextParams = contextMetadata.getParamArray();
	        for(int cnt=0; cnt < contextParams.length; cnt++)
	        {
	            String paramToCheck = contextParams[cnt].getName();
	            String excludedValues = contextParams[cnt].getExcludedValues();
	            // Context params are checked against request context keys and read back through
	            // getAttribute.
	            if(!request.containsKeyInRequestContext(paramToCheck))
	            {
	            	log.error("Metadata Mismatch:  "+paramToCheck+" doesnt exist in Request Context");
	                return metadataCompliance;
	            }
	            else if (request.getAttribute(paramToCheck) == null && excludedValues.contains("null")) {
                    log.error("Metadata Mismatch:  Value for "+paramToCheck+" in Context is null");
                    return metadataCompliance;
                }
	        }
        }
        // Reached only when no param failed, which includes the case where all three sections are
        // absent.
        return true;
     }

     /**
      * Wraps the condition text in a Velocity #if directive, renders it with the given context and
      * reads the output as the result. For example, $amount > 100 becomes #if($amount > 100) true
      * #else false #end, which renders " true " when amount is 150. Any exception is passed to
      * MiddlewareUtils.maskTrace and yields false, so the processor is skipped rather than failing
      * the sequence.
      */
     private boolean evalCondition(String condition, VelocityContext evalContext) {
            boolean result = false;
            try {
                Velocity.init();
                String evalStatement = "#if(${cond}) true #else false #end".replace("${cond}",condition);
                StringWriter evalResult = new StringWriter();
                Velocity.evaluate(evalContext, evalResult, "sequenceCondition",new StringReader(evalStatement));
                // contains is used rather than equals because the rendered text keeps the spaces
                // around true or false.
                if(evalResult.getBuffer().toString().contains("true")) {
                    result = true;
                }
            } catch (Exception e) {
                MiddlewareUtils.maskTrace(e.getMessage(), e);
            }            
            return result;
     }
     
    /**
     * Request parameters are put first and attributes second, so an attribute with the same name
     * as a parameter replaces it in the context.
     */
    private VelocityContext getEvalContext(DataControllerRequest dcRequest) {
            VelocityContext evalContext = new VelocityContext();
            Iterator<String> paramIter = dcRequest.getParameterNames();
             while(paramIter.hasNext()) {
                 String param = paramIter.next();
                 evalContext.put(param, dcRequest.getParameter(param));
            }
             Iterator<String> attribIter = dcRequest.getAttributeNames();
             while(attribIter.hasNext()) {
                 String param = attribIter.next();
                 evalContext.put(param, dcRequest.getAttribute(param));
            }
            return evalContext;
    }

	@Override
	public DataControllerResponse execute(DataControllerRequest dcRequest) throws SequenceInitializationException, SequenceException {

		// The same response object goes to every processor, so each one can add to what earlier
		// processors wrote.
		DataControllerResponseImpl response = new DataControllerResponseImpl();		
		String sequenceName = sconfig_.getName();
		DataControllerConfigDocument.DataControllerConfig.SequenceConfiguration.ProcessorRef[] processorRefs = sconfig_.getProcessorRefArray();
		// Declared outside the loop so the outer catch blocks can report the processor that was
		// active when a controller error occurred.
		String processor_name = null;
		try{
			//Iterate over the list of processors and execute them
			for (int i = 0; i < processorRefs.length; i++)
			{
			    processor_name = processorRefs[i].getName().trim();
	            log.debug("\n");
				log.debug("Executing " + processor_name);
				Processor processor = dataController_.getProcessor(processor_name);
				// Rebuilt for each processor, so a condition sees parameters and attributes set by
				// processors earlier in the sequence.
				VelocityContext evalContext = getEvalContext(dcRequest);
				String conditionStatement = processorRefs[i].getCondition();
                // A null or empty condition runs the processor unconditionally; otherwise it runs
                // only when evalCondition returns true.
                if(conditionStatement != null && !conditionStatement.equals(_NONE_)) {
                	if(evalCondition(conditionStatement, evalContext)) {
		        		try{
				        	// Metadata is checked only after the condition passed; a mismatch
				        	// stops the whole sequence with error code 5104.
				        	if (checkMetadata_ && !checkMetadata(dcRequest, dataController_.getProcessorConfiguration(processor_name))){
				        		throw new SequenceException(sequenceName, processor_name,"5104","Metadata mismatch: Either request,session or context data doesnt match with metadata configuration");
				        	}
				        	log.debug("executing "+processor_name);
				        	processor.execute(dcRequest, response);	
		        		}catch(ProcessorException e){
		        			log.debug(e.getMessage());
							// Keeps the processor's own error code and message, adding the
							// sequence and processor names.
							throw new SequenceException(sequenceName, processor_name,e.getErrorCode(),e.getMessage());
		        		}
					} else {
						log.debug("Did not execute " + processor_name+" as condition did not meet the criteria");
					}
				} else {
		        	try{
		        	if (checkMetadata_ && !checkMetadata(dcRequest, dataController_.getProcessorConfiguration(processor_name))){
		        			log.debug("Metadata mismatch: in "+processor_name);
		        			throw new SequenceException(sequenceName, processor_name,"5104","Metadata mismatch: Either request,session or context data doesnt match with metadata configuration");
		        	}
	        	log.debug("executing "+processor_name);
	        	processor.execute(dcRequest, response);
		        	}catch(ProcessorException e){
			        	log.debug(e.getMessage());
							throw new SequenceException(sequenceName, processor_name,e.getErrorCode(),e.getMessage());
			        	}
				}
			    log.debug("\n");
			}
		// Reached only after every processor either ran or was skipped by its condition.
		return response;

		}catch(ControllerException e){
			// Controller errors raised in the loop become SequenceException; controller
			// initialization errors become SequenceInitializationException, both with the current
			// processor name.
			throw new SequenceException(sequenceName, processor_name,e.getErrorCode(),e.getMessage());
		}catch(ControllerInitializationException e){
			throw new SequenceInitializationException(sequenceName, processor_name,e.getErrorCode(),e.getMessage());
		}
		
	}	// end execute

	@Override
	public void initConfig(DataControllerConfigDocument.DataControllerConfig.SequenceConfiguration sconfig,DataController dataController) throws SequenceInitializationException {

		if(!initialized_){
			dataController_=dataController;
			sconfig_= sconfig;
			String checkMetadata = sconfig_.getCheckMetadata();
			    // Only the exact lowercase string true turns checks on; any other value, or none,
			    // leaves them off.
			    if(checkMetadata != null && checkMetadata.equals("true"))
			     {
			        checkMetadata_ = true;
			     }
			initialized_ = true;
		}
		
	}	// end initConfig

}
