/*
 * Enforces a licensed cap on HTTP sessions, using a count stored in the license_info table.
 * sessionCreated marks each session once with a session attribute and adds one to the shared
 * in-memory counter. On every sessionUpdateCount-th counted session it reads the encrypted
 * "count%millis" pair, rejects a timestamp that jumps forward, and raises CurrentMaxSessionCount
 * by one batch. It then writes the new count back in plain and encrypted form. The counter, the
 * maximum and the timestamp are static state shared by all requests.
 */
package com.solvavo.middleware.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicLong;

import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class SessionCounter {
	private static final String DataSourceName = "java:comp/env/jdbc/KonyLicenseDS";
	static final StringBuffer status = new StringBuffer();
	/**
	 * Swapped for a new instance when a batch completes, so reads go through the synchronized
	 * getter.
	 */
	private static AtomicLong sessionCounter = new AtomicLong(0);
	/**
	 * Compared against LicenseCheckTask.maxSessions to refuse new sessions.
	 */
	private static long CurrentMaxSessionCount = 0;
	/**
	 * Last accepted stored write time in milliseconds, or 0 before the first database sync.
	 */
	private static long TimeStamp = 0;

	private static final Logger logger = Logger.getLogger(SessionCounter.class);
	/**
	 * Captured once at class load, so later log-level changes do not affect it.
	 */
	private static final boolean isDebug = logger.isDebugEnabled();

	/**
	 * Returns true when the running total reaches a multiple of sessionUpdateCount, and then
	 * starts again from zero. For example, with a batch of 50, the 50th call with value 1 returns
	 * true and the next call counts from 1. A sessionUpdateCount of zero makes the modulo throw
	 * ArithmeticException.
	 */
	public static synchronized boolean IncrementAndGetSessionCounter(long value) {
		long count = sessionCounter.addAndGet(value);
		if (count % LicenseCheckTask.sessionUpdateCount == 0) {
			SessionCounter.sessionCounter = new AtomicLong(0);
			return true;
		}
		return false;
	}

	public static long getCurrentMaxSessionCount() {
		return CurrentMaxSessionCount;
	}

	public static synchronized long getSessionCounter() {
		return sessionCounter.get();
	}

	/**
	 * Reads one column from the first license_info row, matched by client name when dependant is 0
	 * and by app id when it is 1. Any other dependant value, no row, a null or empty column, or
	 * any exception is logged and yields the empty string.
	 */
	public static String retrieveSqlParam(Connection conn, int dependant,
			String sessionparam) {
		ResultSet rs = null;
		PreparedStatement stmt = null;
		String sessionline = "";
		try {
			if (dependant == 0) {
				stmt = conn
						.prepareStatement("select * from license_info where client_name = ?");
				stmt.setString(1, LicenseCheckTask.clientName);
				rs = stmt.executeQuery();
			} else if (dependant == 1) {
				stmt = conn
						.prepareStatement("select * from license_info where app_id = ?");
				stmt.setString(1, LicenseCheckTask.appID);
				rs = stmt.executeQuery();
			}
			if (rs == null || !rs.next()) {
				throw new Exception("Session Counter value is not valid");
			}
			sessionline = rs.getString(sessionparam);
			if (sessionline == null || sessionline.length() == 0) {
				throw new Exception("Session Counter value is not valid");
			}
		} catch (Exception e) {
			logger.error("Exception caught while retrieving the session count from the DB. Message: " +e.getMessage());
		}
		return sessionline;
	}

	/**
	 * Returns false only when the limit is reached, the datasource or connection is null, or the
	 * stored timestamp jumps ahead. Every other path returns true.
	 */
	public static boolean sessionCreated(HttpServletRequest httpReq) {
		if (LicenseCheckTask.maxSessions == -1) {
			return true;
		}
		HttpSession session = httpReq.getSession(false);
		if (session == null) {
			return true;
		}
		// This check comes before the flag check, so sessions that were already counted are
		// refused once the limit is reached.
		if (CurrentMaxSessionCount >= LicenseCheckTask.maxSessions) {
			return false;
		}
		if (session.getAttribute("sessionCountFlag") != null) {
			boolean sessionCountFlag = (Boolean) session
					.getAttribute("sessionCountFlag");
			if (sessionCountFlag)
				return true;
		}
		String formID = httpReq.getParameter("formID") == null ? ""
				: httpReq.getParameter("formID");
		String serviceID = httpReq.getParameter("serviceID") == null ? formID
				: httpReq.getParameter("serviceID");

		// With a non-blank url, only services whose id is a substring of it are counted. An empty
		// serviceID matches any url, so it is always counted.
		if (!(LicenseCheckTask.url == null || LicenseCheckTask.url.trim()
				.length() == 0)) {
			if (!(LicenseCheckTask.url.contains(serviceID))) {
				return true;
			}
		}
		// The flag is set before counting, so each session is counted at most once, even if the
		// database step fails.
		session.setAttribute("sessionCountFlag", true);
		if (isDebug) {
			logger.debug("Wrriten count to session");
		}
		if (!IncrementAndGetSessionCounter(1)) {
			return true;
		}
		Connection conn = null;
		DataSource ds = null;
		PreparedStatement stmt = null;
		try {
			String key = "";
			ds = (DataSource) (MiddlewareValidationListener.getInitialContext()
					.lookup(DataSourceName));
			if (ds == null) {
				logger.error("Unable to read the datasource");
				return false;
			}
			conn = ds.getConnection();
			if (conn == null) {
				logger.error("Got a null connection to the license datasource. Unable to serve any requests.");
				return false;
			}
			logger.info("Successfully validated the license datasource connection");

			String sessioncombination = retrieveSqlParam(conn,LicenseCheckTask.dependantValue, "session_count_enc");
			// Element 0 is the stored count and element 1 is the write time in milliseconds.
			String sessionentry[] = EncryptDecryptText.decryptText(sessioncombination).split("%");
			long ts = Long.parseLong(sessionentry[1]);
			// The first read after startup becomes the baseline, so it always passes the 14-day
			// check.
			if (TimeStamp == 0) {
				TimeStamp = ts;
			}
			// a stored timestamp that jumps ahead by more than 14 days is treated as tampering
			if ((ts - TimeStamp) > (14 * 24 * 60 * 60 * 1000)) {
				logger.error("Unable to serve any more requests because license has been tampered with or incorrect.");
				return false;
			}
			TimeStamp = ts;
			// For example, a stored count of 200 with a batch of 50 gives a new maximum of 250.
			CurrentMaxSessionCount = Long.parseLong(sessionentry[0])
					+ LicenseCheckTask.sessionUpdateCount;
			Calendar cal = Calendar.getInstance();
			// Uses the same "count%millis" layout that is parsed above, stamped with the current
			// time.
			key = EncryptDecryptText.encryptText(String
					.valueOf(CurrentMaxSessionCount) + "%"
					+ String.valueOf(cal.getTimeInMillis()));
			if (LicenseCheckTask.dependantValue == 0) {
				stmt = conn
						.prepareStatement("UPDATE license_info SET session_count_plain = ?, session_count_enc=? where app_id = ? ");
				stmt.setLong(1, CurrentMaxSessionCount);
				stmt.setString(2, key);
				stmt.setString(3, LicenseCheckTask.appID);
				stmt.execute();
			} else {
				stmt = conn
						.prepareStatement("UPDATE license_info SET session_count_plain = ?, session_count_enc=? where client_name = ? ");
				stmt.setLong(1, CurrentMaxSessionCount);
				stmt.setString(2, key);
				stmt.setString(3, LicenseCheckTask.clientName);
				stmt.execute();
			}
			logger.info("Written sessions the database successfully");
		} catch (SQLException e) {
			logger.error("Exception caught. Message :" + e.getMessage());
			// keep the counter at the threshold so the next session retries the update
			sessionCounter.addAndGet(LicenseCheckTask.sessionUpdateCount);
			return true;
		} catch (NamingException e) {
			// Handled like the SQL failure: one batch is added back to the counter and the request
			// is allowed.
			logger.error("Exception caught. Message :" + e.getMessage());
			sessionCounter.addAndGet(LicenseCheckTask.sessionUpdateCount);
			return true;
		} catch (NumberFormatException e) {
			// Raised when the decrypted count or timestamp is not a number.
			logger.error("Exception caught. Message :" + e.getMessage());
			sessionCounter.addAndGet(LicenseCheckTask.sessionUpdateCount);
			return true;
		} finally {
			// The statement and then the connection are closed on every exit from the try block.
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					logger.error("Exception caught while closing statement");
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error("Exception caught while closing statement");
				}
			}
		}
		return true;
	}

	public static void setCurrentMaxSessionCount(long sessCount) {
		CurrentMaxSessionCount = sessCount;
	}
}
