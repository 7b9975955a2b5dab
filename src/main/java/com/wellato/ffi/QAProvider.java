/*
 * Building a QAProvider does global setup as a side effect and keeps no state of its own. It
 * points FrameworkHook at the current activity's Application and registers a production service
 * provider under the shared provider key. It then turns up Apache HTTP logging for the whole JVM:
 * two java.util.logging loggers are set to FINEST, and system properties select commons-logging's
 * SimpleLog with timestamps and a debug level for the HTTP client categories. Any exception skips
 * the remaining steps and is only logged through GuaUtil.
 */
package com.wellato.ffi;

import com.fentafen.gua.AuthenticationManagerRegistry;
import com.fentafen.gua.constants.GuaConstant;
import com.fentafen.gua.networking.NetworkClientFactory;
import com.fentafen.gua.providers.MyAccountProdProvider;
import com.fentafen.gua.providers.ServiceProvider;
import com.fentafen.gua.util.FrameworkHook;
import com.fentafen.gua.util.GuaUtil;
import com.solvavo.android.KonyMain;

public class QAProvider {
	private static String CLASS_NAME = QAProvider.class.getSimpleName();
	private static String TAG_INFO = CLASS_NAME + "-INFO";
	private static String TAG_ERROR = CLASS_NAME + "-ERROR";

	public QAProvider() {
		GuaUtil.debug(TAG_INFO, "Inside the QAProvider :: ");
		try {

			FrameworkHook.getInstance().configureHook(
					KonyMain.getActivityContext().getApplication());
			NetworkClientFactory.setAcceptInvalidCerts(false);
			GuaUtil.debug(TAG_INFO, "Inside NetworkClientFactory :: ");
			ServiceProvider guaServiceProvider = new MyAccountProdProvider();
			GuaUtil.debug(TAG_INFO, "Inside ServiceProvider :: ");
			// Registering here lets a later createUser call find a manager under
			// GuaConstant.PROVIDER_KEY, since createUser only looks it up.
			AuthenticationManagerRegistry.sharedInstance()
					.registerAuthenticationManager(GuaConstant.PROVIDER_KEY,
							guaServiceProvider);
			GuaUtil.debug(TAG_INFO,
					"Inside AuthenticationManagerRegistry :: ");

			// FINEST is the most verbose java.util.logging level, applied to both the wire and the
			// header loggers.
			java.util.logging.Logger.getLogger("org.apache.http.wire")
					.setLevel(java.util.logging.Level.FINEST);
			GuaUtil.debug(TAG_INFO, "Inside org.apache.http.wire :: ");
			java.util.logging.Logger.getLogger("org.apache.http.headers")
					.setLevel(java.util.logging.Level.FINEST);
			GuaUtil.debug(TAG_INFO, "Inside org.apache.http.headers :: ");
			// SimpleLog, chosen here as the commons-logging implementation, writes to System.err.
			System.setProperty("org.apache.commons.logging.Log",
					"org.apache.commons.logging.impl.SimpleLog");
			GuaUtil.debug(TAG_INFO,
					"Inside org.apache.commons.logging.impl.SimpleLog :: ");
			System.setProperty(
					"org.apache.commons.logging.simplelog.showdatetime", "true");
			GuaUtil.debug(
					TAG_INFO,
					"Inside org.apache.commons.logging.simplelog.showdatetime :: ");
			// SimpleLog reads per-logger levels from properties named simplelog.log followed by
			// the logger name. These three turn on debug for httpclient.wire, org.apache.http and
			// org.apache.http.headers.
			System.setProperty(
					"org.apache.commons.logging.simplelog.log.httpclient.wire",
					"debug");
			GuaUtil.debug(
					TAG_INFO,
					"Inside org.apache.commons.logging.simplelog.log.httpclient.wire :: ");
			System.setProperty(
					"org.apache.commons.logging.simplelog.log.org.apache.http",
					"debug");
			GuaUtil.debug(
					TAG_INFO,
					"Inside org.apache.commons.logging.simplelog.log.org.apache.http :: ");
			System.setProperty(
					"org.apache.commons.logging.simplelog.log.org.apache.http.headers",
					"debug");
			GuaUtil.debug(
					TAG_INFO,
					"Inside oorg.apache.commons.logging.simplelog.log.org.apache.http.headers :: ");

		} catch (Exception ex) {
			// Failures are logged only when GuaUtil debugging is on, and the constructor still
			// returns normally with the later steps skipped.
			GuaUtil.debug(TAG_ERROR,
					"Exception Occured while calling the Network Setting");
			GuaUtil.debug(TAG_ERROR,
					"Exception Message is" + ex.getLocalizedMessage());

		}
	}
}
