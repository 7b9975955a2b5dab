/*
 * At web application startup, works out where the middleware configuration lives and checks each
 * required setting, file, directory, datasource and JMS topic. It also copies many settings into
 * static fields that the rest of the program reads through static getters. Any failed check is
 * only printed to standard output as a FATAL ERROR or Warning line, and startup goes on with
 * defaults. Along the way it loads the XML application definitions into the application cache,
 * builds the shared upload file factory, may register an MBean, runs the license check and
 * initializes the connectors. On shutdown it closes the shared JNDI context, stops the license
 * task and shuts the connectors down.
 */
package com.solvavo.middleware.common;

import com.solvavo.devicecentral.client.ClientAPI;
import com.solvavo.middleware.config.MiddlewareConfigImpl;
import com.solvavo.middleware.connectors.ConnectorUtils;
import com.solvavo.middleware.jmx.mbeans.ActiveServiceCount;
import com.solvavo.middleware.registry.impl.KonyAppCache;
import com.solvavo.middleware.registry.impl.XMLFilter;
import com.solvavo.middleware.registry.vo.Application;
import com.solvavo.middleware.utilities.ConfigUtility;
import com.solvavo.middleware.utilities.MiddlewareUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.sql.DataSource;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;

import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.FileCleanerCleanup;
import org.apache.commons.io.FileCleaningTracker;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Every field and accessor is static, so values set during contextInitialized are visible
 * process-wide to any caller of the getters. The two instance methods are only entered through the
 * servlet container's listener callbacks.
 */
public class MiddlewareValidationListener implements ServletContextListener {

    /**
     * How the cache id may travel between client and server. The value comes from the
     * cacheid.transport property through Enum.valueOf, so the property text must match a constant
     * name exactly, including case.
     */
    public enum CACHEID_TRANSPORT_MODE {
        PARAM_ONLY, COOKIE_ONLY, EITHER
    };

    /**
     * Property key for the transport mode. It is private because only contextInitialized reads it.
     */
    private static final String CACHEID_TRANSPORT = "cacheid.transport";

    public static final String DEVICE_CAPABILITY_LIST_PROPERTY = "konycentral.capabilitylist";
    public static final String DEVICE_DB_DATASOURCE = "konycentral.datasource";
    public static final String DO_NOT_LOG = "do.not.log";
    public static final String EXCLUDE_KEYS_LOGGING = "p.exclude";
    public static final String FILE_UPLOAD_DIR = "fileupload.dir";

    private static final String IS_CACHEID_COOKIE_SECURE = "is.cacheid.cookie.secure";
    public static final String LOG_SPECIFIC_PARAMETER_REQUEST = "log.specific.request.header.parameter";
    public static final String LOG_SPECIFIC_PARAMETER_RESPONSE = "log.specific.response.header";
    public static final String LOG_SPECIFIC_PARAMETER_SESSION = "log.specific.session.attribute";

    public static final String MEMCACHE_CLUSTER = "memcache.cluster";
    public static final String MEMCACHE_EXPIRY = "memcache.expiry";
    public static final String MEMCACHE_NO_OF_CLIENTS = "memcache.no.of.clients";
    public static final String MEMCACHE_RETRIEVE_ATTEMPTS = "memcache.retriveattempts";
    public static final String MEMCACHE_STORE_ATTEMPTS = "memcache.storeattempts";
    public static final String MEMCACHE_STORE_TIMEOUT = "memcache.store.time";

    /**
     * Segment placed between the home directory and a file name. It begins and ends with a slash,
     * so plain string concatenation gives, for example, /opt/mw + this segment +
     * middleware.properties with no extra separator needed.
     */
    public static final String MIDDLEWARE_HOME_CONFIG = "/middleware/middleware-bootconfig/";

    public static final String MIDDLEWARE_HOME_PROPERTY = "middleware.home";
    public static final String MIDDLEWARE_LOG4J_DIR_PROPERTY = "middleware.log4j.dir";
    public static final String MIDDLEWARE_LOG4J_JMS_LOGGING = "jms.logging";
    public static final String MIDDLEWARE_LOG4J_JMS_TOPIC_FACTORY_NAME = "log4j.appender.jms.TopicConnectionFactoryBindingName";
    public static final String MIDDLEWARE_LOG4J_JMS_TOPIC_INITFACTORY_NAME = "log4j.appender.jms.initialContextFactoryName";
    public static final String MIDDLEWARE_LOG4J_JMS_TOPIC_NAME = "log4j.appender.jms.TopicBindingName";
    public static final String MIDDLEWARE_LOG4J_JMS_TOPIC_PROVIDER_URL = "log4j.appender.jms.providerURL";
    public static final String MIDDLEWARE_LOG4J_PROPERTIES_NAME = "middleware-log4j.properties";
    public static final String MIDDLEWARE_PROPS_FILE = "middleware.properties";

    /**
     * Its value is a file name that is resolved inside the boot configuration directory, not an
     * absolute path.
     */
    public static final String XSS_RULES_CONFIG_FILE = "middleware.xssconfigfile";

    private static final Logger logger = Logger.getLogger(MiddlewareValidationListener.class);

    public static final String FILE_SEPARATOR = System.getProperty("file.separator");
    /**
     * Read once when the class loads. If the JVM was started without -Dmiddleware.home this is
     * null, and the two paths below then begin with the literal text "null".
     */
    public static String MIDDLEWARE_HOME = System.getProperty(MIDDLEWARE_HOME_PROPERTY);
    /**
     * Computed from the class-load value of the home directory. The setters below do not recompute
     * it, but contextInitialized rebuilds it from the system properties.
     */
    private static String MIDDLEWARE_LOG4J_PROPERTIES = MIDDLEWARE_HOME + MIDDLEWARE_HOME_CONFIG + MIDDLEWARE_LOG4J_PROPERTIES_NAME;
    public static String MIDDLEWARE_PROPERTIES = MIDDLEWARE_HOME + MIDDLEWARE_HOME_CONFIG + MIDDLEWARE_PROPS_FILE;

    /**
     * Request keys to keep out of logs. These are p.exclude entries that are not wrapped in angle
     * brackets, added without duplicates.
     */
    private static ArrayList<String> keyList = new ArrayList<String>();
    /**
     * Response element names to mask. These are p.exclude entries written as <name>, stored with
     * the brackets removed.
     */
    private static List<String> responseElementMaskList = new ArrayList<String>();
    /**
     * Filled from the comma-separated do.not.log property with entries kept exactly as split, with
     * no trimming or duplicate check.
     */
    private static ArrayList<String> doNotLogList = new ArrayList<String>();

    /**
     * The three arrays stay null unless the matching log.specific property is non-blank, so
     * callers must handle null.
     */
    private static String[] logSpecificParamRequest = null;
    private static String[] logSpecificParamResponse = null;
    private static String[] logSpecificParamSession = null;

    /**
     * Default separator for NDC entries; replaced verbatim by the ndc.delimiter property when it
     * is present.
     */
    private static String NDCdelimiter = "\n";

    /**
     * Stays true unless log.description.error is present, in which case Boolean.parseBoolean
     * decides.
     */
    private static boolean logDescError = true;

    private static boolean maskTrace = false;

    private static boolean beansInstantiated = false;
    private static boolean isJNDIValidation = true;
    /**
     * Set only by the license check at the end of contextInitialized, or by the public setter.
     */
    private static boolean validLicense = false;
    /**
     * Shared JNDI context, created lazily by getInitialContext and closed in contextDestroyed. The
     * JMS check uses a separate local context of the same name instead.
     */
    private static InitialContext context = null;
    private static boolean sendDefaultUserAgent = false;

    /**
     * Default used when cacheid.transport is missing, empty or not a constant name.
     */
    private static CACHEID_TRANSPORT_MODE cacheIdTransportMode = CACHEID_TRANSPORT_MODE.PARAM_ONLY;

    private static boolean isCacheIdCookieSecure = false;

    /**
     * Null until initializeFileItemFactory runs near the end of contextInitialized.
     */
    private static DiskFileItemFactory fileItemFactory = null;

    private static String fileUploadDir = null;

    public static CACHEID_TRANSPORT_MODE getCacheIdTransportMode() {
        return cacheIdTransportMode;
    }

    public static ArrayList<String> getDoNotLogList() {
        return doNotLogList;
    }

    public static DiskFileItemFactory getFileItemFactory() {
        return fileItemFactory;
    }

    public static String getFileUploadDir() {
        return fileUploadDir;
    }

    /**
     * Creates the context on first use and then hands back the same instance. The method is
     * synchronized so concurrent first callers cannot each build one. On NamingException it prints
     * the error and returns null, and the field stays null, so the next call tries again.
     */
    public synchronized static InitialContext getInitialContext() {
        if (context == null) {
            try {
                context = new InitialContext();
            } catch (NamingException ex) {

                logMessage("FATAL ERROR : Error while building the Initial Context: " + ex.getMessage());
            }
        }
        return context;
    }

    public static ArrayList<String> getKeyList() {
        return keyList;
    }

    public static String[] getLogSpecificParamRequest() {
        return logSpecificParamRequest;
    }

    public static String[] getLogSpecificParamResponse() {
        return logSpecificParamResponse;
    }

    public static String[] getLogSpecificParamSession() {
        return logSpecificParamSession;
    }

    public static String getMIDDLEWARE_HOME() {
        return MIDDLEWARE_HOME;
    }

    public static String getMIDDLEWARE_LOG4J_PROPERTIES() {
        return MIDDLEWARE_LOG4J_PROPERTIES;
    }

    public static String getMIDDLEWARE_PROPERTIES() {
        return MIDDLEWARE_PROPERTIES;
    }

    public static String getNDCdelimiter() {
        return NDCdelimiter;
    }

    public static List<String> getResponseElementMaskList() {
        return responseElementMaskList;
    }

    /**
     * Builds the single upload factory that getFileItemFactory returns. The cleaning tracker comes
     * from the FileCleanerCleanup support in the servlet context, so temporary upload files can be
     * deleted when their items are released.
     */
    private static void initializeFileItemFactory(ServletContext context, String fileUploadTmpDir) {
        FileCleaningTracker fileCleaningTracker = FileCleanerCleanup.getFileCleaningTracker(context);
        fileItemFactory = new DiskFileItemFactory();
        // With a null directory the factory keeps its own default repository. contextInitialized
        // always passes either fileupload.dir or java.io.tmpdir.
        if (fileUploadTmpDir != null) fileItemFactory.setRepository(new File(fileUploadTmpDir));
        fileItemFactory.setFileCleaningTracker(fileCleaningTracker);
    }

    public static boolean isBeansInstantiated() {
        return beansInstantiated;
    }

    public static boolean isCacheIdCookieSecure() {
        return isCacheIdCookieSecure;
    }

    public static boolean isLogDescError() {
        return logDescError;
    }

    public static boolean isMaskTrace() {
        return maskTrace;
    }

    public static boolean isSendDefaultUserAgent() {
        return sendDefaultUserAgent;
    }

    public static boolean isValidLicense() {
        return validLicense;
    }

    /**
     * Fills the application cache from every name in the registry directory that XMLFilter
     * accepts, unmarshalling each file into an Application keyed by its id. Each file has its own
     * try block, so one unreadable or malformed definition is reported through maskTrace and the
     * loop moves on to the next.
     */
    private void loadApplicationsFirstTime(File regDir) {
        // File.list returns null when the path is not a directory or cannot be read. That case
        // ends up in the same "no files" message as an empty directory.
        String[] filelist = regDir.list(new XMLFilter());
        if (filelist != null && filelist.length > 0) {
            for (int i = 0; i < filelist.length; i++) {
                FileInputStream fis = null;
                try {
                    File xmlFile = new File(regDir, filelist[i]);
                    // The filter works on names only, so this skips a directory that happens to
                    // carry an XML-looking name.
                    if (xmlFile.exists() && xmlFile.isFile()) {
                        fis = new FileInputStream(xmlFile);
                        // A fresh JAXB context and unmarshaller are created for every file rather
                        // than shared across the loop.
                        JAXBContext jaxbc = JAXBContext.newInstance(Application.class);
                        Unmarshaller unmarshaller = jaxbc.createUnmarshaller();
                        // Parse the definition without resolving external entities
                        XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
                        // Parsing goes through a StAX reader with external entity support turned
                        // off. This way a definition cannot pull in outside files or URLs while it
                        // is unmarshalled.
                        xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                        Application application = (Application) unmarshaller.unmarshal(xmlInputFactory
                                .createXMLStreamReader(fis));
                        // Stored under the id read from the XML, not the file name, so the log
                        // line below links the two.
                        KonyAppCache.getInstance().put(application.getId(), application);
                        logMessage("Loaded Application ID:" + application.getId() + " for servicedef file: "
                                + filelist[i]);
                    }
                } catch (FileNotFoundException ex) {
                    MiddlewareUtils.maskTrace("Could not load application", ex);
                } catch (JAXBException ex) {
                    MiddlewareUtils.maskTrace("Could not load application", ex);
                } catch (Exception ex) {
                    MiddlewareUtils.maskTrace("Could not load application", ex);
                } finally {
                    // The stream is closed in finally so it is released even when parsing throws.
                    // A close failure is only logged.
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException ex) {
                            logger.error("Could not close file stream.");
                        }
                    }
                }
            }
        } else {
            logMessage("No service definition files exists in appregistry");
        }
    }

    /**
     * Writes to standard output rather than the log4j logger, so all validation messages appear on
     * the server console.
     */
    private static void logMessage(String str) {
        System.out.println(str);
    }

    public static void setBeansInstantiated(boolean beansInstantiated) {
        MiddlewareValidationListener.beansInstantiated = beansInstantiated;
    }

    /**
     * Only the home field changes. MIDDLEWARE_PROPERTIES and MIDDLEWARE_LOG4J_PROPERTIES keep
     * their old values until set separately.
     */
    public static void setMIDDLEWARE_HOME(String middlewareHome) {
        MIDDLEWARE_HOME = middlewareHome;
    }

    public static void setMIDDLEWARE_LOG4J_PROPERTIES(String middlewareLog4JProperties) {
        MIDDLEWARE_LOG4J_PROPERTIES = middlewareLog4JProperties;
    }

    public static void setMIDDLEWARE_PROPERTIES(String middlewareProperties) {
        MIDDLEWARE_PROPERTIES = middlewareProperties;
    }

    public static void setValidLicense(boolean validLicense) {
        MiddlewareValidationListener.validLicense = validLicense;
    }

    /**
     * Closes only the shared static context built through getInitialContext. The JMS lookup
     * context in contextInitialized is local and already closed there. Then it stops the license
     * task and shuts down the connectors.
     */
    public void contextDestroyed(ServletContextEvent sce) {
        if (context != null) {
            try {
                context.close();
            } catch (NamingException ex) {

                logMessage("Exception encountered while closing the context");

            }
        }
        LicenseCheckTask.stop();
        ConnectorUtils.shutdown();

    }

    /**
     * Runs every check in a fixed order, and none of them stops startup; each outcome is printed.
     * The paths are resolved first because every later file check is built on MIDDLEWARE_HOME. The
     * static settings are populated next. The license check and connector initialization come
     * last.
     */
    public void contextInitialized(ServletContextEvent sce) {
        // This local variable shadows the static field of the same name. Plain "context" below
        // refers to this local, which is used for the JMS topic lookup, while the datasource
        // lookup names the static field explicitly.
        InitialContext context = null;
        String region = null;
        // Declared up front but only used by the memcache.store.time check near the end.
        int storeTimeout = -1;
        logMessage(Calendar.getInstance().getTime().toString());
        ServletContext sContext = sce.getServletContext();
        // Optional per-region init parameter from web.xml. When present, every configuration path
        // moves into a subdirectory of the home named after the region.
        region = sContext.getInitParameter("region");
        MiddlewareConfigImpl middlewareConfig = new MiddlewareConfigImpl();
        if (region != null) {
            logMessage("Obtained the region as :" + region);

            // Example: home /opt/mw and region east give /opt/mw/east. If the system property is
            // missing, the result is "null/east", which is not null, so the null-home check below
            // does not report it.
            MIDDLEWARE_HOME = System.getProperty(MIDDLEWARE_HOME_PROPERTY) + "/" + region;
            MIDDLEWARE_PROPERTIES = MIDDLEWARE_HOME + MIDDLEWARE_HOME_CONFIG + MIDDLEWARE_PROPS_FILE;
        }

        // The middleware.log4j.dir system property overrides the directory. Otherwise the boot
        // configuration directory under the (possibly regional) home is used, and the separator
        // and file name are appended in either case.
        MIDDLEWARE_LOG4J_PROPERTIES = System.getProperty(MIDDLEWARE_LOG4J_DIR_PROPERTY, MIDDLEWARE_HOME
                + MIDDLEWARE_HOME_CONFIG) + FILE_SEPARATOR + MIDDLEWARE_LOG4J_PROPERTIES_NAME;

        logMessage("STARTING the validation of middleware environment");

        // This check runs after the paths are built, so it only reports the problem; it does not
        // prevent the later lookups from using a home of null.
        if (MIDDLEWARE_HOME == null) {
            logMessage("FATAL ERROR : Could not read the middleware.home system property. Please verify if the -D"
                    + MIDDLEWARE_HOME_PROPERTY + " property is properly setup before the server is started.");
        }

        logMessage("Looking up for middleware.properties at " + MIDDLEWARE_PROPERTIES);

        File middlewareProperties = new File(MIDDLEWARE_PROPERTIES);

        // The file must both exist and be readable. A missing file is reported but does not stop
        // the remaining checks.
        if (middlewareProperties.exists() && middlewareProperties.canRead()) {
            logMessage("SUCCESSFULLY validated the availability the middleware.properties at "
                    + MIDDLEWARE_PROPERTIES);
        } else {
            logMessage("FATAL ERROR : Unable to locate the file " + MIDDLEWARE_PROPERTIES
                    + " . Please make sure its available and readable");
        }

        // adding code related to jndi validation

        logMessage("Looking up the property jndi.validation in middleware.properties");

        // An absent or empty value means true. Otherwise Boolean.parseBoolean applies, so anything
        // other than a case-insensitive "true" turns the datasource and JMS checks off.
        String checkJNDI = ConfigUtility.getProperty("jndi.validation");
        if (checkJNDI == null || checkJNDI.length() == 0) {
            logMessage("Unable to find property jndi.validation. Defaulting to true");
            isJNDIValidation = true;
        } else {
            logMessage("Found property jndi.validation in middleware.properties.");
            isJNDIValidation = Boolean.parseBoolean(checkJNDI);
        }

        if (isJNDIValidation) {
            // Validate the device database datasource
            logMessage("Looking up for middleware.properties at " + ConfigUtility.getProperty(DEVICE_DB_DATASOURCE));
            // This property names the JNDI location of the device database datasource. Without it
            // the connection test is skipped, but the log4j and JMS checks below still run.
            String ds = ConfigUtility.getProperty(DEVICE_DB_DATASOURCE);
            if (ds == null) {
                logMessage("FATAL ERROR :  " + DEVICE_DB_DATASOURCE
                        + " not available in the properties file at : " + MIDDLEWARE_PROPERTIES);
            } else {
                logMessage("Looking up the datasource : " + ds);
                try {
                    // Assigned to the static field explicitly so that contextDestroyed later
                    // closes this same context.
                    MiddlewareValidationListener.context = getInitialContext();
                    Object dataSource = MiddlewareValidationListener.context.lookup(ds);
                    if (dataSource == null) {
                        logMessage("FATAL ERROR : NULL data source returned for : " + ds);
                    } else {
                        logMessage("SUCCESSFULLY located the datasource: " + ds + " Object " + dataSource);

                        Connection connection = null;
                        try {
                            // The connection is opened only as a probe. It is closed in the
                            // finally below whatever happens during the device checks.
                            connection = ((DataSource) dataSource).getConnection();
                            if (connection == null) {
                                logMessage("FATAL ERRROR : NULL connection returned for datasource " + ds);
                            } else {
                                logMessage("SUCCESSFULLY validated the connection to "
                                        + connection.getMetaData().getURL());
                                try {
                                    ClientAPI client = new ClientAPI();
                                    // Looks up the two default device records through the device
                                    // client.
                                    int konyuaid = client.getDeviceIdByUserAgent("konyua");
                                    int konyrcid = client.getDeviceIdByRichClientIdentifier("konyrc");

                                    // The default user-agent device must have id 2 and the default
                                    // rich-client device id 1. Any other pair is only reported,
                                    // and the message warns that requests from unknown devices
                                    // will then not be served.
                                    if (konyuaid != 2 || konyrcid != 1) {
                                        logMessage("FATAL ERROR: Incorrect deviceid (expected is 2 and actual is +"
                                                + konyuaid
                                                + ") for konyua device OR in correct device rcid (expected is 1 and actual is +"
                                                + konyrcid
                                                + ") for konyrc device. Since the device db is not configured coorectly middleware will not serve requests for UNKNOWN devices");
                                    } else {
                                        logMessage("SUCCESSFULLY validated deviceid and devicercid for the konyua and konyrc default devices");
                                    }

                                } catch (NumberFormatException ex) {
                                    logMessage("FATAL ERRROR : Validating the default deviceid and devicercid ");
                                } catch (Exception ex) {
                                    logMessage("FATAL ERRROR : Validating the default deviceid and devicercid "
                                            + ex.getMessage());
                                }
                            }
                        } catch (SQLException ex) {
                            logMessage("FATAL ERRROR : Getting a valid  connection for datasource " + ds
                                    + " message : " + ex.getMessage());
                        } finally {
                            // Closing in finally returns the probe connection to the pool even if
                            // the URL lookup or the device checks throw.
                            if (connection != null) {
                                try {
                                    connection.close();
                                } catch (SQLException ex) {
                                    logMessage("Exception encountered while closing the connection");
                                }
                            }
                        }
                    }
                } catch (NamingException ex) {
                    logMessage("FATAL ERROR : locating the data source : " + ds + " message : " + ex.getMessage());
                }

            }

            logMessage("Looking up for middleware-log4j.properties at " + MIDDLEWARE_LOG4J_PROPERTIES);

            File middlewareLog4jProperties = new File(MIDDLEWARE_LOG4J_PROPERTIES);

            if (middlewareLog4jProperties.exists() && middlewareLog4jProperties.canRead()) {
                logMessage("SUCCESSFULLY validated the availability the middleware-log4j.properties at "
                        + MIDDLEWARE_LOG4J_PROPERTIES);

                logMessage("Validating the jms topic");
                // The log4j properties file is read here only to validate the JMS appender
                // settings; this code does not configure log4j from it.
                Properties prop = new Properties();
                FileInputStream in = null;
                try {
                    in = new FileInputStream(middlewareLog4jProperties);
                    prop.load(in);

                    boolean jmsLogging = true;
                    String jmsLoggingProperty = prop.getProperty(MIDDLEWARE_LOG4J_JMS_LOGGING);

                    // JMS logging counts as on unless the property is exactly the lowercase string
                    // "false". A missing key or "FALSE" both leave it on.
                    if ("false".equals(jmsLoggingProperty)) {
                        jmsLogging = false;
                    }
                    logMessage("JMS Logging present:" + jmsLogging);
                    if (jmsLogging) {
                        String topicName = prop.getProperty(MIDDLEWARE_LOG4J_JMS_TOPIC_NAME);

                        if (topicName == null) {
                            logMessage("FATAL ERROR : Unable to find " + MIDDLEWARE_LOG4J_JMS_TOPIC_NAME
                                    + " property at " + MIDDLEWARE_LOG4J_PROPERTIES);
                        } else {

                            logMessage("Validating the jms topic");

                            // These three values are not checked for null before use. If one is
                            // missing, the Hashtable.put below throws NullPointerException, which
                            // the general catch reports as a JMS lookup failure.
                            String topicFactoryName = prop.getProperty(MIDDLEWARE_LOG4J_JMS_TOPIC_FACTORY_NAME);
                            String providerURL = prop.getProperty(MIDDLEWARE_LOG4J_JMS_TOPIC_PROVIDER_URL);
                            String initialContextFactoryName = prop.getProperty(MIDDLEWARE_LOG4J_JMS_TOPIC_INITFACTORY_NAME);

                            logMessage("JMS Property details : " + topicFactoryName + " " + providerURL + " "
                                    + initialContextFactoryName);

                            // The environment is built from the log4j appender settings, so the
                            // lookup uses the JMS provider named there, not the server's default
                            // JNDI context.
                            Hashtable env = new Hashtable();
                            env.put(InitialContext.PROVIDER_URL, providerURL);
                            env.put(InitialContext.INITIAL_CONTEXT_FACTORY, initialContextFactoryName);
                            // Assigns the local context shadowing the static field, so the finally
                            // block below closes only this JMS context.
                            context = new InitialContext(env);
                            Object topic = context.lookup(topicName);
                            if (topic == null) {
                                logMessage("FATAL ERROR : NULL data source returned for : " + topicName);
                            } else {
                                logMessage("SUCCESSFULLY located the jms topic: " + topicName + " Object "
                                        + topic);
                            }

                        }

                    }

                } catch (IOException ex) {
                    logMessage("FATAL ERROR : Unable to read the file " + MIDDLEWARE_LOG4J_PROPERTIES
                            + " . Please make sure its available and readable");

                } catch (Exception ex) {
                    logMessage("FATAL ERROR : Lookingup the JMS topic name. message : " + ex.getMessage());

                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ex) {
                            logMessage("Error Caught");
                        }
                    }

                    // Closes the JMS lookup context whether or not the lookup succeeded, once the
                    // input stream is released.
                    if (context != null) {
                        try {
                            context.close();
                        } catch (NamingException e) {
                            logMessage("Error Caught while closing context");
                        }
                    }
                }
            } else {
                logMessage("FATAL ERROR : Unable to locate the file " + MIDDLEWARE_LOG4J_PROPERTIES
                        + " . Please make sure its available and readable");
            }

        }

        logMessage("Looking up for controller.deffile property " + MIDDLEWARE_PROPERTIES);

        // The property gives a file name relative to the boot configuration directory under the
        // home.
        final String controllerDef = ConfigUtility.getProperty("controller.deffile");

        if (controllerDef == null) {
            logMessage("FATAL ERROR :  Unable to find controller.deffile property");
        } else {
            File controllerDefFile = new File(MIDDLEWARE_HOME + MIDDLEWARE_HOME_CONFIG + controllerDef);
            if (controllerDefFile.exists() && controllerDefFile.canRead()) {
                logMessage("SUCCESSFULLY validated the availability the of ControllerDef at "
                        + controllerDefFile.getAbsolutePath());
            } else {
                logMessage("FATAL ERROR : Unable to locate the file " + controllerDefFile.getAbsolutePath()
                        + " . Please make sure its available and readable");

            }

        }

        logMessage("Looking up for " + DEVICE_CAPABILITY_LIST_PROPERTY + " property " + MIDDLEWARE_PROPERTIES
                + " value : " + ConfigUtility.getProperty(DEVICE_CAPABILITY_LIST_PROPERTY));

        String devCapabilityList = ConfigUtility.getProperty(DEVICE_CAPABILITY_LIST_PROPERTY);

        // Whitespace-only counts as missing, unlike controller.deffile, which is only checked for
        // null.
        if (devCapabilityList == null || devCapabilityList.trim().length() == 0) {
            logMessage("FATAL ERROR :  Unable to find " + DEVICE_CAPABILITY_LIST_PROPERTY + " property");
        } else {
            logMessage("SUCCESSFULLY validated the " + DEVICE_CAPABILITY_LIST_PROPERTY);
        }

        // checking richclient.deploy property
        logMessage("Looking up for richclient.deploy property " + MIDDLEWARE_PROPERTIES);
        // Read through Config rather than ConfigUtility. The value is used as a path as given, so
        // a relative value resolves against the JVM working directory.
        final String deployFolder = Config.getInstance().getParam("richclient.deploy");
        if (deployFolder == null) {
            logMessage("FATAL ERROR :  Unable to find richclient.deploy property. Rich client deployments/publishing will not work on this server");
        } else {
            File deployDirFile = new File(deployFolder);
            if (deployDirFile.exists() && deployDirFile.canRead()) {
                logMessage("SUCCESSFULLY validated the availability the of Rich client deployments/publishing directory at "
                        + deployDirFile.getAbsolutePath());
            } else {
                logMessage("FATAL ERROR : Unable to locate the rich client deployment directory "
                        + deployDirFile.getAbsolutePath()
                        + " . Rich client deployments/publishing will not work on this server");
            }

        }

        logMessage("Looking up for " + XSS_RULES_CONFIG_FILE + " property " + MIDDLEWARE_PROPERTIES);

        String xssRuleConfigFileName = ConfigUtility.getProperty(XSS_RULES_CONFIG_FILE);

        if (xssRuleConfigFileName == null) {
            logMessage("FATAL ERROR :  Unable to find " + XSS_RULES_CONFIG_FILE + " property. XSS filter will not work.");
        } else {
            // The two-argument File constructor joins the configuration directory and the
            // configured file name.
            File xssRulesConfigFile = new File(MIDDLEWARE_HOME + MIDDLEWARE_HOME_CONFIG, xssRuleConfigFileName);
            if (xssRulesConfigFile.exists() && xssRulesConfigFile.canRead()) {
                logMessage("SUCCESSFULLY validated " + xssRuleConfigFileName
                        + " property with availability of XSS rules policy file at "
                        + xssRulesConfigFile.getAbsolutePath());
            } else {
                logMessage("FATAL ERROR : Unable to locate the XSS Rules Policy file. "
                        + xssRulesConfigFile.getAbsolutePath() + " . XSS filter will not work.");
            }
        }

        logMessage("Looking up for " + MEMCACHE_CLUSTER + " property " + MIDDLEWARE_PROPERTIES);

        String memcacheCluster = ConfigUtility.getProperty(MEMCACHE_CLUSTER);

        // Only presence is checked here; the cluster string itself is not parsed.
        if (memcacheCluster == null || memcacheCluster.trim().length() == 0) {
            logMessage("FATAL ERROR :  Unable to find " + MEMCACHE_CLUSTER + " property. MEMCACHE clustering will not work properly.");
        } else {
            logMessage("SUCCESSFULLY validated the " + MEMCACHE_CLUSTER + " value : " + memcacheCluster);
        }

        logMessage("Looking up for " + MEMCACHE_EXPIRY + " property " + MIDDLEWARE_PROPERTIES);
        String memcacheExpiryTimeStr = ConfigUtility.getProperty(MEMCACHE_EXPIRY);
        int expiryTime = -1;
        boolean isExpirySet = false;
        // The same pattern repeats for the four numeric memcache settings. A value counts as valid
        // only if Integer.parseInt accepts it untrimmed. For example, "600" passes, while "abc",
        // "" and " 600" all set the flag false. The parsed numbers are only printed; the defaults
        // named in the messages are not applied in this method.
        if (memcacheExpiryTimeStr != null) {
            try {
                expiryTime = Integer.parseInt(memcacheExpiryTimeStr);

                isExpirySet = true;
            } catch (Exception ex) {
                isExpirySet = false;
                logger.error(ex.getMessage());
            }
        }

        // The flag alone would cover the blank case, since parseInt fails on an empty string. The
        // extra checks only make each way of failing visible in the condition.
        if (memcacheExpiryTimeStr == null || memcacheExpiryTimeStr.trim().length() == 0 || !isExpirySet) {
            logMessage("FATAL ERROR :  Unable to find " + MEMCACHE_EXPIRY
                    + " property OR is a non numeric value. Session expiry will be defaulted to 600 seconds");
        } else {
            logMessage("SUCCESSFULLY validated the " + MEMCACHE_EXPIRY + " value : " + expiryTime);
        }

        logMessage("Looking up for " + MEMCACHE_STORE_ATTEMPTS + " property " + MIDDLEWARE_PROPERTIES);
        String memcacheStoreAttemptStr = ConfigUtility.getProperty(MEMCACHE_STORE_ATTEMPTS);
        int memcacheStoreAttempt = -1;
        boolean isMEMCACHE_STORE_ATTEMPTSSet = false;
        if (memcacheStoreAttemptStr != null) {
            try {
                memcacheStoreAttempt = Integer.parseInt(memcacheStoreAttemptStr);
                isMEMCACHE_STORE_ATTEMPTSSet = true;
            } catch (Exception ex) {
                isMEMCACHE_STORE_ATTEMPTSSet = false;
                logger.error(ex.getMessage());
            }
        }

        // A bad or missing attempt count is reported as a warning rather than a fatal error.
        if (memcacheStoreAttemptStr == null || memcacheStoreAttemptStr.trim().length() == 0
                || !isMEMCACHE_STORE_ATTEMPTSSet) {
            logMessage("Warning :  Unable to find " + MEMCACHE_STORE_ATTEMPTS
                    + " property OR is a non numeric value. Defaulted to 3 attempts");
        } else {
            logMessage("SUCCESSFULLY validated the " + MEMCACHE_STORE_ATTEMPTS + " value : "
                    + memcacheStoreAttempt);
        }

        logMessage("Looking up for " + MEMCACHE_RETRIEVE_ATTEMPTS + " property " + MIDDLEWARE_PROPERTIES);
        String memcacheRetrieveAttemptStr = ConfigUtility.getProperty(MEMCACHE_RETRIEVE_ATTEMPTS);
        int memcacheRetrieveAttempt = -1;
        boolean isMEMCACHE_RETRIEVE_ATTEMPTSSet = false;
        if (memcacheRetrieveAttemptStr != null) {
            try {
                memcacheRetrieveAttempt = Integer.parseInt(memcacheRetrieveAttemptStr);

                isMEMCACHE_RETRIEVE_ATTEMPTSSet = true;
            } catch (Exception ex) {
                isMEMCACHE_RETRIEVE_ATTEMPTSSet = false;
                logger.error(ex.getMessage());
            }
        }

        if (memcacheRetrieveAttemptStr == null || memcacheRetrieveAttemptStr.trim().length() == 0
                || !isMEMCACHE_RETRIEVE_ATTEMPTSSet) {
            logMessage("Warning :  Unable to find " + MEMCACHE_RETRIEVE_ATTEMPTS
                    + " property OR is a non numeric value. Defaulted to 3 attempts");
        } else {
            logMessage("SUCCESSFULLY validated the " + MEMCACHE_RETRIEVE_ATTEMPTS + " value : "
                    + memcacheRetrieveAttempt);
        }

        // memcache.no.of.clients

        logMessage("Looking up for " + MEMCACHE_NO_OF_CLIENTS + " property " + MIDDLEWARE_PROPERTIES);
        // Same parse-and-flag check as above; a failure falls back to the four-client default
        // stated in the message.
        String memcacheNumberOfClientStr = ConfigUtility.getProperty(MEMCACHE_NO_OF_CLIENTS);
        int memcacheNumberOfClient = -1;
        boolean isMEMCACHE_NUMBER_OF_CLIENTSSet = false;
        if (memcacheNumberOfClientStr != null) {
            try {
                memcacheNumberOfClient = Integer.parseInt(memcacheNumberOfClientStr);

                isMEMCACHE_NUMBER_OF_CLIENTSSet = true;
            } catch (Exception ex) {
                isMEMCACHE_NUMBER_OF_CLIENTSSet = false;
                logger.error(ex.getMessage());
            }
        }

        if (memcacheNumberOfClientStr == null || memcacheNumberOfClientStr.trim().length() == 0
                || !isMEMCACHE_NUMBER_OF_CLIENTSSet) {
            logMessage("Warning :  Unable to find " + MEMCACHE_NO_OF_CLIENTS
                    + " property OR is a non numeric value. Defaulted to 4 clients");
        } else {
            logMessage("SUCCESSFULLY validated the " + MEMCACHE_NO_OF_CLIENTS + " value : "
                    + memcacheNumberOfClient);
        }

        // memcache.store.time

        logMessage("Looking up for " + MEMCACHE_STORE_TIMEOUT + " property " + MIDDLEWARE_PROPERTIES);
        // Writes into the storeTimeout local declared at the top of the method. A parse failure
        // leaves it at -1.
        String storeTimeoutStr = ConfigUtility.getProperty(MEMCACHE_STORE_TIMEOUT);

        boolean isMEMCACHE_STORE_TIMEOUTSet = false;
        if (storeTimeoutStr != null) {
            try {
                storeTimeout = Integer.parseInt(storeTimeoutStr);
                isMEMCACHE_STORE_TIMEOUTSet = true;
            } catch (Exception ex) {
                isMEMCACHE_STORE_TIMEOUTSet = false;
                logger.error(ex.getMessage());
            }
        }

        if (storeTimeoutStr == null || storeTimeoutStr.trim().length() == 0 || !isMEMCACHE_STORE_TIMEOUTSet) {
            logMessage("Warning :  Unable to find " + MEMCACHE_STORE_TIMEOUT
                    + " property OR is a non numeric value. Defaulted to 100 ms");
        } else {
            logMessage("SUCCESSFULLY validated the " + MEMCACHE_STORE_TIMEOUT + " value : " + storeTimeout
                    + " ms");
        }

        logMessage("Looking up for appregistry.dir property in " + MIDDLEWARE_PROPERTIES);

        // If appregistry.dir is absent, the concatenation ends in the text "null". That path
        // normally does not exist, so the else branch reports it.
        String appRegDir = MIDDLEWARE_HOME + MIDDLEWARE_HOME_CONFIG + ConfigUtility.getProperty("appregistry.dir");

        File f = new File(appRegDir);

        if (f.exists() && f.isDirectory()) {
            logMessage("SUCCESSFULLY appregistry.dir property in " + MIDDLEWARE_PROPERTIES + " with value "
                    + appRegDir);

            logMessage("Initializing the cache and loading the app definition");
            // The cache singleton is exposed as a servlet context attribute before it is filled.
            // Readers of the attribute and the singleton therefore share the same instance.
            sContext.setAttribute("appregistry_Cache", KonyAppCache.getInstance());
            loadApplicationsFirstTime(f);
            logMessage("Initialized and loaded the application");
        } else {
            logMessage("FATAL ERROR :  Unable to find " + appRegDir);
        }

        // p.exclude value from MiddlewareConfigImpl
        String pExcludeProp = middlewareConfig.getP_exclude();
        // Exclusions are gathered from two sources, this configuration object first and then the
        // p.exclude property. Both feed the same two lists, and duplicates across them are
        // skipped.
        logMessage("Exclude property from java class:" + pExcludeProp);

        if (pExcludeProp != null) {
            // Entries are not trimmed. For example, "pin, <token>" splits into "pin" and "
            // <token>", and the leading space makes the second one fail the bracket pattern so it
            // lands in keyList as typed.
            String[] excludeList = pExcludeProp.split(",");
            if (excludeList != null && excludeList.length > 0) {
                for (int exCount = 0; exCount < excludeList.length; exCount++) {
                    // The whole entry must start with "<", end with ">" and contain no slash.
                    // "<password>" adds password to the response mask list, while "</x>" or "card"
                    // go to keyList unchanged.
                    if (excludeList[exCount].matches("<[^/]*>")) {
                        String element = excludeList[exCount].substring(1, excludeList[exCount].length() - 1);
                        if (!responseElementMaskList.contains(element)) {
                            responseElementMaskList.add(element);
                        }
                    } else {
                        if (!keyList.contains(excludeList[exCount])) {
                            keyList.add(excludeList[exCount]);
                        }
                    }
                }
            }
        }

        // p.exclude property in middleware.properties
        String pExcludeProps = ConfigUtility.getProperty(EXCLUDE_KEYS_LOGGING);
        logMessage("Looking up for " + EXCLUDE_KEYS_LOGGING + " property");

        // The same bracket rule as above applies to the property value, adding to the lists
        // already filled from the configuration object.
        if (pExcludeProps != null) {
            logMessage("SUCCESSFULLY " + EXCLUDE_KEYS_LOGGING + " property in " + MIDDLEWARE_PROPERTIES
                    + " with value " + pExcludeProps);

            String[] nameList = pExcludeProps.split(",");
            if (nameList != null && nameList.length > 0) {
                for (int count = 0; count < nameList.length; count++) {
                    if (nameList[count].matches("<[^/]*>")) {
                        String element = nameList[count].substring(1, nameList[count].length() - 1);
                        if (!responseElementMaskList.contains(element)) {
                            responseElementMaskList.add(element);
                        }
                    } else {
                        if (!keyList.contains(nameList[count])) {
                            keyList.add(nameList[count]);
                        }
                    }
                }
            }
        } else {
            logMessage("Unable to find " + EXCLUDE_KEYS_LOGGING + " property in " + MIDDLEWARE_PROPERTIES);

        }
        logMessage("Final list of keys excluded from the request: " + keyList);
        logMessage("Final list of elements excluded from the response: " + responseElementMaskList);

        logMessage("Looking up for " + DO_NOT_LOG + " property in " + MIDDLEWARE_PROPERTIES);
        String doNotLogNames = ConfigUtility.getProperty(DO_NOT_LOG);

        if (doNotLogNames != null) {
            logMessage("SUCCESSFULLY found" + DO_NOT_LOG + " property in " + MIDDLEWARE_PROPERTIES
                    + " with value " + doNotLogNames);

            // Split on commas only. The entries are added as typed, and repeated names stay
            // repeated.
            String[] nameList = doNotLogNames.split(",");
            if (nameList != null && nameList.length > 0) {

                for (int count = 0; count < nameList.length; count++) {
                    doNotLogList.add(nameList[count]);
                }
            }
        } else {
            logMessage("Unable to find the property " + DO_NOT_LOG + " in " + MIDDLEWARE_PROPERTIES);

        }

        /*
         * Specific parameter logging for request headers,
         * response headers & session attributes.
         */

        logMessage("Looking up for " + LOG_SPECIFIC_PARAMETER_REQUEST + " property in " + MIDDLEWARE_PROPERTIES);
        String logSpecificParamRequestStr = ConfigUtility.getProperty(LOG_SPECIFIC_PARAMETER_REQUEST);

        // StringUtils.isBlank treats null, empty and whitespace-only alike. In those cases the
        // array keeps its previous value, which is null unless set earlier.
        if (!StringUtils.isBlank(logSpecificParamRequestStr)) {
            logMessage("SUCCESSFULLY found" + LOG_SPECIFIC_PARAMETER_REQUEST + " property in "
                    + MIDDLEWARE_PROPERTIES + " with value " + logSpecificParamRequestStr);

            // Entries keep any spaces around the commas, so "a, b" yields "a" and " b".
            logSpecificParamRequest = logSpecificParamRequestStr.split(",");
        } else {
            logMessage("Unable to find the property " + LOG_SPECIFIC_PARAMETER_REQUEST + " in "
                    + MIDDLEWARE_PROPERTIES);

        }
        logMessage("Looking up for " + LOG_SPECIFIC_PARAMETER_RESPONSE + " property in " + MIDDLEWARE_PROPERTIES);
        String logSpecificParamResponseStr = ConfigUtility.getProperty(LOG_SPECIFIC_PARAMETER_RESPONSE);

        if (!StringUtils.isBlank(logSpecificParamResponseStr)) {
            logMessage("SUCCESSFULLY found" + LOG_SPECIFIC_PARAMETER_RESPONSE + " property in "
                    + MIDDLEWARE_PROPERTIES + " with value " + logSpecificParamResponseStr);

            logSpecificParamResponse = logSpecificParamResponseStr.split(",");
        } else {
            logMessage("Unable to find the property " + LOG_SPECIFIC_PARAMETER_RESPONSE + " in "
                    + MIDDLEWARE_PROPERTIES);

        }
        logMessage("Looking up for " + LOG_SPECIFIC_PARAMETER_SESSION + " property in " + MIDDLEWARE_PROPERTIES);
        String logSpecificParamSessionStr = ConfigUtility.getProperty(LOG_SPECIFIC_PARAMETER_SESSION);

        if (!StringUtils.isBlank(logSpecificParamSessionStr)) {
            logMessage("SUCCESSFULLY found" + LOG_SPECIFIC_PARAMETER_SESSION + " property in "
                    + MIDDLEWARE_PROPERTIES + " with value " + logSpecificParamSessionStr);

            logSpecificParamSession = logSpecificParamSessionStr.split(",");
        } else {
            logMessage("Unable to find the property " + LOG_SPECIFIC_PARAMETER_SESSION + " in "
                    + MIDDLEWARE_PROPERTIES);

        }

        /*
         * Include/exclude description error in ResultObject
         * /Status Block
         */
        String indDescErrorinResStr = ConfigUtility.getProperty("log.description.error");

        // Only a present value changes the field. Boolean.parseBoolean makes any text other than a
        // case-insensitive "true" turn description errors off.
        if (indDescErrorinResStr != null) {
            logMessage("SUCCESSFULLY found log.description.error property in " + MIDDLEWARE_PROPERTIES);

            logDescError = Boolean.parseBoolean(indDescErrorinResStr);
        } else {
            logMessage("Unable to find property log.description.error. Defaulting this value to true");
        }

        /*
         * Delimiter character for NDC.
         */

        String NDCdelimiterStr = ConfigUtility.getProperty("ndc.delimiter");

        // The value is used verbatim, so escape sequences written in the property are not
        // translated here.
        if (NDCdelimiterStr != null) {
            NDCdelimiter = NDCdelimiterStr;
            logMessage("SUCCESSFULLY found ndc.delimiter property in " + MIDDLEWARE_PROPERTIES + " with value "
                    + NDCdelimiter);
        } else {
            logMessage("Unable to find property ndc.delimiter . Defaulting this value to \\n");
        }
        /**
         * Masking of stack traces in logs
         */
        String maskTraceTemp = ConfigUtility.getProperty("mask.trace");
        // Boolean.valueOf, like parseBoolean, yields true only for a case-insensitive "true".
        if (maskTraceTemp != null) {
            maskTrace = Boolean.valueOf(maskTraceTemp);
            logMessage("Found value of mask.logs successfully with value " + maskTraceTemp);

        } else {
            maskTrace = false;
            logMessage("Unable to find value mask.logs. Defaulting the value to false");

        }
        /**
         * Enabling or disabling JMX instantiation
         */
        String beansInstantiatedStr = ConfigUtility.getProperty("mbeans.instantiation");
        // Decides whether the ActiveServiceCount MBean is registered further down; it defaults to
        // false when the property is absent or empty.
        if (beansInstantiatedStr == null || beansInstantiatedStr.length() == 0) {
            logMessage("Unable to find property mbeans.instantiation. Defaulting to FALSE");
            beansInstantiated = false;
        } else {
            logMessage("Found property mbeans.instantiation successfully with value :" + beansInstantiatedStr);
            beansInstantiated = Boolean.valueOf(beansInstantiatedStr);
        }

        /**
         * Sending of the default user agent
         */
        String userAgentValue = ConfigUtility.getProperty("send.default.user.agent");
        if (userAgentValue == null || userAgentValue.length() == 0) {
            sendDefaultUserAgent = false;
            logMessage("Unable to find value send.default.user.agent. Defaulting the value to false");
        } else {
            logMessage("Successfully found send.default.user.agent value in the middleware.properties file.");
            // Reads the property a second time instead of reusing userAgentValue; the result is
            // the same value.
            sendDefaultUserAgent = Boolean.parseBoolean(ConfigUtility.getProperty("send.default.user.agent"));
        }

        /**
         * File upload directory
         */
        String uploadDir = ConfigUtility.getProperty(FILE_UPLOAD_DIR);

        // The directory and any missing parents are created at startup. The boolean result of
        // mkdirs is not checked, so a failure to create it goes unreported here.
        if (uploadDir != null && uploadDir.length() != 0) {
            logMessage("Successfully found " + FILE_UPLOAD_DIR + " property.");
            fileUploadDir = uploadDir;
            new File(uploadDir).mkdirs();
        } else {
            logMessage("Unable to find " + FILE_UPLOAD_DIR
                    + " property, file uploads will be written to System TEMP directory.");
            // Fallback when fileupload.dir is absent or empty, so fileUploadDir always holds a
            // path before the factory is built.
            fileUploadDir = System.getProperty("java.io.tmpdir");
        }
        // Must come after fileUploadDir is settled, because the factory's repository is fixed from
        // it here.
        initializeFileItemFactory(sContext, fileUploadDir);

        // The MBean is registered on the platform server under the domain of its package with
        // type=ActiveServiceCount. A second registration under the same name would throw, and the
        // general catch below would only print the message.
        if (MiddlewareValidationListener.isBeansInstantiated()) {
            try {
                MBeanServer server = ManagementFactory.getPlatformMBeanServer();
                ObjectName earName = new ObjectName("com.solvavo.middleware.jmx.mbeans:" + "type="
                        + ActiveServiceCount.class.getSimpleName());
                server.registerMBean(new ActiveServiceCount(), earName);
            } catch (MalformedObjectNameException ex) {
                System.out.println("Exception caught while registering mbean.Message:" + ex.getMessage());
            } catch (Exception ex) {
                System.out.println("Exception caught while registering mbean.Message:" + ex.getMessage());
            }
        }

        // CacheID transport mode option validation
        String value = ConfigUtility.getProperty(CACHEID_TRANSPORT);
        // An empty or missing value keeps PARAM_ONLY. A value that is not an exact constant name,
        // such as "cookie_only", makes valueOf throw; the error lists the valid names and the mode
        // stays unchanged.
        if (value != null && value.length() != 0) {
            try {
                cacheIdTransportMode = CACHEID_TRANSPORT_MODE.valueOf(value);
            } catch (Exception ex) {
                logMessage("Incorrect value specified for the property " + CACHEID_TRANSPORT
                        + " valid values are: " + CACHEID_TRANSPORT_MODE.COOKIE_ONLY + " or "
                        + CACHEID_TRANSPORT_MODE.PARAM_ONLY + " or " + CACHEID_TRANSPORT_MODE.EITHER);
            }
        }

        value = ConfigUtility.getProperty(IS_CACHEID_COOKIE_SECURE);
        // Only a present, non-empty value changes the flag, through Boolean.parseBoolean.
        if (value != null && value.length() != 0) {
            isCacheIdCookieSecure = Boolean.parseBoolean(value);
        }

        // license check task
        if (LicenseCheckTask.validateLicense()) {
            // The recurring license check job is started only when the first validation succeeds.
            // On failure validLicense is set false and no job is scheduled.
            logMessage("Verified the license successfully.");
            validLicense = true;
            LicenseCheckTask.LicenseCheckJob();
        } else {
            logMessage("FATAL: Unable to verify the license. Please check the license or contact your System Administrator.");
            validLicense = false;
        }

        /* initialize the connector utils */
        ConnectorUtils.initialize();

        // Printed even when earlier checks failed, because every failure above is only logged.
        logMessage("COMPLETED validation of middleware installation");

    }
}
