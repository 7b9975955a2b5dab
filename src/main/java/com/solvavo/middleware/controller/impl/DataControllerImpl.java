/*
 * Loads an XML controller configuration into name-keyed maps, turns request parameters into a
 * sequence name, builds and caches that sequence and any processors it asks for, and runs the
 * sequence for each request. processHttpRequest is the servlet entry point: it initializes the
 * shared InstanceManager controller on first use, wraps the HTTP request, calls
 * processDataRequest, and returns either the chunkedresults_json attribute or a JSON error built
 * from the exception. init must succeed before processDataRequest, which otherwise throws code
 * 5000, and reloadConfig rereads the file name that init stored.
 */
package com.solvavo.middleware.controller.impl;

import com.solvavo.middleware.common.CSRIssueLogger;
import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.solvavo.middleware.config.DataControllerConfigDocument;
import com.solvavo.middleware.config.DataControllerConfigDocument.DataControllerConfig;
import com.solvavo.middleware.config.DataControllerConfigDocument.DataControllerConfig.AppConfiguration;
import com.solvavo.middleware.config.DataControllerConfigDocument.DataControllerConfig.ChannelConfiguration;
import com.solvavo.middleware.config.DataControllerConfigDocument.DataControllerConfig.ProcessorConfiguration;
import com.solvavo.middleware.config.DataControllerConfigDocument.DataControllerConfig.SequenceConfiguration;
import com.solvavo.middleware.controller.DataController;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerRequestFactory;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.convertions.ResultToJSON;
import com.solvavo.middleware.dataobject.Param;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.exceptions.ControllerException;
import com.solvavo.middleware.exceptions.ControllerInitializationException;
import com.solvavo.middleware.exceptions.ProcessorInitializationException;
import com.solvavo.middleware.exceptions.SequenceException;
import com.solvavo.middleware.exceptions.SequenceInitializationException;
import com.solvavo.middleware.processor.Attribute;
import com.solvavo.middleware.processor.Configuration;
import com.solvavo.middleware.processor.Processor;
import com.solvavo.middleware.processor.impl.ConfigurationImpl;
import com.solvavo.middleware.sequence.Sequence;
import com.solvavo.middleware.session.Session;
import com.solvavo.middleware.utilities.ConfigUtility;
import com.solvavo.middleware.utilities.MiddlewareUtils;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * The four config maps are filled by load from the XML file. sequences_ and processors_ are caches
 * filled on first lookup. The lookups, load and reloadConfig lock this controller, so a lookup
 * waits for a reload to finish.
 */
public class DataControllerImpl implements DataController {

	private static final Logger log = Logger
			.getLogger(DataControllerImpl.class);

	/**
	 * Read once when the class loads, so changing the log4j level at runtime does not switch this
	 * class's debug output on or off.
	 */
	private static final boolean isDebug = log.isDebugEnabled();

	private static DataController dataController_ = null;

	/**
	 * Set only by init after load returns normally; a failed load leaves it false so the next init
	 * tries again, and reloadConfig never resets it.
	 */
	private boolean initialized_ = false;

	/**
	 * File path given to init; both load and reloadConfig parse this same file.
	 */
	private String configFileName_ = null;

	/**
	 * Trimmed processor name to its ProcessorConfiguration element; a repeated trimmed name
	 * replaces the earlier entry.
	 */
	private HashMap processorConfig_ = new HashMap();

	/**
	 * Same rule as processorConfig_, for SequenceConfiguration elements.
	 */
	private HashMap sequenceConfig_ = new HashMap();

	/**
	 * Key "appid:channel", each part trimmed, to a trimmed sequence name; applications missing
	 * appid, channel name or sequence are skipped.
	 */
	private HashMap appConfig_ = new HashMap();

	/**
	 * Trimmed channel name to trimmed sequence name, the fallback when appConfig_ has no entry for
	 * the request.
	 */
	private HashMap channelConfig_ = new HashMap();

	/**
	 * Sequence instances by name, created and initialized on the first getSequence call for that
	 * name, then reused.
	 */
	private HashMap sequences_ = new HashMap();

	/**
	 * Processor instances by name, filled the same way by getProcessor.
	 */
	private HashMap processors_ = new HashMap();

	/**
	 * Builds a ConfigurationImpl whose attributes are keyed by attr name, so a repeated name keeps
	 * only its last attr; without a config element it returns null, and getProcessor passes that
	 * null to initConfig.
	 */
	private Configuration getConfiguration(ProcessorConfiguration procConfig) {
		DataControllerConfig.ProcessorConfiguration.Config config = procConfig
				.getConfig();
		Configuration configuration = null;
		if (config != null) {
			DataControllerConfig.ProcessorConfiguration.Config.Attr[] attrs = config
					.getAttrArray();
			HashMap attributes = new HashMap();
			for (int i = 0; (attrs != null) && (i < attrs.length); i++) {
				attributes.put(attrs[i].getName(), new Attribute(attrs[i]
						.getName(), attrs[i].getType(), attrs[i].getValue()));
			}
			configuration = new ConfigurationImpl(attributes);
		}

		return configuration;
	}

	/**
	 * Adds entries to the four config maps without clearing them first, which is why reloadConfig
	 * clears them before calling this. An IOException or XmlException becomes a
	 * ControllerInitializationException with code 5000.
	 */
	private synchronized void load() throws ControllerInitializationException {
		log.info("configuration loading started");
		try {
			// this will suppress the namespace name
			Map<String, String> substitutions = new HashMap<String, String>();
			// With XmlBeans this maps elements in no namespace to config.middleware.solvavo.com,
			// so a file written without a namespace still parses into the generated types.
			substitutions.put("", "config.middleware.solvavo.com");
			XmlOptions options = new XmlOptions();
			options.setLoadSubstituteNamespaces(substitutions);

			// The whole file is parsed before any map is touched, so a file that cannot be read or
			// parsed leaves the maps as they were.
			DataControllerConfig config = DataControllerConfigDocument.Factory
					.parse(new File(configFileName_), options)
					.getDataControllerConfig();

			ProcessorConfiguration[] processorArr = config
					.getProcessorConfigurationArray();
			String procName = null;
			for (int i = 0; i < processorArr.length; i++) {
				procName = processorArr[i].getName();
				if (isDebug)
					log.debug("Adding Processor : " + procName);
				processorConfig_.put(procName.trim(), processorArr[i]);
			}
			if (isDebug)
				log.debug("Processor configurations loaded");

			SequenceConfiguration[] sequenceArr = config
					.getSequenceConfigurationArray();
			String sequenceName = null;
			for (int i = 0; i < sequenceArr.length; i++) {
				sequenceName = sequenceArr[i].getName();
				if (isDebug)
					log.debug("Adding Sequence : " + sequenceName);
				sequenceConfig_.put(sequenceName.trim(), sequenceArr[i]);
			}
			if (isDebug)
				log.debug("Sequence configurations loaded");

			DataControllerConfig.AppConfiguration appConfig = config
					.getAppConfiguration();
			if (appConfig != null) {
				AppConfiguration.Application[] appConfigArr = appConfig
						.getApplicationArray();
				String appid = null;
				String channelName = null;
				if (appConfigArr != null) {
					for (int i = 0; i < appConfigArr.length; i++) {
						appid = appConfigArr[i].getAppid();
						channelName = appConfigArr[i].getChannelName();
						if (appid != null && channelName != null
								&& appConfigArr[i].getSequence() != null) {
							// Example: appid " A1 " with channel "web" is stored under "A1:web".
							appConfig_.put(appid.trim() + ":"
									+ channelName.trim(), appConfigArr[i]
									.getSequence().trim());
						}
					}
				}
				if (isDebug)
					log.debug("Application configurations loaded");
			}

			ChannelConfiguration channelConfig = config
					.getChannelConfiguration();
			if (channelConfig != null) {
				ChannelConfiguration.Channel[] channelConfigArr = channelConfig
						.getChannelArray();
				String channelName = null;
				if (channelConfigArr != null) {
					for (int i = 0; i < channelConfigArr.length; i++) {
						channelName = channelConfigArr[i].getName();
						if (isDebug)
							log.debug("Adding Channel : " + channelName);
						// A channel without a name or sequenceName is skipped and noted only in
						// the debug log.
						if (channelName != null
								&& channelConfigArr[i].getSequenceName() != null) {
							channelConfig_.put(channelName.trim(),
									channelConfigArr[i].getSequenceName().trim());
						} else {
							if (isDebug)
								log.debug("Either Channel is not defined or sequenceName attribute is missing for : "
										+ channelName);
						}
					}
				}
				if (isDebug)
					log.debug("Application configurations loaded");
			}

		} catch (IOException e) {
			// The parser's exception goes only to MiddlewareUtils.maskTrace; callers see code 5000
			// and a fixed message.
			MiddlewareUtils.maskTrace(e.getMessage(), e);
			throw new ControllerInitializationException("5000",
					"Controller Configuration Initialization or loading Error");
		} catch (XmlException e) {
			MiddlewareUtils.maskTrace(e.getMessage(), e);
			throw new ControllerInitializationException("5000",
					"Controller Configuration Initialization or loading Error");
		}
		if (isDebug)
			log.debug("configurations loading ended");
	}

	/**
	 * Servlet-facing entry point. Errors from processDataRequest, both ControllerException and
	 * ControllerInitializationException, are turned into a JSON error body, so the only checked
	 * exception that leaves this method comes from the lazy init below.
	 */
	public static String processHttpRequest(HttpServletRequest httpRequest,
			HashMap<String, String> headerMap)
			throws ControllerInitializationException {

		Result msg = null;

		DataController controller = InstanceManager.getInstance();
		Object cacheId = httpRequest.getAttribute("cacheid");
		if (isDebug){
			log.debug("\n IN MWServlet - CacheID provided by memcache: "+(String)cacheId+"\n");
		}

		// The first request initializes the controller from MIDDLEWARE_HOME +
		// "/middleware/middleware-bootconfig/" + the controller.deffile property; on failure it
		// throws with an empty error code, and the original code appears only in the debug log.
		if (!controller.isInitialized()) {
			try {
				String configFileName = ConfigUtility
						.getProperty(DataController.CONTROLLER_DEFFILE_PROPERTY);
				controller
						.init(MiddlewareValidationListener.getMIDDLEWARE_HOME()
								+ "/middleware/middleware-bootconfig/"
								+ configFileName);
			} catch (ControllerInitializationException e) {
				if (isDebug)
					log
							.debug("\n IN MWServlet - Controller Initialization Exception. Error code: "
									+ e.getErrorCode() + "\n");
				throw new ControllerInitializationException("",
						"DataController Can not be Initialized");
			}
		}
		DataControllerResponse dcResponse = null;
		// Creates the servlet session when needed; the error paths log its id together with the
		// CSR id.
		HttpSession session = httpRequest.getSession(true);
		DataControllerRequest dcRequest = DataControllerRequestFactory
				.newInstance(httpRequest, headerMap);
		// pass the cacheid in attributes
		dcRequest.setAttribute("cacheid", cacheId);

		try {
			// client processing of a request
			dcResponse = controller.processDataRequest(dcRequest);
		} catch (ControllerException e) {
			// Builds the error Result: opstatus is the exception's code, errmsg is added only when
			// isLogDescError is on, and errid is a new CSR id, which is also logged with the
			// session id and time.
			String csrId = CSRIssueLogger.generateCSRID();
			msg = new Result();
			msg.setParam(new Param("opstatus", e.getErrorCode(), "int"));
			if (MiddlewareValidationListener.isLogDescError()) {
				msg.setParam(new Param("errmsg", e.getMessage(), "string"));
			}
			msg.setParam(new Param("errid", csrId, "string"));
			CSRIssueLogger.logCSRIssue(csrId, e.getErrorCode(),
					session.getId(), Calendar.getInstance().getTime(), e
							.getMessage());
			// Fallback body, used only if ResultToJSON.convert throws; it carries the same errid
			// as the logged issue.
			String response = "{\"opstatus\":10302,\"errmsg\":\"Json String Syntax Error\",\"errid\":\""
					+ csrId + "\"}";
			try {
				response = ResultToJSON.convert(msg);
			} catch (Exception e1) {
				log
						.error(
								" Json String Syntax Error while Constructing JSON String from Result Object : ",
								e1);
			}
			return response;

		} catch (ControllerInitializationException e) {
			String csrId = CSRIssueLogger.generateCSRID();
			msg = new Result();
			msg.setParam(new Param("opstatus", e.getErrorCode(), "int"));
			if (MiddlewareValidationListener.isLogDescError()) {
				msg.setParam(new Param("errmsg", e.getMessage(), "string"));
			}
			msg.setParam(new Param("errid", csrId, "string"));
			// Unlike the ControllerException path, this one adds cacheid, but only when the
			// isCookieSupported attribute is Boolean true and a cacheid attribute exists; a
			// missing isCookieSupported counts as false.
			boolean isCookieSupported = (httpRequest
					.getAttribute("isCookieSupported") == null) ? false
					: ((Boolean) httpRequest.getAttribute("isCookieSupported"))
							.booleanValue();
			Object cookieCacheid = httpRequest
					.getAttribute("cacheid");
			// append cacheid only when cookie is supported
			if (isCookieSupported && (cookieCacheid != null)) {
				msg.setParam(new Param("cacheid", (String) cookieCacheid, "string"));
			}
			String errorResponse = "{\"opstatus\":10302,\"errmsg\":\"Json String Syntax Error\",\"errid\":\""
					+ csrId + "\"}";
			try {
				errorResponse = ResultToJSON.convert(msg);
			} catch (Exception e1) {
				log
						.error(
								" Json String Syntax Error while Constructing JSON String from Result Object : ",
								e1);
			}
			CSRIssueLogger.logCSRIssue(csrId, e.getErrorCode(),
					session.getId(), Calendar.getInstance().getTime(), e
							.getMessage());
			return errorResponse;
		}

		// On success the body is the chunkedresults_json attribute, which processDataRequest
		// copies from the request into the response.
		return dcResponse
				.getAttribute("chunkedresults_json").toString();
	}

	/**
	 * Returns the live map rather than a copy, so callers see the clear and refill done by
	 * reloadConfig.
	 */
	public HashMap getAppConfig() {
		return appConfig_;
	}

	public HashMap getChannelConfig() {
		return channelConfig_;
	}

	/**
	 * Returns the cached processor. On first use of a name it looks up the configuration (5004 if
	 * absent), creates the class named by getClass1 through its no-argument constructor, calls
	 * initConfig with the name and attribute configuration, and caches the instance. Creation
	 * errors map to 5006 for InstantiationException and 5005 otherwise; init failures keep the
	 * processor's own code. The lock means each name is built at most once.
	 */
	public synchronized Processor getProcessor(final String procName)
			throws ControllerInitializationException {
		Processor proc = (Processor) processors_.get(procName);

		if (proc == null) {
			ProcessorConfiguration procConfig = (ProcessorConfiguration) processorConfig_
					.get(procName);

			if (procConfig == null) {
				log.fatal("Error Code : MW5004  - Processor definition doesnt exist : "
						+ procName);
				throw new ControllerInitializationException("5004",
						"Processor definition doesnt exist.");
			}

			try {
				// The specific catches must come before catch Exception; in the other order Java
				// would not compile them.
				proc = (Processor) Class.forName(procConfig.getClass1())
						.newInstance();
			} catch (ClassNotFoundException e) {
				MiddlewareUtils
						.maskTrace(
								"Error Code : MW5005 - Problem in loading the Processor class "
										+ procName, e);
				throw new ControllerInitializationException("5005",
						"problem in loading/creating the Processor class.");
			} catch (java.lang.InstantiationException e) {
				MiddlewareUtils
						.maskTrace(
								"Error Code : MW5006 - Problem in Instantiating the Processor class "
										+ procName, e);
				throw new ControllerInitializationException("5006",
						"problem in loading/creating the Processor class.");
			} catch (Exception e) {
				MiddlewareUtils
						.maskTrace(
								"Error Code : MW5005 - Problem in loading/creating the Processor class "
										+ procName, e);
				throw new ControllerInitializationException("5005",
						"problem in loading/creating the Processor class.");
			}
			if (isDebug)
				log.debug(procName + " Processor is loaded ");

			Configuration configuration = getConfiguration(procConfig);
			try {
				proc.initConfig(procName, configuration);
			} catch (ProcessorInitializationException e) {
				MiddlewareUtils.maskTrace(
						" Problem in initializing the Processor " + procName, e);
				throw new ControllerInitializationException(e.getErrorCode(), e
						.getMessage());
			}
			if (isDebug)
				log.debug(procName + " Processor is initialized ");
			// Cached only after initConfig succeeds, so after a failed initialization the next
			// call builds the processor again.
			processors_.put(procName, proc);
		}
		return proc;
	}

	public HashMap getProcessorConfig() {
		return processorConfig_;
	}

	@Override
	public synchronized ProcessorConfiguration getProcessorConfiguration(
			String processorName) throws ControllerException {
		// Unknown names give ControllerException 5004, while getProcessor reports the same case as
		// a ControllerInitializationException.
		ProcessorConfiguration proc = (ProcessorConfiguration) processorConfig_
				.get(processorName);
		if (proc == null) {
			log.fatal("Processor doesnt exist : " + processorName);
			throw new ControllerException("5004", "Processor doesnt exist");
		}
		return proc;
	}

	/**
	 * Same lazy build-and-cache as getProcessor: 5101 if no definition exists and 5102 for any
	 * creation error. The sequence receives this controller in initConfig; since Java monitors are
	 * reentrant, it may call this controller's synchronized lookups from that call without
	 * blocking.
	 */
	public synchronized Sequence getSequence(final String seqName)
			throws ControllerException {
		Sequence seq = (Sequence) sequences_.get(seqName);

		if (seq == null) {
			SequenceConfiguration seqConfig = (SequenceConfiguration) sequenceConfig_
					.get(seqName);

			if (seqConfig == null) {
				log.fatal("Error Code: MW5101 Sequence definition doesnt exist: "
						+ seqName);
				throw new ControllerException("5101",
						"Sequence definition doesnt exist.");
			}

			try {
				seq = (Sequence) Class.forName(seqConfig.getClass1())
						.newInstance();
			} catch (Exception e) {
				log.fatal("Error Code: MW5102 Problem in loading/creating the Sequence class -"
						+ seqName, e);
				throw new ControllerException("5102",
						"problem in loading/creating the Sequence class.");
			}
			if (isDebug)
				log.debug(seqName + " Sequence is loaded ");

			try {
				seq.initConfig(seqConfig, this);
			} catch (SequenceInitializationException e) {
				MiddlewareUtils.maskTrace(
						" Problem in initializing the Sequence " + seqName, e);
				throw new ControllerException(e.getErrorCode(), e.getMessage());
			}
			if (isDebug)
				log.debug(seqName + " Sequence is initialized ");
			sequences_.put(seqName, seq);
		}
		return seq;
	}

	/*
	 * this methods returns the sequence name based on the app id and channel
	 * passed, if no sequence is found it returns default sequence name
	 */
	public synchronized String getSequence(final String appId, final String channelName) {
		// Example: appId "A1" and channel "web" try "A1:web" in appConfig_, then "web" in
		// channelConfig_, then fall back to "default". A null appId gives the key "null:web".
		// Stored keys are trimmed and this lookup is not, so padded request values miss.
		String lookUpKey = appId + ":" + channelName;
		String sequence = (String) getAppConfig().get(lookUpKey);
		if (sequence == null) {
			sequence = (String) getChannelConfig().get(channelName);
			if (sequence == null) {
				sequence = "default";
				if (isDebug)
					log
							.debug("Sequence is not configured for app - "
									+ appId + ", channel -" + channelName
									+ " default sequence is choosen");
			}
		}
		return sequence;
	}

	public HashMap getSequenceConfig() {
		return sequenceConfig_;
	}

	/**
	 * @param configFile
	 *            should be a valid xml configuration file.
	 * @throws ControllerInitializationException
	 */
	public void init(final String configFile)
			throws ControllerInitializationException {
		// Only the first call that succeeds loads; later calls are ignored even with another file
		// name, and reloadConfig rereads only the stored name.
		if (!initialized_) {
			configFileName_ = configFile;
			load();
			initialized_ = true;
		}
	}

	public boolean isInitialized() {
		return initialized_;
	}

	/**
	 * This method does the following steps. 1. determines the appropriate
	 * sequence based on appid and channel from DataControllerRequest
	 * object. 2. uses that sequence to process the data request i.e through
	 * execute method. 3. reports exception which occur in that process.
	 * 
	 */
	public DataControllerResponse processDataRequest(
			final DataControllerRequest dcRequest)
			throws ControllerInitializationException, ControllerException {
		// Order of checks: initialization (5000), then channel present (5001), then appID and
		// serviceID present (5002).
		if (!initialized_) {
			throw new ControllerException("5000",
					"Controller not initialized. please call init method on Controller");
		}

		DataControllerResponse dcResp = null;
		String appId = dcRequest.getParameter("appID");
		String serviceId = dcRequest.getParameter("serviceID");
		String channel = dcRequest.getParameter("channel");

		if (channel == null) {
			log
					.fatal("Mandatory request params channel is missing or null");
			throw new ControllerException("5001",
					"Mandatory request params channel is missing or null");
		}

		// Only channels sms, wap-ad and rc-ad may omit appID and serviceID.
		if (!channel.equals("sms") && !channel.equals("wap-ad")
				&& !channel.equals("rc-ad")) {
			if (appId == null || serviceId == null) {
				log
						.fatal("Mandatory request params such as appid, serviceid  may be missing or nulls");
				throw new ControllerException("5002",
						"Mandatory request params such as appid, serviceid may be missing or nulls");
			}
		}
		String seqName = null;
		Sequence sequence = null;

		// Reuses the request's session if one exists and creates one otherwise; the
		// existing-session branch only adds debug logging of its attributes.
		Session session = dcRequest.getSession(false);
		if (isDebug)
			log.debug("Using an already created session and purposely not creating one here.");
		if (session == null) {
			session = dcRequest.getSession(true);
			if (isDebug)
				log.debug("Creating a new session in process data request.");
		} else {
			if (isDebug) {
				log.debug("Reusing the existing session. " + session.getId());

				Enumeration iterator = session.getAttributeNames();
				StringBuffer dataParamStr = new StringBuffer(128);
				dataParamStr
						.append("Following are parameters of the session of controller request");
				// A null enumeration is treated as a session with no attributes.
				while (iterator != null && iterator.hasMoreElements()) {
					String key = (String) iterator.nextElement();
					// values of listed keys are masked in the log
					if (MiddlewareValidationListener.getKeyList().contains(
							key)) {
						if (session.getAttribute(key) instanceof String)
							dataParamStr.append(" " + key).append(" = ")
									.append(
											MiddlewareUtils
													.maskString((String) session
															.getAttribute(key)));
						else
							dataParamStr.append(" " + key).append(" = ")
									.append(session.getAttribute(key));
					} else {
						dataParamStr.append(" " + key).append(" = ").append(
								session.getAttribute(key));
					}
				}
				log.debug(dataParamStr.toString());
				dataParamStr.delete(0, dataParamStr.length());
			}
		}
		// Stored as a Boolean through autoboxing on every request, before the sequence runs.
		dcRequest.setAttribute("callService", true);
		// The name is resolved first and the instance built second; a resolved name with no
		// definition, "default" included, fails with 5101.
		seqName = getSequence(appId, channel);
		if (isDebug)
			log.debug("Sequence choosen is " + seqName);
		sequence = getSequence(seqName);
		// SequenceException becomes ControllerException, and SequenceInitializationException
		// becomes ControllerInitializationException; both keep the sequence's code and message.
		try {
			dcResp = sequence.execute(dcRequest);
		} catch (SequenceException e) {
			MiddlewareUtils.maskTrace(e.getMessage(), e);
			throw new ControllerException(e.getErrorCode(), e.getMessage());
		} catch (SequenceInitializationException e) {
			MiddlewareUtils.maskTrace(e.getMessage(), e);
			throw new ControllerInitializationException(e.getErrorCode(), e
					.getMessage());
		}

		if (isDebug) {
			log.debug("Following are parameters of controller response");
		}
		// copy the JSON result from the controller request to the response
		dcResp.setAttribute("chunkedresults_json", dcRequest
				.getAttribute("chunkedresults_json"));

		return dcResp;
	}

	/**
	 * Clears the four config maps and both instance caches, then loads again while holding the
	 * lock, so lookups wait until it finishes. Cached sequences and processors are dropped, and
	 * the next lookups build them again from the new file. If load throws, the maps stay empty
	 * while initialized_ stays true, so lookups fail until a later reload succeeds.
	 */
	public synchronized void reloadConfig()
			throws ControllerInitializationException {
		this.processorConfig_.clear();
		this.sequenceConfig_.clear();
		this.appConfig_.clear();
		this.channelConfig_.clear();
		this.sequences_.clear();
		this.processors_.clear();
		load();
		if (isDebug)
			log.debug(" Configuration is reloaded ");
	}

}
