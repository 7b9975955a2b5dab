/*
 * Runs the webapp under src/main/webapp in one embedded Jetty that every test class in the JVM
 * shares, and gives tests small HTTP helpers. url() starts the server on its first call and copies
 * what startup prints into startupLog. Every helper goes through url(), so tests may call them in
 * any order. open sends a POST and returns the connection still unread. read then takes the body
 * from the input or the error stream, depending on the status, and post chains the two for form
 * requests.
 */
package com.solvavo.middleware;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.TeeOutputStream;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;

/**
 * The middleware web application (src/main/webapp, its web.xml and jetty-env.xml) in an embedded
 * Jetty on 127.0.0.1, started once for all tests.
 */
public final class MiddlewareServer {

	/**
	 * All three fields stay null until the first url() call. The class-level lock on url() and
	 * stop() keeps two tests from starting the server twice.
	 */
	private static Server server;
	private static String url;
	private static String startupLog;

	public static synchronized String url() throws Exception {
		if (server == null) {
			// Port 0 lets the OS choose a free port; the real port is read back from the connector
			// once the server is running.
			server = new Server(new InetSocketAddress("127.0.0.1", 0));
			WebAppContext context = new WebAppContext("src/main/webapp", "/middleware");
			// With parent-first loading, the test classpath supplies shared classes. Tests and
			// servlets then see the same static state, such as loggers and system properties.
			context.setParentLoaderPriority(true);
			// A failing startup listener then makes server.start() throw, instead of leaving a
			// context that only answers errors.
			context.setThrowUnavailableOnStartupException(true);
			EnvConfiguration env = new EnvConfiguration();
			env.setJettyEnvXml(new File("src/main/webapp/WEB-INF/jetty-env.xml").toURI().toURL());
			// EnvConfiguration reads jetty-env.xml for its environment bindings and
			// PlusConfiguration applies them, so data sources are bound before the webapp's
			// listeners run.
			context.setConfigurations(new Configuration[] { new WebInfConfiguration(),
					new WebXmlConfiguration(), env, new PlusConfiguration(), new JettyWebXmlConfiguration() });
			server.setHandler(context);
			PrintStream out = System.out;
			ByteArrayOutputStream printed = new ByteArrayOutputStream();
			// The tee still prints to the console while collecting a copy; autoflush keeps the
			// copy current.
			System.setOut(new PrintStream(new TeeOutputStream(out, printed), true));
			try {
				server.start();
			} finally {
				// Restored in finally, so a failing start neither leaves System.out redirected nor
				// loses the log printed so far.
				System.setOut(out);
				startupLog = printed.toString("UTF-8");
			}
			// The first connector is the one created from the InetSocketAddress above, so it
			// carries the chosen port.
			url = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort()
					+ "/middleware/MWServlet";
		}
		return url;
	}

	/** What the server printed while it started (the startup checks' log). */
	public static String startupLog() throws Exception {
		url();
		return startupLog;
	}

	/** Stops the server: the webapp's listeners run their contextDestroyed. */
	public static synchronized void stop() throws Exception {
		server.stop();
	}

	/** POSTs the form (name=value&...) and answers the reply's body. */
	public static String post(String form) throws Exception {
		// Values in the form must already be URL-encoded; they are sent as given.
		return read(open("application/x-www-form-urlencoded", null, form));
	}

	/** POSTs the body with its content type, and the cookie unless it is null. */
	public static HttpURLConnection open(String contentType, String cookie, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url()).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", contentType);
		if (cookie != null) {
			connection.setRequestProperty("Cookie", cookie);
		}
		// The body is written here, but the request completes only when a caller asks for the
		// response, as read does.
		OutputStream out = connection.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		return connection;
	}

	public static String read(HttpURLConnection connection) throws Exception {
		// HttpURLConnection throws from getInputStream on 4xx and 5xx statuses, so error bodies
		// are read from getErrorStream.
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		try {
			return IOUtils.toString(in, "UTF-8");
		} finally {
			in.close();
		}
	}
}
