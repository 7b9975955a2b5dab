/*
 * Validates an encrypted license file on a daily timer and publishes the outcome through
 * MiddlewareValidationListener.setValidLicense. validateLicense reads the license properties and
 * an RSA public key from configured paths and decrypts each field into the public static fields.
 * It then checks the start/expiry window with checkTimeBasedLicense and, when a session limit is
 * present, cross-checks the license_info table through verifyDBEntry. run compares the license
 * file's modification time with licenseTimeStamp, which validateLicense records, so a replaced
 * file triggers full revalidation while an unchanged one only rechecks dates. Inside the warning
 * window, checkTimeBasedLicense emails a notice through mail, using mail settings read once at
 * class load.
 */
package com.solvavo.middleware.common;

import com.solvavo.middleware.utilities.ConfigUtility;
import com.sun.mail.smtp.SMTPTransport;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Each scheduled execution of run decides between a full reload and a date-only check; all license
 * state lives in static fields shared by every instance and by callers of validateLicense.
 */
public class LicenseCheckTask extends TimerTask {

    /**
     * JNDI name looked up in the listener's initial context, only when the license carries a
     * session limit.
     */
    private static final String DataSourceName = "java:comp/env/jdbc/KonyLicenseDS";
    private static final Logger logger = Logger.getLogger(LicenseCheckTask.class);
    /**
     * Captured once at class load, so later changes to the logger level do not affect the messages
     * guarded by this flag.
     */
    private static final boolean isDebug = logger.isDebugEnabled();
    /**
     * Modification time of the license file at its last load; run compares against it.
     * File.lastModified returns 0 for a missing file, which equals this initial value, so a
     * missing file never triggers validateLicense from run.
     */
    private static long licenseTimeStamp = 0;
    private static final String SMTP_DEBUG = ConfigUtility
            .getProperty("license.mail.debug");
    private static final String MAIL_HOST = ConfigUtility
            .getProperty("license.mail.exchange");
    /**
     * Parsed during class initialisation; a missing or non-numeric port property makes
     * Integer.parseInt throw, and the class then fails to initialise.
     */
    private static final int MAIL_PORT = Integer.parseInt(ConfigUtility
            .getProperty("license.mail.port"));
    private static final String MAIL_FROM = ConfigUtility
            .getProperty("license.mail.from");
    private static final String MAIL_FROM_PWD = ConfigUtility
            .getProperty("license.mail.fromPwd");
    private static final String MAIL_RECIPIENTS = ConfigUtility
            .getProperty("license.mail.recipients");
    private static final String MAIL_CC_RECIPIENTS = ConfigUtility
            .getProperty("license.mail.cc_recipients");

    /**
     * Kept so stop() can cancel it; every LicenseCheckJob call replaces it with a new Timer.
     */
    private static Timer licenseCheckTimer = null;
    /**
     * -1 means the license sets no session limit; validateLicense consults the database only when
     * this differs from -1.
     */
    public static long maxSessions = -1;
    public static long sessionUpdateCount = -1;
    /**
     * Both calendars are reset to epoch 0 in the static block; an expiryDate of 0 is read by
     * validateLicense and run as "no time-based license loaded".
     */
    public static Calendar expiryDate = Calendar.getInstance();
    public static Calendar startDate = Calendar.getInstance();
    /**
     * -1 means unset; checkTimeBasedLicense writes 30 into this shared field the first time it
     * sees -1.
     */
    public static int warningPeriod = -1;
    public static String appID = "";
    public static String clientName = "";
    public static String url="";
    // licenseType = 0 : New License ; =1 : Renew License
    public static short dependantValue = -1;
    /**
     * Set to 0 or 1 only by validateLicense; while it stays -1, verifyDBEntry returns true without
     * querying.
     */
    public static short licenseType = -1;
    public static boolean usedLicense = false;

    static {
        try {
            // Epoch 0 serves as the sentinel checked before any date comparison.
            expiryDate.setTimeInMillis(0);
            startDate.setTimeInMillis(0);
        } catch (Exception e) {
            logger.error("Exception while instantiating the License. Message: "
                    + e.getMessage());
        }

    }

    /**
     * Package-private; scheduled instances come from LicenseCheckJob.
     */
    LicenseCheckTask() {
    }

    /**
     * The first run fires immediately, then every 86,400,000 ms (1000*60*60*24, one day). The
     * Timer is a daemon, so it does not keep the JVM alive, and stop() only cancels the Timer from
     * the latest call.
     */
    public static void LicenseCheckJob() {
        try {
            LicenseCheckTask lct = new LicenseCheckTask();
            licenseCheckTimer = new Timer("LicenseCheckTimer", true);
            licenseCheckTimer.schedule(lct, new Date(), 1000 * 60 * 60 * 24);

        } catch (Exception e) {
            logger.error("Error in the timer thread. Starting a new one.");
            LicenseCheckJob();
        }
    }

    /**
     * Returns true when startDate <= now < expiryDate, including inside the warning window; a
     * start in the future or a passed expiry returns false without sending mail.
     */
    private static boolean checkTimeBasedLicense() {
        boolean dateIsValid = false;
        if (warningPeriod == -1) {
            warningPeriod = 30;
        }// default to 30 days warning on expiry.
        Calendar currDate = Calendar.getInstance();
        long currentTime = currDate.getTimeInMillis();
        if (startDate.getTimeInMillis() > currentTime) {
            logger.error("The license period has not yet started!");
        } else if (expiryDate.getTimeInMillis() > currentTime) {
            // if expiry Date is less than the warning period, send out a mail
            if (expiryDate.getTimeInMillis() - currentTime < (warningPeriod
                    * 24L * 60 * 60 * 1000)) {

                // Reached when less than warningPeriod days remain. The 24L keeps the product
                // long: 30 days is 2,592,000,000 ms, which is above Integer.MAX_VALUE and would
                // overflow as int.
                logger.error("The license will expire on "
                        + expiryDate.getTime().toString()
                        + ". Please renew.");
                // Integer division truncates: 36 hours left gives 129,600,000 / 86,400,000 = 1
                // day.
                long daysLeft = (expiryDate.getTimeInMillis() - currentTime)
                        / (1000 * 60 * 60 * 24);
                // Sent on every call inside the window, so once per daily run plus once per
                // validateLicense call.
                mail("Kony-License", MAIL_FROM, MAIL_FROM_PWD, MAIL_RECIPIENTS,
                        MAIL_CC_RECIPIENTS, "License Expiry Warning!",
                        "The license on will expire in " + daysLeft
                                + " days.\nPlease contact your System Administrator to renew the license.");

            } else {
                logger.info("The date is valid");
            }
            // Set for both the warning and the normal branch, since an expiring license is still
            // valid.
            dateIsValid = true;
        } else {
            logger.error("FATAL ERROR: The date is invalid. License has expired. Please renew the license");
        }
        return dateIsValid;
    }

    /**
     * Base64-decodes, then decrypts with the already initialised cipher. Any exception is logged
     * and yields an empty string, which callers treat as an absent value.
     */
    private static String decryptString(String encString, Cipher cipher) {
        String result = "";
        try {
            byte[] bytesDecrypted = cipher.doFinal(Base64Coder
                    .decode(encString));
            result = new String(bytesDecrypted);
        } catch (Exception e) {
            logger.error("Exception encountered while decrypting the string.");
            logger.error(e.getMessage());
        }
        return result;
    }

    /**
     * Builds a plain-text message and sends it over an authenticated SMTP connection. Address and
     * messaging failures are only logged, so the license check itself never fails because of mail.
     */
    private static void mail(String nameFrom, String mailFrom,
            String mailFromPwd, String mailTo, String mailCCTo,
            String subject, String msg) {

        boolean mailDebug = false;

        Properties props = new Properties();
        // Session debugging turns on only when the property is exactly "true".
        if (SMTP_DEBUG != null && SMTP_DEBUG.equals("true")) {
            mailDebug = true;
        }

        // Nothing is sent without TO recipients; CC recipients alone are not enough.
        if (mailTo == null || mailTo.length() == 0) {
            logger.error("The mail recipients have not been defined properly in the properties file.");
        } else {
            try {

                props.put("mail.smtp.host", MAIL_HOST);
                props.put("mail.smtp.auth", "true");
                // getDefaultInstance returns the JVM-wide default JavaMail session, so the
                // properties given on the first call are the ones that stick.
                Session session = Session.getDefaultInstance(props, null);
                session.setDebug(mailDebug);
                Message message = new MimeMessage(session);
                // The From address is formed as name<address>, so the display name shows in mail
                // clients.
                message.setFrom(new InternetAddress(nameFrom + "<" + mailFrom
                        + ">"));
                // parse accepts a comma-separated list; strict=false relaxes header syntax
                // checking.
                message.setRecipients(Message.RecipientType.TO,
                        InternetAddress.parse(mailTo, false));
                // The CC list is added only when configured; a null property is skipped.
                if (mailCCTo != null) {
                    message.addRecipients(Message.RecipientType.CC,
                            InternetAddress.parse(mailCCTo, false));
                }
                message.setSubject(subject);
                message.setText(msg);
                message.setHeader("Kony-Mailer", "Kony License Mailer");
                message.setSentDate(new Date());
                SMTPTransport t = (SMTPTransport) session.getTransport("smtp");
                // Host, port and credentials are passed explicitly here, alongside
                // mail.smtp.auth=true set above.
                t.connect(MAIL_HOST, MAIL_PORT, mailFrom, mailFromPwd);
                t.sendMessage(message, message.getAllRecipients());
                t.close();
                if (logger.isDebugEnabled()) {
                    logger.debug("Sent message: " + mailTo + " " + subject);
                }
            } catch (AddressException aex) {
                logger.error("Caught Address Exception while sending mail");
            } catch (MessagingException mex) {
                logger.error("Caught Messaging Exception while sending mail");
            }
        }
    }

    /**
     * No-op if LicenseCheckJob was never called.
     */
    public static void stop() {
        if (licenseCheckTimer != null) licenseCheckTimer.cancel();
    }

    /**
     * Reads the license and key files, decrypts the fields, then applies the date check and, if a
     * session limit exists, the database check. With a session limit, the database outcome
     * overwrites the date result, and an SQL or naming failure leaves the date result in place.
     * Fields are not reset first, so a property that is absent or fails to decrypt keeps its
     * previous value.
     */
    public static boolean validateLicense() {
        boolean valid = false;
        String pubkeyFilePath = "";
        String licenseFilePath = "";
        FileInputStream fil = null, fis = null;
        Connection con = null;
        pubkeyFilePath = ConfigUtility.getProperty("pubkey.file.path");
        licenseFilePath = ConfigUtility.getProperty("license.file.path");

        Properties prop = new Properties();
        try {
            // On IOException the properties stay empty and licenseTimeStamp is not updated, so the
            // next run sees a changed timestamp and retries.
            File file = new File(licenseFilePath);
            fil = new FileInputStream(file);
            prop.load(fil);
            // Recorded only after a successful load, so run can detect a replaced license file.
            licenseTimeStamp = file.lastModified();
        } catch (IOException ie) {
            logger.error("Exception caught while validating the license. Please resolve this exception before continuing");
            logger.error(ie.getMessage());
        } finally {
            if (fil != null) {
                try {
                    fil.close();
                } catch (IOException e) {
                    logger.error("Unable to close the license file. Messaage :"
                            + e.getMessage());
                }
            }
        }

        // read the public key file into a byte array.
        byte[] keyBytes = null;
        try {
            fis = new FileInputStream(pubkeyFilePath);
            keyBytes = new byte[fis.available()];
            fis.read(keyBytes);
        } catch (IOException ie) {
            logger.error("Exception caught while reading the public key path. Please resolve this exception before continuing");
            logger.error(ie.getMessage());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    logger.error("Unable to close the file public key file. Messaage :"
                            + e.getMessage());
                }
            }
        }

        // Use the cipher to decrypt the values.
        if (keyBytes != null) {
            try {
                // Expects the key in X.509 SubjectPublicKeyInfo (DER) encoding.
                X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");

                PublicKey key = keyFactory.generatePublic(keySpec);

                // get an RSA cipher object
                final Cipher cipher = Cipher.getInstance("RSA");

                // decrypt the text using the public key
                cipher.init(Cipher.DECRYPT_MODE, key);

                String encString = prop.getProperty("app.id");
                appID = decryptString(encString, cipher);

                encString = prop.getProperty("client.name");
                clientName = decryptString(encString, cipher);

                encString = prop.getProperty("expiry.date");
                if (encString != null && encString.length() != 0) {
                    // The property holds two ciphertexts, start date then expiry date, joined by
                    // the literal sequence ~|!; each character is escaped because they are regex
                    // metacharacters.
                    String dates[] = encString.split("\\~\\|\\!");
                    if (dates == null || dates.length == 0) {
                        logger.error("Unable to read the license file correctly. Please check the license installed.");
                        return false;
                    }
                    encString = dates[0];
                    String result = decryptString(encString, cipher);
                    // Both dates are stored as epoch milliseconds in decimal text.
                    startDate.setTimeInMillis(Long.parseLong(result));
                    encString = dates[1];
                    result = decryptString(encString, cipher);
                    expiryDate.setTimeInMillis(Long.parseLong(result));
                    encString = prop.getProperty("warning.period");
                    result = decryptString(encString, cipher);
                    // warning.period is read only when expiry.date is present; otherwise
                    // warningPeriod keeps its value.
                    if (result != null && !"".equals(result))
                        warningPeriod = Integer.parseInt(result);
                }

                encString = prop.getProperty("max.session.count");
                String str = decryptString(encString, cipher);
                // session.update.count is read only when a session limit was decrypted.
                if (str != null && str.length() != 0) {
                    maxSessions = Long.parseLong(str);
                    encString = prop.getProperty("session.update.count");
                    str = decryptString(encString, cipher);
                    sessionUpdateCount = Long.parseLong(str);
                }

                encString = prop.getProperty("url");
                str = decryptString(encString, cipher);
                if (str != null && !str.equals(""))
                    url = str;

                encString = prop.getProperty("license.type");
                str = decryptString(encString, cipher);
                // Values other than these two leave licenseType unchanged.
                if ("NewLicense".equals(str)) {
                    licenseType = 0; // New License
                } else if ("RenewLicense".equals(str)) {
                    licenseType = 1; // Renew License
                }

                encString = prop.getProperty("dependant.value");
                str = decryptString(encString, cipher);
                // Values other than these two leave dependantValue unchanged.
                if ("AppID".equals(str)) {
                    dependantValue = 0; // Dependent on App ID
                } else if ("ClientName".equals(str)) {
                    dependantValue = 1; // Dependent on Client Name.
                }

            } catch (InvalidKeySpecException iksex) {
                // These catches cover key and cipher setup only; decryption errors for individual
                // fields are absorbed inside decryptString.
                logger.error("Exception caught while validating the license. Please resolve this exception before continuing");
                logger.error(iksex.getMessage());
            } catch (NoSuchAlgorithmException nsae) {
                logger.error("Exception caught while validating the license. Please resolve this exception before continuing");
                logger.error(nsae.getMessage());
            } catch (NoSuchPaddingException nspe) {
                logger.error("Exception caught while validating the license. Please resolve this exception before continuing");
                logger.error(nspe.getMessage());
            } catch (InvalidKeyException ike) {
                logger.error("Exception caught while validating the license. Please resolve this exception before continuing");
                logger.error(ike.getMessage());
            }
        }

        // Perform checks to verify if the expiry-date
        if (expiryDate.getTimeInMillis() == 0) {
            valid = false;
        } else {
            valid = checkTimeBasedLicense();
            // An expired or not-yet-started license returns at once, skipping the session check.
            if (!valid) {
                logger.error("Time Based License has expired. Please renew the license to continue using this application");
                return valid;
            }
            valid = true;
        }

        // verify if the session-counts.
        if (maxSessions != -1) {
            // check with the variables and the database.
            try {
                // The initial context comes from the listener, so the datasource is resolved in
                // the same naming environment.
                Context ic = MiddlewareValidationListener.getInitialContext();
                // Retrieving the DB resource object from the initial context
                Object obj = ic.lookup(DataSourceName);
                DataSource ds = null;
                if (obj != null) {
                    if (isDebug) {
                        logger.debug("Successfully obtained the datasource object for license DB");
                    }
                    ds = (DataSource) obj;
                    con = ds.getConnection();
                } else {
                    // Without a datasource the license is rejected even if the dates passed.
                    valid = false;
                    logger.error("Unable to locate datasource");
                }
                if (con != null) {
                    if (isDebug) {
                        logger.debug("Successfully validated the connection to license DB");
                    }
                    // Besides verifying, verifyDBEntry seeds SessionCounter with the stored
                    // session count.
                    boolean isValid = verifyDBEntry(con);
                    if (isValid) {
                        if (logger.isInfoEnabled()) {
                            logger.info("Session based license validated against the database entries SUCCESSFULLY.");

                        }
                        valid = true;
                    } else {
                        logger.error("Unable to verify integrity of DB entries. Please ascertain the validity of the license file");
                        valid = false;
                    }
                }
            } catch (SQLException se) {
                // Either failure leaves valid as the date check left it.
                logger.error("Exception Caught while writing to the Log DB");
            } catch (NamingException namingEx) {
                logger.error("Exception Caught while writing to the Log DB");
            } finally {
                // The connection is closed here; verifyDBEntry closes only its own statement and
                // result set.
                if (con != null) {
                    try {
                        con.close();
                    } catch (SQLException e) {
                        logger.error(e.getMessage());
                    }
                }
            }
        }

        return valid;
    }

    /**
     * Picks a query by licenseType and dependantValue, binds clientName or appID, and checks every
     * returned row. res starts true, so no matching rows, or no query at all, counts as verified.
     * It is synchronized on the class, so concurrent validations do not interleave their
     * SessionCounter updates.
     */
    private static synchronized boolean verifyDBEntry(Connection con) {
        ResultSet rs = null;
        PreparedStatement pst = null;
        boolean res = true;
        try {
            if (con != null) {
                String query = "";
                // A new license with dependantValue -1 leaves the query empty; nothing executes,
                // rs stays null, and true is returned.
                if (licenseType == 0) {
                    if (dependantValue == 1) {
                        query = "Select * from license_info where client_name = ?";
                    } else if (dependantValue == 0) {
                        query = "Select * from license_info where app_id = ?";
                    }
                } else if (licenseType == 1) {
                    if (dependantValue == 1) {
                        query = "SELECT max_sessions_enc,session_count_enc FROM license_info WHERE client_name =?";
                    } else {
                        query = "SELECT max_sessions_enc,session_count_enc FROM license_info WHERE app_id =?";
                    }
                } else {
                    return res;
                }
                // no query for a new license without a known dependant value
                if (query.length() != 0) {
                    pst = con.prepareStatement(query);
                    // Binds the client name when dependantValue is 1 and the app ID otherwise,
                    // matching the column chosen above.
                    if (dependantValue == 1) {
                        pst.setString(1, clientName);
                    } else {
                        pst.setString(1, appID);
                    }
                    rs = pst.executeQuery();
                }
                if (rs != null) {
                    // Every row is checked with no early exit; any failing row makes the result
                    // false, and SessionCounter ends with the value from the last row.
                    while (rs.next()) {
                        if (licenseType == 1) {
                            String s = EncryptDecryptText
                                    .decryptText(rs.getString("max_sessions_enc"));
                            // A null decrypted value counts as 0, which then differs from any
                            // positive maxSessions.
                            long maxSessionsFromDB = 0;
                            if (s != null) {
                                maxSessionsFromDB = Long.parseLong(s);
                            }

                            if (maxSessionsFromDB != maxSessions) {
                                logger.error("Mismatch between entries in the database and license. Unable to verify the license.");
                                res = false;
                            }
                            // Get the last consumed session count from the DB.
                            String sessionCountObj = rs
                                    .getString("session_count_enc");
                            // session_count_enc decrypts to count%timestamp; a renewal uses only
                            // the count before the %.
                            SessionCounter
                                    .setCurrentMaxSessionCount(Long
                                            .parseLong(EncryptDecryptText
                                                    .decryptText(
                                                            sessionCountObj)
                                                    .split("%")[0]));
                        } else if (licenseType == 0) {
                            // A new license always compares the client_name column, even when the
                            // row was selected by app_id.
                            String resultStr = rs.getString("client_name");
                            if (!(clientName.equals(resultStr))) {
                                logger.error("Failed to verify license. Please ascertain the integrity of the license present.");
                                res = false;
                            }
                            resultStr = rs.getString("max_sessions_enc");
                            long msss = Long.parseLong(EncryptDecryptText
                                    .decryptText(resultStr));

                            if (maxSessions != msss) {
                                logger.error("Failed to verify license. Please ascertain the integrity of the license present.");
                                res = false;
                            }
                            long currentValue = Calendar.getInstance()
                                    .getTimeInMillis();
                            // session_update_count is read unencrypted; it must equal the
                            // license's value and must not exceed maxSessions.
                            long sucObj = rs.getLong("session_update_count");
                            resultStr = rs.getString("session_count_enc");
                            if (sucObj > maxSessions
                                    || sucObj != sessionUpdateCount) {
                                logger.error("Failed to verify license. Please ascertain the integrity of the license present.");
                                res = false;
                            }
                            // Updated in the last two weeks
                            String[] sessions = EncryptDecryptText
                                    .decryptText(resultStr).split("%");
                            // 14*24*60*60*1000 = 1,209,600,000 ms, which still fits in int. A
                            // stored timestamp more than 14 days before now fails the check.
                            if ((currentValue - Long.parseLong(sessions[1])) > (14 * 24 * 60)
                                    * (60 * 1000)) {
                                logger.error("Database entries for license information seem incorrect or have been been tampered with.");
                                res = false;
                            }
                            // SessionCounter is seeded even when earlier checks on this row
                            // failed.
                            SessionCounter.setCurrentMaxSessionCount(Long
                                    .parseLong(sessions[0]));
                        }

                    }
                }
            }
        } catch (SQLException se) {
            logger.error("Exception caught while validating the integrity of the license."
                    + se.getMessage());
            res = false;
        } catch (NumberFormatException nfex) {
            logger.error("Exception caught while validating the integrity of the license."
                    + nfex.getMessage());
            res = false;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    logger.error(e.getMessage());
                }
            }
            if (pst != null) {
                try {
                    pst.close();
                } catch (SQLException e) {
                    logger.error(e.getMessage());
                }
            }
        }
        return res;
    }

    /**
     * Each outcome is pushed to MiddlewareValidationListener.setValidLicense. Exceptions are
     * caught because an uncaught exception in a TimerTask cancels its Timer and ends all later
     * checks.
     */
    @Override
    public void run() {
        // Looks for the file and checks if the validation has been performed or not.
        // if validation has not been performed for this file or no validation performed earlier, validate. Other wise, return.

        boolean valid = false;
        logger.debug("Starting the validation for the license");
        valid = false;

        // The path is re-read from configuration on each run.
        File file = new File(ConfigUtility.getProperty("license.file.path"));
        try {
            long lastModToLic = file.lastModified();
            // Any difference, including an older timestamp, triggers full revalidation.
            if (lastModToLic != licenseTimeStamp) {
                logger.info("Found new license. Validating this license");
                valid = validateLicense();
                if (!valid) {
                    logger.error("The license File is not in order! Exiting application!!!!");
                    MiddlewareValidationListener.setValidLicense(false);
                } else {
                    logger.info("License Validated!");
                    MiddlewareValidationListener.setValidLicense(true);
                }
            } else {
                // check only for timebased license change.
                if (expiryDate.getTimeInMillis() != 0) {
                    logger.debug("This is a time-based license.");
                    boolean result = checkTimeBasedLicense();
                    if (!result) {
                        logger.error("License has expired. Please renew this license to continue using this application.");
                        MiddlewareValidationListener.setValidLicense(false);
                    } else {
                        logger.info("Time Based License verified.");
                        MiddlewareValidationListener.setValidLicense(true);
                    }
                }
            }
        } catch (Exception ex) {

            logger.error("Exception caught" + ex.getMessage());
        }
        logger.debug("Ending the validation for the license");
    }
}
