/*
 * Drives the middleware's request chain from the client side, mostly through MiddlewareServer's
 * post, open, read and url helpers, and checks the JSON replies, headers, log events, upload files
 * and MBean counts that result. Session tests carry the cacheid from a signin reply or a
 * Set-Cookie header into later requests. Multipart bodies are built by hand with the boundary XyZ,
 * which must match the declared content type. Files a test uploads are removed in finally blocks,
 * so later runs only find their own files. The last two tests call the session manager and the
 * response wrapper directly, with a proxy-built request in place of a container.
 */
package com.solvavo.middleware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.middleware.common.BaseSessionManager;
import com.solvavo.middleware.common.KHttpServletRequestWrapper;
import com.solvavo.middleware.common.KHttpServletResponseWrapper;
import com.solvavo.middleware.common.MiddlewareValidationListener;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.ObjectName;
import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.NameFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.json.JSONObject;
import org.junit.Test;

/** The request chain's jobs of web.xml, tried as a client would. */
public class HousekeepingChainTest {

	/**
	 * Every form is sent with appID=sample in front, so callers give only the service fields; the
	 * reply must be a JSON object or the JSONObject constructor throws.
	 */
	private static JSONObject post(String form) throws Exception {
		return new JSONObject(MiddlewareServer.post("appID=sample&" + form));
	}

	@Test
	public void sessionKeepsSignedInUserUntilRcLogout() throws Exception {
		// The signin reply carries the cacheid that the following requests send back to name the
		// session.
		String cacheid = post("serviceID=signin&channel=wap&user=Ada&cacheid=nil").getString("cacheid");
		JSONObject whoami = post("serviceID=whoami&channel=wap&cacheid=" + cacheid);
		assertEquals("Ada", whoami.getString("user"));
		assertEquals(cacheid, whoami.getString("cacheid"));

		// Logout is sent on channel rc while the lookups use wap; afterwards whoami must find no
		// user and hand out a cacheid other than the old one.
		post("serviceID=logout&channel=rc&cacheid=" + cacheid);
		JSONObject after = post("serviceID=whoami&channel=wap&cacheid=" + cacheid);
		assertFalse(after.has("user"));
		assertNotEquals(cacheid, after.getString("cacheid"));
	}

	@Test
	public void cacheControlFilterSetsItsHeader() throws Exception {
		// Nothing is written to the connection; asking for a header field makes HttpURLConnection
		// connect and fetch the response for the plain URL.
		HttpURLConnection get = (HttpURLConnection) new URL(MiddlewareServer.url()).openConnection();
		assertEquals("no-store, no-cache, must-revalidate", get.getHeaderField("Cache-Control"));
	}

	@Test
	public void requestIsLoggedUnderItsNdc() throws Exception {
		MiddlewareServer.url();
		final List<LoggingEvent> events = new ArrayList<LoggingEvent>();
		AppenderSkeleton appender = new AppenderSkeleton() {
			// Synchronized on the appender, as the read loop below is, so request threads adding
			// events and the test thread scanning the list do not race.
			protected synchronized void append(LoggingEvent event) {
				event.getNDC(); // taken now, on the request's thread
				events.add(event);
			}
			public void close() {}
			public boolean requiresLayout() { return false; }
		};
		Logger.getRootLogger().addAppender(appender);
		try {
			post("serviceID=greet&channel=wap&name=Ada");
			LoggingEvent connector = null, thinClient = null;
			// Polls at most 50 times, 20 ms apart, about one second, because the thin-client event
			// may be logged after the reply arrives; the last matching event of each logger wins,
			// and if none comes thinClient stays null and the next step throws
			// NullPointerException.
			for (int wait = 0; thinClient == null && wait < 50; wait++) {
				Thread.sleep(20);
				synchronized (appender) {
					for (LoggingEvent event : events) {
						if (event.getLoggerName().endsWith("LogService")) connector = event;
						if (event.getLoggerName().endsWith("LogThinClientService")) thinClient = event;
					}
				}
			}
			// The requestID in the thin-client message, for example requestID=3f2a-9b, must appear
			// in that event's NDC, and the connector event must carry the same NDC, tying both log
			// lines to one request.
			Matcher requestID = Pattern.compile("requestID=[-0-9a-f]+").matcher(thinClient.getRenderedMessage());
			assertTrue(requestID.find() && thinClient.getNDC().contains(requestID.group()));
			assertTrue(thinClient.getRenderedMessage().contains("timeTakenInMillis="));
			assertEquals(thinClient.getNDC(), connector.getNDC());
		} finally {
			Logger.getRootLogger().removeAppender(appender);
		}
	}

	@Test
	public void multipartFileLandsInUploadDir() throws Exception {
		String form = "";
		// Each text field becomes its own part, opened by --XyZ with CRLF line ends.
		for (String[] field : new String[][] { { "appID", "sample" }, { "serviceID", "greet" }, { "channel", "wap" }, { "name", "Ada" } }) {
			form += "--XyZ\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n" + field[1] + "\r\n";
		}
		// The file part is followed by the closing --XyZ-- delimiter; its text is expected
		// unchanged in the uploaded file.
		form += "--XyZ\r\nContent-Disposition: form-data; name=\"doc\"; filename=\"house-note.txt\"\r\n\r\nhello file\r\n--XyZ--\r\n";
		HttpURLConnection connection = MiddlewareServer.open("multipart/form-data; boundary=XyZ", null, form);
		assertEquals("Hello, Ada", new JSONObject(MiddlewareServer.read(connection)).getString("greeting"));
		// The file is looked for directly in the upload dir under the client's filename, and
		// deleted afterwards whether or not the check passes.
		File uploaded = new File(MiddlewareValidationListener.getFileUploadDir(), "house-note.txt");
		try {
			assertEquals("hello file", FileUtils.readFileToString(uploaded, "UTF-8"));
		} finally {
			uploaded.delete();
		}
	}

	@Test
	public void activeServiceCountMBeanCountsEachService() throws Exception {
		post("serviceID=greet&channel=wap&name=Ada");
		// GetServiceIdMap takes no arguments; once the greet request has finished its entry must
		// read 0L, so it counts requests still in progress rather than a running total.
		Map<?, ?> counts = (Map<?, ?>) ManagementFactory.getPlatformMBeanServer().invoke(
				new ObjectName("com.solvavo.middleware.jmx.mbeans:type=ActiveServiceCount"), "GetServiceIdMap", null, null);
		assertEquals(0L, counts.get("greet"));
	}

	@Test
	public void failedRequestsGetDistinctCsrIds() throws Exception {
		// An unknown serviceID must give opstatus 10102, and two identical failures must still get
		// different errid values.
		JSONObject first = post("serviceID=nosuchservice&channel=wap");
		JSONObject second = post("serviceID=nosuchservice&channel=wap");
		assertEquals(10102, first.getInt("opstatus"));
		assertNotEquals(first.getString("errid"), second.getString("errid"));
	}

	// Branches the jobs rest on.

	@Test
	public void cacheidOfAnotherSessionFindsThatSession() throws Exception {
		// Two sessions exist at once; each cacheid must find its own user, not the one signed in
		// last.
		String ada = post("serviceID=signin&channel=wap&user=Ada&cacheid=nil").getString("cacheid");
		String bob = post("serviceID=signin&channel=wap&user=Bob&cacheid=nil").getString("cacheid");
		assertEquals("Ada", post("serviceID=whoami&channel=wap&cacheid=" + ada).getString("user"));
		assertEquals("Bob", post("serviceID=whoami&channel=wap&cacheid=" + bob).getString("user"));
	}

	@Test
	public void cookieOnlyClientKeepsItsSessionByCookie() throws Exception {
		// No cacheid field is sent, so the reply must carry none and the session has to come back
		// as a Set-Cookie header instead.
		HttpURLConnection signin = MiddlewareServer.open("application/x-www-form-urlencoded", null, "appID=sample&serviceID=signin&channel=wap&user=Ada");
		assertFalse(new JSONObject(MiddlewareServer.read(signin)).has("cacheid"));
		String cookie = null;
		for (String setCookie : signin.getHeaderFields().get("Set-Cookie")) {
			// Keeps only the name=value part before the first semicolon, dropping attributes such
			// as Path, so it can be sent back as a Cookie header.
			if (setCookie.startsWith("cacheid=")) cookie = setCookie.split(";")[0];
		}
		HttpURLConnection whoami = MiddlewareServer.open("application/x-www-form-urlencoded", cookie, "appID=sample&serviceID=whoami&channel=wap");
		JSONObject reply = new JSONObject(MiddlewareServer.read(whoami));
		assertEquals("Ada", reply.getString("user"));
		assertFalse(reply.has("cacheid"));
	}

	@Test
	public void xssFindingRefusesTheRequest() throws Exception {
		// in the first value, and in a later value of a repeated name
		for (String names : new String[] { "name=", "name=Ada&name=" }) {
			HttpURLConnection connection = MiddlewareServer.open("application/x-www-form-urlencoded", null,
					"appID=sample&serviceID=greet&channel=wap&" + names + "%3Cscript%3Ealert(1)%3C%2Fscript%3E");
			// Both variants must be refused the same way: status 500 and a body naming XSS Error.
			assertEquals(500, connection.getResponseCode());
			assertTrue(MiddlewareServer.read(connection).contains("XSS Error"));
		}
	}

	// What the client sends reaches the service as it was sent.

	/** A multipart body (boundary XyZ) asking greet for the name, with the file if fileName is not null. */
	private static String multipart(String name, String fileName, String fileText) {
		String form = "";
		for (String[] field : new String[][] { { "appID", "sample" }, { "serviceID", "greet" }, { "channel", "wap" }, { "name", name } }) {
			form += "--XyZ\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n" + field[1] + "\r\n";
		}
		// With a null fileName no file part is added and fileText is ignored.
		if (fileName != null) {
			form += "--XyZ\r\nContent-Disposition: form-data; name=\"doc\"; filename=\"" + fileName + "\"\r\n\r\n" + fileText + "\r\n";
		}
		return form + "--XyZ--\r\n";
	}

	@Test
	public void valuesKeepPlusPercentAndAccents() throws Exception {
		// The urlencoded value ends in a bare % with no hex digits after it, and the greeting must
		// still echo it unchanged.
		assertEquals("Hello, 100%", post("serviceID=greet&channel=wap&name=100%").getString("greeting"));
		// In multipart no URL decoding applies, so the plus must stay a plus rather than become a
		// space, and the accented letter must come back intact.
		HttpURLConnection connection = MiddlewareServer.open("multipart/form-data; boundary=XyZ", null, multipart("Ada+Zoë 5%", null, null));
		assertEquals("Hello, Ada+Zoë 5%", new JSONObject(MiddlewareServer.read(connection)).getString("greeting"));
	}

	@Test
	public void emptyFileInputKeepsTheFieldsAfterIt() throws Exception {
		// An empty file input, with an empty filename and no content, comes before the text
		// fields; the greeting shows that the parts after it were still read.
		String form = "--XyZ\r\nContent-Disposition: form-data; name=\"doc\"; filename=\"\"\r\nContent-Type: application/octet-stream\r\n\r\n\r\n"
				+ multipart("Ada", null, null);
		HttpURLConnection connection = MiddlewareServer.open("multipart/form-data; boundary=XyZ", null, form);
		assertEquals("Hello, Ada", new JSONObject(MiddlewareServer.read(connection)).getString("greeting"));
	}

	@Test
	public void uploadsOfOneNameAreAllKept() throws Exception {
		File dir = new File(MiddlewareValidationListener.getFileUploadDir());
		List<String> texts = new ArrayList<String>();
		try {
			for (String text : new String[] { "first", "second" }) {
				HttpURLConnection connection = MiddlewareServer.open("multipart/form-data; boundary=XyZ", null, multipart("Ada", "house-same.txt", text));
				assertEquals("Hello, Ada", new JSONObject(MiddlewareServer.read(connection)).getString("greeting"));
			}
			// Listed recursively because an upload may sit in a subdirectory of the upload dir, as
			// the cleanup below allows for.
			for (File uploaded : FileUtils.listFiles(dir, new NameFileFilter("house-same.txt"), TrueFileFilter.INSTANCE)) {
				texts.add(FileUtils.readFileToString(uploaded, "UTF-8"));
			}
		} finally {
			for (File uploaded : FileUtils.listFiles(dir, new NameFileFilter("house-same.txt"), TrueFileFilter.INSTANCE)) {
				uploaded.delete();
				// After each copy is deleted, its parent goes too unless it is the upload dir
				// itself; File.delete removes a directory only when it is empty.
				if (!uploaded.getParentFile().equals(dir)) uploaded.getParentFile().delete();
			}
		}
		// Sorted because listFiles gives no order; both texts must be present, so the second
		// upload did not overwrite the first.
		Collections.sort(texts);
		assertEquals(Arrays.asList("first", "second"), texts);
	}

	// The session manager and the response wrapper, called as the filter calls them.

	/** A POST with an empty body, no cookies and no session; its attributes live in the map. */
	private static HttpServletRequest request(final Map<String, Object> attributes) {
		// Each call is answered by method name: attributes read and write the given map, the
		// parameter map is empty, and every other method returns null, including getCookies and
		// getSession; a method with a primitive return type would throw on that null, so callers
		// must not reach one.
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getMethod": return "POST";
					case "getAttribute": return attributes.get(args[0]);
					case "setAttribute": attributes.put((String) args[0], args[1]); return null;
					case "getParameterMap": return new HashMap<String, String[]>();
					// read returns -1 at once and isFinished is true, so the body is empty.
					case "getInputStream": return new ServletInputStream() {
						public int read() { return -1; }
						public boolean isFinished() { return true; }
						public boolean isReady() { return true; }
						public void setReadListener(ReadListener listener) {}
					};
					default: return null;
					}
				});
	}

	@Test
	public void requestWithoutSessionEndsWithoutCache() throws Exception {
		MiddlewareServer.url();
		Map<String, Object> attributes = new HashMap<String, Object>();
		// A cacheid attribute is set with no session behind it; the test passes if exit, called
		// with a null response, throws nothing.
		attributes.put("cacheid", "house-nocache");
		KHttpServletRequestWrapper request = new KHttpServletRequestWrapper(request(attributes));
		new BaseSessionManager() {}.exit(request, null);
	}

	@Test
	public void encodedUrlKeepsItsFragmentLast() throws Exception {
		MiddlewareServer.url();
		Map<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("cacheid", "abc");
		// The proxied response returns its first argument for every call, so the wrapped encodeURL
		// and encodeRedirectURL hand back the URL the wrapper passes down unchanged.
		KHttpServletResponseWrapper response = new KHttpServletResponseWrapper((HttpServletResponse) Proxy.newProxyInstance(
				HttpServletResponse.class.getClassLoader(), new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> args[0]));
		// setRequest is not public, so it is reached by reflection to give the wrapper the request
		// whose cacheid attribute is abc.
		Method setRequest = KHttpServletResponseWrapper.class.getDeclaredMethod("setRequest", HttpServletRequest.class);
		setRequest.setAccessible(true);
		setRequest.invoke(response, request(attributes));
		// The cacheid goes into the query before the fragment: page?x=1#top already has a query,
		// so it gets &cacheid=abc; page#top has none, so it gets ?cacheid=abc.
		assertEquals("page?x=1&cacheid=abc#top", response.encodeURL("page?x=1#top"));
		assertEquals("page?cacheid=abc#top", response.encodeRedirectURL("page#top"));
	}
}
