/*
 * Produces CSR ids and writes issue details as a java.util.Properties block through its log4j
 * error logger. One eagerly built instance holds the local IPv4 address packed into a long and the
 * https port taken from BaseSessionManager. generateCSRID joins these with a timestamp and a
 * static counter. The string overload of logCSRIssue builds the properties and hands them to the
 * Properties overload.
 */
package com.solvavo.middleware.common;

import com.solvavo.middleware.utilities.MiddlewareUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Logs CSR issue details as properties through the error logger.
 */

public class CSRIssueLogger {

    /* Error Keys to be used in Properties file*/
    public static final String ERROR_KEY = "e";
    public static final String ERROR_CODE = "ec";
    public static final String TIME_STAMP = "ts";
    public static final String DOCKET_ID = "did";
    public static final String FORM_ID = "fid";
    public static final String SESSION_ID = "sid";
    public static final String ERROR_TEXT = "text";
    public static final String SEPARATOR = "|";

    private static final String DATE_FORMAT = "MMddyyHHmmss";

    /**
     * Changed only inside the synchronized generateCSRID, so ids made in the same second still
     * differ; it is never reset.
     */
    private static int COUNTER = 0;

    long machineIP = 0;

    int machinePort = 0;

    /*Instance to allow Singleton access*/
    private static CSRIssueLogger instance = new CSRIssueLogger();

    static final Logger logger = Logger.getLogger(CSRIssueLogger.class);

    private CSRIssueLogger(){
        try {
            for (byte b : InetAddress.getLocalHost().getAddress()) machineIP = (machineIP << 8) | (b & 0xff);
        } catch (IOException e) {
            // the id keeps 0 for the address; logger is not yet set while this instance is built
        }
        machinePort = BaseSessionManager.getHttpsPortNumber();
    }

    public static synchronized String syncFormat(Date date)
    {
        // A new formatter per call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(DATE_FORMAT).format(date);
    }

    public static synchronized String generateCSRID(){
        // The address prints as lowercase hex without leading zeros, e.g. 0x0A000001 with port
        // 8443 gives "a000001-8443-" plus the MMddyyHHmmss time and "-1" for the first id.
        return Long.toHexString(instance.machineIP) + "-" + instance.machinePort + "-" + syncFormat(new Date()) + "-" + (++COUNTER);
    }    

    public static void logCSRIssue(Properties props){
        try{
            ByteArrayOutputStream msg = new ByteArrayOutputStream();
            // store writes the comment line, a date line and escaped key=value lines; the bytes
            // are decoded with the platform default charset.
            props.store(msg, "CSR generated log");
            String errorMsg = new String(msg.toByteArray());
            logger.error(errorMsg);
        }catch (IOException e) {
            // The IOException is not rethrown, so a failed log does not reach the caller.
            MiddlewareUtils.maskTrace("Error storing the csr log message", e);
        }
    }

    public static void logCSRIssue(String docketID, String errorCode, String sessionId, Date date, String errorText){        
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);    
        Properties props = new Properties();
        StringBuffer sb = new StringBuffer();        
        // ERROR_KEY value has the form "MW|errorCode|MMddyyHHmmss|sessionId|", ending with a
        // separator. Null parts appear as "null".
        sb.append("MW").append(SEPARATOR);
        sb.append(errorCode).append(SEPARATOR);
        sb.append(sdf.format(date)).append(SEPARATOR);
        sb.append(sessionId).append(SEPARATOR);

        props.put(DOCKET_ID, docketID);
        props.put(ERROR_KEY, sb.toString());        
        // String.valueOf turns null text into "null", since Properties rejects null values.
        props.put(ERROR_TEXT, String.valueOf(errorText));
        sb.delete(0, sb.length());
        logCSRIssue(props);
    }

    
    public static CSRIssueLogger getInstance() {
        return instance;
    }
}
