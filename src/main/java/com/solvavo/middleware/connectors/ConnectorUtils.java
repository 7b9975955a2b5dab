/*
 * Sends outbound HTTP requests for connectors through one shared, pooled HttpClient and copies the
 * replies into a DataControllerResponse. initialize() builds that client with its connection pool,
 * an idle-connection reaper thread and optional gzip/deflate interceptors, and it must run before
 * any request is sent; shutdown() closes the pool and stops the reaper. executeHttpMethod loads
 * the session's "KCookie" list into a fresh cookie store and hands off to
 * executeMethodAndRetrieveCookies, which applies timeouts, credentials and proxy settings and
 * decodes the body. It then writes the resulting cookies back to the session and appends selected
 * response headers to the log4j NDC. Other helpers fill $-placeholders in endpoint URLs, escape
 * XML, load URLProvider classes by name and merge loop results.
 */
package com.solvavo.middleware.connectors;

import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.solvavo.middleware.common.URLProvider;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.dataobject.Dataset;
import com.solvavo.middleware.dataobject.Param;
import com.solvavo.middleware.dataobject.Record;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.session.Session;
import com.solvavo.middleware.utilities.ConfigUtility;
import com.solvavo.middleware.utilities.MiddlewareUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.PatternSyntaxException;

import javax.net.ssl.SSLContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CookieStore;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.entity.DeflateDecompressingEntity;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.auth.NTLMSchemeFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.NDC;

public class ConnectorUtils {
	private static final Logger logger = Logger.getLogger(ConnectorUtils.class);
	/**
	 * Read once when the class loads, so a later change to the logger level does not turn debug
	 * output on or off here.
	 */
	private static final boolean isDebug = logger.isDebugEnabled();
	/**
	 * When the validation key list contains "cookies", cookie values are masked before they are
	 * written to the debug log.
	 */
	private static final boolean maskCookies = MiddlewareValidationListener.getKeyList().contains("cookies");

	public static final String EMPTY_STRING = "";
	private static final String CONFIG_PROP_GZIP_COMPRESSION_ENABLED = "gzipCompressionEnabled";

	public static final String ENCODING_UTF8 = "UTF-8";
	public static final String DOLLAR_SYMBOL = "$";
	public static final String SINGLE_SPACE = " ";
	public static final String PLUS = "+";
	private static final String NT_AUTHENTICATION_ADS_WS = "com.wellato.authentication.ntlm.ads.ws";

	private static final String LOCATION = "location";
	private static final String AUTHENTICATION_MODE = "com.wellato.authentication.mode";

	/*
	 * PROVIDER AUTHORISATION CREDENTIALS
	 */
	public static final String USERID_SVC = "userid";
	/**
	 * Keys looked up in the provider config map passed to executeMethodAndRetrieveCookies.
	 */
	public static final String P_SVC = "pwd";
	public static final String PROXY_HOST = "proxyname";
	public static final String PROXY_PORT = "proxyport";
	public static final String PROXY_USERID = "proxyusername";
	public static final String PROXY_PWD = "proxypwd";
	public static final String CONNECTION_TIMEOUT = "connectiontimeout";
	public static final String SOCKET_TIMEOUT = "sockettimeout";

	public static final String HTTPS_PROT = "https";

	private static final String AUTHENTICATION_MODE_NTLM = "NTLM";

	/**
	 * Both system properties are read once at class load, so changing them later has no effect on
	 * this class.
	 */
	private static final String ACTIVE_DIRECTORY_HOST_NAME = System.getProperty(NT_AUTHENTICATION_ADS_WS);
	private static final String AUTHENTICATION_MODE_VALUE = System.getProperty(AUTHENTICATION_MODE);

	/**
	 * Defaults for the pool built in initialize(); the static block below may replace them before
	 * initialize runs.
	 */
	private static int maxHttpConnectionsPerHost = 500; // Connections per host
	private static int maxTotalHttpConnections = 2000; // Total Connections
	private static final String PROXY_HTTPHOST = "proxyHttpHost";
	/**
	 * Stays null until initialize() runs, and executeMethodAndRetrieveCookies calls it without a
	 * check, so initialize must come first.
	 */
	private static DefaultHttpClient httpClient = null;

	// Connection limits may be overridden by configuration
	static {
		String perHostProperty = ConfigUtility.getProperty("maxHttpConnectionsPerHost");
		if (perHostProperty != null && perHostProperty.trim().length() > 0) {
			// A non-numeric value makes parseInt throw here, which fails the initialization of the
			// whole class.
			maxHttpConnectionsPerHost = Integer.parseInt(perHostProperty);
		}
		String totalProperty = ConfigUtility.getProperty("maxTotalHttpConnections");
		if (totalProperty != null && totalProperty.trim().length() > 0) {
			maxTotalHttpConnections = Integer.parseInt(totalProperty);
		}
	}

	/**
	 * Returns null for a null URL. Otherwise each "$key" in the URL is replaced with the
	 * URL-encoded value of that key, and spaces are then turned into "+".
	 */
	public static String buildEndPointURL(String requestURL, DataControllerRequest request, HashMap<String, Object> inputMap, Map hmProviderConfig) {
		if (requestURL == null) {
			return null;
		}

		// The charset comes from the provider config, or UTF-8 when it is missing; it is used only
		// to encode the names of name=value pairs.
		String responseEncoding = (String) hmProviderConfig.get("responseEncoding");
		if (responseEncoding == null) {
			responseEncoding = ENCODING_UTF8;
		}

		// Substitution is skipped when the URL has no "$" at all or the input map is empty, so
		// only the space replacement applies.
		if ((requestURL.indexOf(DOLLAR_SYMBOL) != -1) && (inputMap != null && inputMap.size() > 0)) {
			request.getSession();

			for (String key : inputMap.keySet()) {
				Object value = inputMap.get(key);
				// Only String values are substituted; a placeholder whose value is of another type
				// stays in the URL.
				if ((value instanceof String)) {
					String newString = (value == null ? EMPTY_STRING : (String) value);
					try {
						newString = EMPTY_STRING;
						String tempVal = (String) value;
						// The value is split on "&" and then "=", and each part is encoded
						// separately. For example "q=a b&n=1" gives "q=a+b&n=1&", and the trailing
						// "&" is removed below.
						String pairs[] = tempVal.split("&");
						if (pairs != null && pairs.length > 0) {
							for (int i = 0; i < pairs.length; i++) {
								String nameAndValue[] = pairs[i].split("=");
								if (nameAndValue != null && nameAndValue.length == 2) {
									newString = newString + URLEncoder.encode(nameAndValue[0], responseEncoding) + "=" + URLEncoder.encode(nameAndValue[1], ENCODING_UTF8);
									newString = newString + "&";
								} else {
									// A pair that does not split into exactly two parts replaces
									// the text built so far with the raw, unencoded value.
									newString = tempVal;
								}
							}
						}
						if (newString.endsWith("&")) {
							newString = newString.substring(0, newString.length() - 1);
						}
						// The pattern is a literal "$" followed by the key read as a regex. The
						// replacement is also read as a replacement pattern, so a "$" or "\" in
						// the value can raise an exception, which the catches below log.
						requestURL = requestURL.replaceAll("\\" + DOLLAR_SYMBOL + key, newString);
					} catch (PatternSyntaxException p) {
						MiddlewareUtils.maskTrace(p.getMessage(), p);
					} catch (UnsupportedEncodingException e) {
						logger.error(e.getMessage(), e);
						// Falls back to the platform-default URLEncoder.encode on the whole value
						// when the named charset is not supported.
						requestURL = requestURL.replaceAll("\\" + DOLLAR_SYMBOL + key, URLEncoder.encode((String) value));
					} catch (Exception e) {
						MiddlewareUtils.maskTrace(e.getMessage(), e);
					}
					// Stops walking the map once no "$" remains in the URL.
					if (requestURL.indexOf(DOLLAR_SYMBOL) == -1) {
						break;
					}
				}
			}
		}
		// Turns any spaces still in the URL into "+", including spaces that were in the template
		// itself.
		requestURL = requestURL.replaceAll(SINGLE_SPACE, PLUS);
		return requestURL;
	}

	/**
	 * The delimiter argument is passed on as the charset used to encode the request; null there
	 * means UTF-8.
	 */
	public static void executeHttpMethod(HttpUriRequest request, HashMap hmProviderConfig, DataControllerRequest controllerRequest, DataControllerResponse controllerResponse,
			String delimiter) throws IOException {
		request.getParams().setParameter("http.useragent", getUserAgent(controllerRequest));

		Session session = controllerRequest.getSession();

		BasicCookieStore basicCookieStore = new BasicCookieStore();

		// The "KCookie" session attribute holds the cookie list from the previous call, so cookies
		// carry across requests in one session.
		List<Cookie> sessCookieList;
		if (session != null) {
			// Get cookie from the session only
			sessCookieList = (List<Cookie>) session.getAttribute("KCookie");

			// Set all the retrieved cookie into the client
			for (int i = 0; sessCookieList != null && i < sessCookieList.size(); i++) {
				Cookie c = sessCookieList.get(i);
				basicCookieStore.addCookie(c);
				if (isDebug) {
					logger.debug("Cookies returned: " + "Name:" + c.getName() + " Value: " + (maskCookies ? MiddlewareUtils.maskString(c.getValue()) : c.getValue()));
				}
			}

		}

		// The store filled above is put into the request context, so cookies set by the server
		// land back in the same store.
		HttpResponse httpResponse = executeMethodAndRetrieveCookies(request, controllerResponse, hmProviderConfig, basicCookieStore, delimiter);

		if (session != null) {
			// Replaces the session's cookie list with everything now in the store, which can be
			// null if no response was produced.
			session.setAttribute("KCookie", controllerResponse.getCookies());
		}
		// Exposes the charset chosen for the response body to later steps that read this request.
		controllerRequest.setAttribute("responseEncoding", controllerResponse.getCharsetEncoding());

		populateNDC(httpResponse);
	}

	/**
	 * Applies the per-provider settings to this single request and runs it on the shared client.
	 * The body, charset, status, cookies and Location header are stored on controllerResponse, and
	 * the raw response is returned for header logging.
	 */
	public static HttpResponse executeMethodAndRetrieveCookies(HttpUriRequest request, DataControllerResponse controllerResponse, HashMap hmProviderConfig, CookieStore basicCookieStore,
			String charSetEncoding) throws IOException {
		String userid = (String) hmProviderConfig.get(USERID_SVC);
		String password = (String) hmProviderConfig.get(P_SVC);

		String proxyHost = (String) hmProviderConfig.get(PROXY_HOST);
		String proxyPort = (String) hmProviderConfig.get(PROXY_PORT);
		String proxyUser = (String) hmProviderConfig.get(PROXY_USERID);
		String proxyPassword = (String) hmProviderConfig.get(PROXY_PWD);
		String socketTimeout = (String) hmProviderConfig.get(SOCKET_TIMEOUT);

		String requestCharset = charSetEncoding;
		if (requestCharset == null) {
			requestCharset = ENCODING_UTF8;
		}

		if (isDebug) {
			logger.debug("Using: " + requestCharset + " to encode the request.");
		}

		// Sets the charset that HttpClient uses for request content, such as form bodies.
		request.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, requestCharset);

		HttpParams httpParams = request.getParams();
		// One "sockettimeout" value, in milliseconds, sets both the connect timeout and the read
		// timeout; a non-numeric value throws NumberFormatException.
		if (socketTimeout != null && socketTimeout.length() != 0) {
			HttpConnectionParams.setConnectionTimeout(httpParams, Integer.valueOf(socketTimeout));
			HttpConnectionParams.setSoTimeout(httpParams, Integer.valueOf(socketTimeout));
		} else {
			// Set default to 60 seconds
			HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
			HttpConnectionParams.setSoTimeout(httpParams, 60000);
		}

		BasicHttpContext basicHttpContext = new BasicHttpContext();
		// Ties the caller's cookie store to this request only, so the shared client keeps no
		// cookies between requests.
		basicHttpContext.setAttribute(ClientContext.COOKIE_STORE, basicCookieStore);

		if (userid != null && !"".equals(userid.trim())) {
			CredentialsProvider cp = new BasicCredentialsProvider();
			// In NTLM mode, credentials are scoped to the target host and the domain. When no mode
			// is set, basic credentials apply to any scope. Any other non-empty mode leaves the
			// provider empty.
			if (AUTHENTICATION_MODE_VALUE != null && !AUTHENTICATION_MODE_VALUE.isEmpty()) {
				if (AUTHENTICATION_MODE_VALUE.toUpperCase().equals(AUTHENTICATION_MODE_NTLM)) {
					if (ACTIVE_DIRECTORY_HOST_NAME == null || ACTIVE_DIRECTORY_HOST_NAME.isEmpty()) {
						// NTLM needs the domain system property, so the request fails before it is
						// sent when that property is missing.
						throw new IOException("Please set " + NT_AUTHENTICATION_ADS_WS + " to active directory server host name in JAVA_OPTS");
					}
					if (logger.isDebugEnabled()) {
						logger.debug("Active directory host name :" + ACTIVE_DIRECTORY_HOST_NAME);
						logger.debug("Active directory User :" + userid);
						logger.debug("Requesing host address :" + InetAddress.getLocalHost().getHostName());
					}
					// NTLM credentials are scoped to the target host and the active directory domain,
					// and name this machine as the workstation.
					cp.setCredentials(new AuthScope(request.getURI().getHost(), AuthScope.ANY_PORT, ACTIVE_DIRECTORY_HOST_NAME),
							new NTCredentials(userid, password, InetAddress.getLocalHost().getHostName(), ACTIVE_DIRECTORY_HOST_NAME));
				}
			} else {
				UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(userid, password);
				cp.setCredentials(AuthScope.ANY, credentials);
			}
			basicHttpContext.setAttribute(ClientContext.CREDS_PROVIDER, cp);
		}

		if (proxyHost != null && !"".equals(proxyHost.trim())) {
			// Port 80 is used when proxyport is absent or cannot be parsed; a bad value is logged
			// and otherwise ignored.
			int port = 80;
			if (proxyPort != null) {
				try {
					port = Integer.parseInt(proxyPort.trim());
				} catch (NumberFormatException e) {
					logger.error("NumberFormatException ocurred while resolving proxyport.");
				}
			}
			HttpHost proxyHttpHost = new HttpHost(proxyHost, port);
			// Set proxy server
			httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyHttpHost);

			if (isDebug) {
				logger.debug("ProxyHost: " + proxyHost + " ProxyPort: " + port);
			}

			if (proxyUser != null && !"".equals(proxyUser.trim())) {
				UsernamePasswordCredentials creds = new UsernamePasswordCredentials(proxyUser, proxyPassword);
				CredentialsProvider proxyCred = new BasicCredentialsProvider();
				proxyCred.setCredentials(AuthScope.ANY, creds);
				// This provider replaces any target credentials set above, so only the proxy
				// credentials are offered when a proxy user is configured.
				basicHttpContext.setAttribute(ClientContext.CREDS_PROVIDER, proxyCred);
			}
			// Read by the route planner installed in initialize() to send this request through the
			// proxy.
			basicHttpContext.setAttribute(PROXY_HTTPHOST, proxyHttpHost);
		}

		// Response interceptors run inside execute, so when gzip is enabled the entity read below
		// is already decompressed.
		HttpResponse httpResponse = httpClient.execute(request, basicHttpContext);
		if (httpResponse != null) {
			HttpEntity httpEntity = httpResponse.getEntity();

			String locCharSetEncoding = null;
			if (httpEntity != null) {
				// Get the charset encoding from the entity itself.
				locCharSetEncoding = EntityUtils.getContentCharSet(httpEntity);
			}
			// The charset is taken from the entity's Content-Type first, then from the provider's
			// responseEncoding, then UTF-8. For example, "text/html; charset=ISO-8859-1" gives
			// ISO-8859-1.
			if (locCharSetEncoding == null) {
				// Get the value from provider config.
				if (hmProviderConfig.get("responseEncoding") != null) {
					locCharSetEncoding = (String) hmProviderConfig.get("responseEncoding");
				} else {
					// Set the default as UTF-8.
					locCharSetEncoding = ENCODING_UTF8;
				}
			}
			if (isDebug) {
				logger.debug("Charset Encoding from response: " + locCharSetEncoding + ". Using encoding: " + locCharSetEncoding);
			}
			// Reading the whole body here consumes the entity and closes its stream, which lets
			// the pooled connection be reused.
			controllerResponse.setResponse(stream2String(httpResponse, locCharSetEncoding));
			controllerResponse.setCharsetEncoding(locCharSetEncoding);
			controllerResponse.setStatusCode(httpResponse.getStatusLine().getStatusCode());
		}

		// Cookies are taken from the context's store, so they include the session cookies loaded
		// before the call plus any the server set.
		controllerResponse.setCookies(retrieveCookies(basicHttpContext));

		Header locationHeader = httpResponse.getFirstHeader(LOCATION);
		controllerResponse.setLocation(locationHeader != null ? locationHeader.getValue() : EMPTY_STRING);

		return httpResponse;
	}

	/**
	 * Escapes the five XML special characters, so "a<b&c" becomes "a&lt;b&amp;c". A null input
	 * gives an empty string.
	 */
	public static String forXML(String originalXml) {
		StringBuilder strBuilder = new StringBuilder();
		if (originalXml != null) {
			StringCharacterIterator characterIterator = new StringCharacterIterator(originalXml);

			// StringCharacterIterator returns DONE at the end, and right away for an empty string,
			// which gives an empty result.
			for (char c = characterIterator.current(); c != StringCharacterIterator.DONE; c = characterIterator.next()) {
				if (c == '<') {
					strBuilder.append("&lt;");
				} else if (c == '>') {
					strBuilder.append("&gt;");
				} else if (c == '\"') {
					strBuilder.append("&quot;");
				} else if (c == '\'') {
					// The apostrophe is written as a numeric character reference.
					strBuilder.append("&#039;");
				} else if (c == '&') {
					strBuilder.append("&amp;");
				} else {
					strBuilder.append(c);
				}
			}
		}
		return strBuilder.toString();
	}

	/**
	 * Loads the named class and creates it through its no-argument constructor. Failures to load,
	 * create or cast are logged and give null, so callers must check the result.
	 */
	public static URLProvider getURLProviderService(String urlProviderClass) {
		URLProvider urlProvider = null;
		try {
			Class clientImpl = Class.forName(urlProviderClass);
			urlProvider = clientImpl != null ? (URLProvider) clientImpl.newInstance() : null;
		} catch (ClassNotFoundException cnf) {
			logger.error("Cannot load class" + urlProviderClass);
		} catch (InstantiationException ie) {
			logger.error("Cannot instantiate class" + urlProviderClass);
		} catch (IllegalAccessException iae) {
			logger.error("Cannot instantiate class" + urlProviderClass);
		} catch (ClassCastException cce) {
			logger.error("Cannot cast instance of" + urlProviderClass + " to URLProvider");
		}

		return urlProvider;
	}

	/**
	 * When the default user agent is configured, the fixed string below is sent. Otherwise the
	 * inbound request's own "user-agent" header is forwarded, which is null if the client sent
	 * none.
	 */
	private static String getUserAgent(DataControllerRequest controllerRequest) {
		// A generic Firefox user agent, sent when the default user agent is configured
		String userAgent = "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.9.1.7) Gecko/20091221 Firefox/3.5.7 (.NET CLR 3.5.30729)";

		if (!MiddlewareValidationListener.isSendDefaultUserAgent()) {
			// Extract User Agent from request object and send that as User Agent
			HttpServletRequest httpRequest = (HttpServletRequest) controllerRequest.getOriginalRequest();
			if (httpRequest != null) {
				userAgent = httpRequest.getHeader("user-agent");
			} else {
				userAgent = "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.9.1.7) Gecko/20091221 Firefox/3.5.7 (.NET CLR 3.5.30729)";
			}

			if (isDebug) {
				logger.debug("User Agent that will sent by server is :" + userAgent);
			}
		}
		return userAgent;
	}

	// Initialize the static HttpClient for all HTTP request processing
	public static synchronized void initialize() {
		SSLSocketFactory factory = null;
		// With a custom SSL context, a browser-compatible hostname verifier is used; without one,
		// the library's default SSL socket factory applies.
		SSLContext sslContext = DefaultSSLContextFactory.getSSLContext();
		if (sslContext != null) {
			factory = new SSLSocketFactory(sslContext, SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		} else {
			factory = SSLSocketFactory.getSocketFactory();
		}
		Scheme httpScheme = new Scheme("http", 80, PlainSocketFactory.getSocketFactory());
		Scheme httpsScheme = new Scheme("https", 443, factory);

		// Put the two schemes into the registry
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(httpScheme);
		schemeRegistry.register(httpsScheme);

		// Pooled connections live at most 30000 ms. The pool is capped per route and in total by
		// the configurable limits.
		ThreadSafeClientConnManager sharedManager = new ThreadSafeClientConnManager(schemeRegistry, 30000, TimeUnit.MILLISECONDS);
		// Now increase the connection defaults for the number of concurrent connections
		sharedManager.setDefaultMaxPerRoute(maxHttpConnectionsPerHost);
		sharedManager.setMaxTotal(maxTotalHttpConnections);
		// One reaper thread per JVM wakes every 15000 ms; getInstance ignores its arguments once
		// the instance exists, and the isAlive check keeps it from being started twice.
		IdleConnectionTimeoutThread idleTimeoutThread = IdleConnectionTimeoutThread.getInstance(sharedManager, 15000L);
		if (!idleTimeoutThread.isAlive()) {
			idleTimeoutThread.start();
		}

		HttpParams httpParams = new BasicHttpParams();
		httpParams.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, ENCODING_UTF8);

		httpClient = new DefaultHttpClient(sharedManager, httpParams);

		// The mode is compared case-insensitively. NTLM mode registers the NTLM auth scheme and
		// keeps the default route planner, while every other mode installs the planner below.
		if (AUTHENTICATION_MODE_VALUE != null && AUTHENTICATION_MODE_NTLM.equals(AUTHENTICATION_MODE_VALUE.toUpperCase())) {
			httpClient.getAuthSchemes().register("NTLM", new NTLMSchemeFactory());
		} else {
			httpClient.setRoutePlanner(new HttpRoutePlanner() {
				@Override
				public HttpRoute determineRoute(HttpHost target, HttpRequest request, HttpContext context) throws HttpException {
					// The proxy comes from the per-request context attribute set in
					// executeMethodAndRetrieveCookies, so each request may use a different proxy
					// or none.
					HttpHost proxyHost = (HttpHost) context.getAttribute(PROXY_HTTPHOST);
					final boolean secure = HTTPS_PROT.equalsIgnoreCase(target.getSchemeName());
					if (proxyHost != null) {
						return new HttpRoute(target, null, proxyHost, secure);
					} else {
						return new HttpRoute(target, null, secure);
					}
				}
			});
		}
		
		// parseBoolean is true only for "true" in any letter case; a missing property leaves
		// compression off.
		if(Boolean.parseBoolean(ConfigUtility.getProperty(CONFIG_PROP_GZIP_COMPRESSION_ENABLED))) {
			// Configure interceptors that request and decode gzip/deflate content encoding
			GzipCompressionInterceptor interceptor = new GzipCompressionInterceptor();

			httpClient.addRequestInterceptor(interceptor);
			httpClient.addResponseInterceptor(interceptor);
		}
	}

	/**
	 * For each response header name configured for logging, every occurrence is appended as
	 * name=value plus the NDC delimiter. For example, X-Id: 7 with ";" gives "X-Id=7;". The text
	 * is then joined onto the top NDC entry on a new line.
	 */
	public static void populateNDC(HttpResponse httpResponse) {
		if ((MiddlewareValidationListener.getLogSpecificParamResponse() != null) && (MiddlewareValidationListener.getLogSpecificParamResponse().length > 0)) {
			Header[] headers;
			StringBuffer headerString = new StringBuffer();
			for (String str : MiddlewareValidationListener.getLogSpecificParamResponse()) {
				if (httpResponse.getHeaders(str) != null) {
					headers = httpResponse.getHeaders(str);
					for (int i = 0; headers != null && i < headers.length; i++) {
						Header header = headers[i];
						if (header != null) {
							String headerVal = header.getValue() == null ? "" : header.getValue();
							headerString.append(str).append("=").append(headerVal).append(MiddlewareValidationListener.getNDCdelimiter());
						}
					}
				}
			}
			if (headerString.length() != 0) {
				// The current top entry is popped and pushed back with the header text added, so
				// the stack depth stays the same.
				String reqString = NDC.pop();
				NDC.push(reqString + "\n" + headerString);
			}
		}
	}

	/**
	 * Builds and pushes the same header text as the one-argument overload; the session and request
	 * arguments do not change what is logged.
	 */
	public static void populateNDC(HttpResponse httpResponse, Session session, DataControllerRequest controllerRequest) {
		if ((MiddlewareValidationListener.getLogSpecificParamResponse() != null) && (MiddlewareValidationListener.getLogSpecificParamResponse().length > 0)) {
			HttpServletRequest httpRequest = (HttpServletRequest) controllerRequest.getOriginalRequest();
			StringBuffer headerString = new StringBuffer();
			for (String str : MiddlewareValidationListener.getLogSpecificParamResponse()) {
				if (httpResponse.getHeaders(str) != null) {
					Header[] headers = httpResponse.getHeaders(str);
					for (int i = 0; headers != null && i < headers.length; i++) {
						Header header = headers[i];
						if (header != null) {
							String headerVal = header.getValue() == null ? "" : header.getValue();
							headerString.append(str).append("=").append(headerVal).append(MiddlewareValidationListener.getNDCdelimiter());
						}
					}
				}
			}

			if (headerString.length() != 0) {
				String reqString = NDC.pop();
				NDC.push(reqString + "\n" + headerString);
			}
		}
	}

	/**
	 * Retrieve all the cookies from the cookie store of the given context.
	 *
	 * @param httpContext
	 * @return list of cookies, or null if the context has no cookie store
	 */
	private static List<Cookie> retrieveCookies(HttpContext httpContext) {
		List<Cookie> cookies;
		CookieStore cookieStore = (CookieStore) httpContext.getAttribute(ClientContext.COOKIE_STORE);

		if (cookieStore != null) {
			cookies = cookieStore.getCookies();
		} else {
			cookies = null;
		}

		// Logs each cookie only in debug mode, masking values when cookie masking is configured.
		if (cookies != null && cookies.size() > 0 && isDebug) {
			for (int i = 0; i < cookies.size(); i++) {
				Cookie c = cookies.get(i);
				logger.debug("Cookies returned: " + "Name:" + c.getName() + " Value: " + (maskCookies ? MiddlewareUtils.maskString(c.getValue()) : c.getValue()));
			}
		}

		return cookies;
	}

	/**
	 * Closes every pooled connection and signals the reaper thread to stop.
	 */
	public static void shutdown() {
		// Shutdown connection pool
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
		}
		// Shutdown Idle monitoring thread
		IdleConnectionTimeoutThread idleTimeoutThread = IdleConnectionTimeoutThread.getInstance(null, 0);
		if (idleTimeoutThread != null) {
			idleTimeoutThread.shutdown();
		}
	}

	/**
	 * Reads the whole entity into a String using the given charset, in 1024-char chunks. An
	 * unsupported charset is logged and gives the empty string; other read errors propagate after
	 * both the reader and the stream are closed.
	 */
	public static String stream2String(HttpResponse httpResponse, String charsetEncoding) throws IOException {
		InputStream is = null;
		StringBuilder stringBuilder = new StringBuilder();
		String result = EMPTY_STRING;
		BufferedReader bufferedReader = null;
		// A reply without a body, such as 204 or the answer to HEAD, reads as the empty string.
		if (httpResponse.getEntity() == null) {
			return result;
		}
		try {
			is = httpResponse.getEntity().getContent();
			bufferedReader = new BufferedReader(new InputStreamReader(is, charsetEncoding));
			char[] charBuff = new char[1024];
			int readChars;

			while ((readChars = bufferedReader.read(charBuff)) != -1) {
				stringBuilder.append(charBuff, 0, readChars);
			}

			result = stringBuilder.toString();

		} catch (UnsupportedEncodingException e) {
			logger.error("Unsupported encoding");
		} finally {
			// Clearing the builder does not affect result, because toString has already copied its
			// contents.
			stringBuilder.delete(0, stringBuilder.length());

			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					logger.error("Error closing the reader.");
				}
			}

			if (is != null) {
				try {
					is.close();
				} catch(IOException e) {
					logger.error("Error closing input stream.");
				}
			}
		}

		return result;
	}

	/**
	 * Merge results of loops into a single result using new Dataset and Record object
	 *
	 * @param operations results of the loop iterations
	 * @return a result holding one record per non-null iteration result
	 */
	public static final Result unifyLoopResults(ArrayList<Result> operations) {

		Result loopResult = new Result();
		if (isDebug) {
			logger.debug("Total no. of results : " + operations.size());
		}

		// All iteration results go into one dataset with the fixed id "LoopDataset"; null entries
		// in the list are skipped.
		Dataset dataset = new Dataset();
		dataset.setId("LoopDataset");

		for (int i = 0; i < operations.size(); i++) {
			Result iterationResult = operations.get(i);

			if (iterationResult != null) {
				ArrayList<Param> parameters = iterationResult.getParamList();
				ArrayList<Record> iterationRecords = iterationResult.getRecords();
				ArrayList<Dataset> iterationDataset = iterationResult.getDataSets();

				// Each iteration's datasets, records and params are nested inside one record with
				// the id "LoopRecord"; null parts are left unset.
				Record record = new Record();
				record.setID("LoopRecord");
				if (iterationDataset != null) {
					record.setDatasets(iterationDataset);
				}
				if (iterationRecords != null) {
					record.setRecords(iterationRecords);
				}
				if (parameters != null) {
					record.setParams(parameters);
				}
				dataset.setRecord(record);
			}
		}
		loopResult.setDataSet(dataset);

		return loopResult;
	}

	/**
	 * Asks servers for compressed bodies and decompresses them before the body is read; it is
	 * registered only when gzip compression is enabled.
	 */
	private static class GzipCompressionInterceptor implements HttpRequestInterceptor, HttpResponseInterceptor {
		public void process(final HttpRequest request, final HttpContext context) throws HttpException, IOException {
			// Adds gzip and deflate as two Accept-Encoding headers, but only when the caller has
			// not already set that header.
			if (!request.containsHeader("Accept-Encoding")) {
				request.addHeader("Accept-Encoding", "gzip");
				request.addHeader("Accept-Encoding", "deflate");
			}
		}

		public void process(final HttpResponse response, final HttpContext context) throws HttpException, IOException {
			HttpEntity entity = response.getEntity();
			Header ceheader = entity != null ? entity.getContentEncoding() : null;

			if (ceheader != null) {
				HeaderElement[] codecs = ceheader.getElements();

				// The first element naming gzip or deflate, in any letter case, decides the
				// wrapper. Any other encoding leaves the entity as it is.
				for (int i = 0; i < codecs.length; i++) {
					if (codecs[i].getName().equalsIgnoreCase("gzip")) {
						response.setEntity(new GzipDecompressingEntity(response.getEntity()));
						return;
					}

					if (codecs[i].getName().equalsIgnoreCase("deflate")) {
						response.setEntity(new DeflateDecompressingEntity(response.getEntity()));
						return;
					}
				}
			}
		}
	}

	/**
	 * A single background thread that regularly evicts expired and long-idle connections from the
	 * shared pool.
	 */
	private static class IdleConnectionTimeoutThread extends Thread {
		private static IdleConnectionTimeoutThread instance = null;
		private final Object threadLock = new Object();
		private final ClientConnectionManager connMgr;
		/**
		 * Volatile, so a flag set by shutdown() from another thread is seen by the loop in run().
		 */
		private volatile boolean shutdown;
		private long timeout;

		private IdleConnectionTimeoutThread(ClientConnectionManager connMgr, long timeoutInMillis) {
			super("HttpClientIdleConnectionTimeoutThread");
			this.connMgr = connMgr;
			this.timeout = timeoutInMillis;
		}

		static synchronized IdleConnectionTimeoutThread getInstance(ClientConnectionManager connMgr, long timeoutInMillis) {
			if (instance == null) {
				instance = new IdleConnectionTimeoutThread(connMgr, timeoutInMillis);
			}
			return instance;
		}

		@Override
		public void run() {
			try {
				// Each pass waits up to timeout ms, or less if shutdown() notifies, and then
				// closes expired connections and those idle for 30 seconds or more. The loop exits
				// after the pass in which the flag was set.
				while (!shutdown) {
					synchronized (threadLock) {
						threadLock.wait(this.timeout);
					}

					// Close expired connections
					connMgr.closeExpiredConnections();
					// Close idle connections for 30 sec or older
					connMgr.closeIdleConnections(30, TimeUnit.SECONDS);
				}
			} catch (InterruptedException e) {
			}
		}

		/**
		 * Setting the flag before notifying means the woken loop sees it and stops after its
		 * current cleanup pass.
		 */
		public void shutdown() {
			shutdown = true;
			synchronized (threadLock) {
				threadLock.notifyAll();
			}
		}
	}
}
