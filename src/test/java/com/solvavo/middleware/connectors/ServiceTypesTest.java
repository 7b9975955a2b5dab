/*
 * Drives each service type of the sample registry end to end against a JDK HttpServer that is
 * started once per class. The backend computes every reply from the request, so the JSON the
 * servlet returns can be checked against known numbers. Its address lives in the sample.backend
 * system property; postWithBackend and the failure test repoint it for one call and restore it in
 * finally. Counters shared by all tests record backend hits, so a test can show that a cache or a
 * refusing pre-processor prevented a call. A few tests call connector helpers directly, through
 * reflection where the member is private.
 */
package com.solvavo.middleware.connectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.middleware.MiddlewareServer;
import com.solvavo.middleware.connectors.logservice.LogService;
import com.solvavo.middleware.connectors.xml.PlainXMLConnector;
import com.solvavo.middleware.connectors.xml.WSInput;
import com.solvavo.middleware.controller.impl.DataControllerRequestHttpImpl;
import com.solvavo.middleware.controller.impl.DataControllerRequestImpl;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.registry.vo.Dataset;
import com.solvavo.middleware.registry.vo.Param;
import com.solvavo.middleware.registry.vo.Record;
import com.solvavo.middleware.registry.vo.TemplateParam;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each service type of the sample registry through the servlet chain, against a backend on
 * 127.0.0.1 that computes its replies from what it is sent; the registry reaches it through
 * example.SampleBackend and the system property sample.backend.
 */
public class ServiceTypesTest {

	/**
	 * Counts /quote requests across all tests, so tests compare it before and after a step, never
	 * against a fixed value.
	 */
	private static final AtomicInteger quoteCalls = new AtomicInteger();
	/**
	 * Incremented inside each /rates reply and echoed as its served attribute. A cached answer
	 * therefore repeats the number and leaves the counter unchanged.
	 */
	private static final AtomicInteger ratesServed = new AtomicInteger();
	/**
	 * Base URL of this class's backend, used to restore sample.backend after it has been pointed
	 * elsewhere.
	 */
	private static String backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/quote", exchange -> {
			quoteCalls.incrementAndGet();
			// The symbol is whatever follows the literal symbol= in the query, so
			// /quote?symbol=ACME yields ACME.
			String symbol = exchange.getRequestURI().getQuery().replace("symbol=", "");
			// Price and the first trade's qty depend only on the symbol's length. For ACME that
			// gives price 10.0 and qty 4, the values the quote test expects.
			reply(exchange, 200, "<quote symbol=\"" + symbol + "\"><name>" + symbol + " Holdings</name><price>" + price(symbol)
					+ "</price><listing exchange=\"XNYS\"/><trades><trade time=\"09:30\" qty=\"" + symbol.length()
					+ "\"/><trade time=\"11:00\" qty=\"7\"/></trades></quote>");
		});
		server.createContext("/order", exchange -> {
			String body = IOUtils.toString(exchange.getRequestBody(), "UTF-8");
			String symbol = field(body, "symbol");
			// For INITECH and qty 3 the total is 3 × 17.5 = 52.5, the order test's expected value.
			int qty = Integer.parseInt(field(body, "qty"));
			reply(exchange, 200, "<confirmation><symbol>" + symbol + "</symbol><qty>" + qty + "</qty><total>" + qty * price(symbol)
					+ "</total></confirmation>");
		});
		server.createContext("/convert", exchange -> {
			String body = IOUtils.toString(exchange.getRequestBody(), "UTF-8");
			String to = field(body, "to");
			// Any other currency, or a SoapAction that is not exactly the quoted action string,
			// gets status 500 with a SOAP fault. The fault test reads its faultcode and
			// faultstring.
			if (!"\"urn:sample:Convert\"".equals(exchange.getRequestHeaders().getFirst("SoapAction")) || !"EUR".equals(to)) {
				reply(exchange, 500, envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Unknown currency " + to
						+ "</faultstring></soap:Fault>"));
			} else {
				// The amount is half the posted price: 12.5 becomes 6.25, and ACME's 10.0 becomes
				// 5.0.
				reply(exchange, 200, envelope("<ConvertResponse><amount>" + Double.parseDouble(field(body, "price")) / 2
						+ "</amount><currency>EUR</currency></ConvertResponse>"));
			}
		});
		server.createContext("/rates", exchange -> reply(exchange, 200, envelope("<rates served=\"" + ratesServed.incrementAndGet()
				+ "\"><rate><code>EUR</code><value>0.5</value></rate><rate><code>GBP</code><value>0.25</value></rate></rates>")));
		server.createContext("/company", exchange -> {
			String symbol = exchange.getRequestURI().getQuery().replace("symbol=", "");
			reply(exchange, 200, "<html><head><title>" + symbol + " Holdings</title></head><body>About " + symbol + "</body></html>");
		});
		server.start();
		backend = "http://127.0.0.1:" + server.getAddress().getPort();
		// Set only after start, so no service resolves the backend before it is listening.
		System.setProperty("sample.backend", backend);
	}

	/**
	 * Gives length × 2.5: four letters give 10.0, seven give 17.5.
	 */
	private static double price(String symbol) {
		return symbol.length() * 2.5;
	}

	/**
	 * Returns the text of the first such element, matched non-greedily, or null when it is absent.
	 */
	private static String field(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	private static String envelope(String body) {
		return "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body + "</soap:Body></soap:Envelope>";
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		// The declared length is the UTF-8 byte count, which is what gets written below.
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static JSONObject post(String form) throws Exception {
		return new JSONObject(MiddlewareServer.post("appID=sample&channel=wap&" + form));
	}

	/** Posts the form while sample.backend is a server that has only this handler at path. */
	private static JSONObject postWithBackend(String path, HttpHandler handler, String form) throws Exception {
		// This server answers only path; requests to other paths get the JDK server's 404.
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext(path, handler);
		other.start();
		System.setProperty("sample.backend", "http://127.0.0.1:" + other.getAddress().getPort());
		try {
			return post(form);
		} finally {
			// Restored in finally, so later tests reach the main backend even if the post throws.
			System.setProperty("sample.backend", backend);
			other.stop(0);
		}
	}

	@Test
	public void xmlGetMapsTheReplyAndRunsPreAndPostProcessors() throws Exception {
		// The symbol is posted in lowercase. The ACME values below show the chain upper-cased it
		// before the backend replied, and ticker, listing, tradelist and summary come from mapping
		// and post-processing.
		JSONObject quote = post("serviceID=quote&symbol=acme");
		assertEquals(0, quote.getInt("opstatus"));
		assertEquals(200, quote.getInt("httpStatusCode"));
		assertEquals("ACME", quote.getString("symbol"));
		assertEquals("ACME Holdings", quote.getString("name"));
		assertEquals(2, quote.getInt("trades"));
		assertEquals("ACME", quote.getString("ticker"));
		assertEquals("XNYS", quote.getJSONObject("listing").getString("exchange"));
		JSONArray trades = quote.getJSONArray("tradelist");
		assertEquals(2, trades.length());
		assertEquals(4, trades.getJSONObject(0).getInt("qty"));
		assertEquals("11:00", trades.getJSONObject(1).getString("time"));
		assertEquals("ACME Holdings at 10.0", quote.getString("summary"));
	}

	@Test
	public void xmlPostSendsTheVelocityTemplate() throws Exception {
		JSONObject order = post("serviceID=order&symbol=INITECH&qty=3");
		assertEquals(0, order.getInt("opstatus"));
		assertEquals("52.5", order.getString("total"));
		assertEquals(3, order.getInt("qty"));
	}

	@Test
	public void soapPostsTheEnvelopeWithItsSoapAction() throws Exception {
		// Only EUR with the exact SoapAction gets a normal reply, so 6.25 proves both the header
		// and the body were sent.
		JSONObject converted = post("serviceID=convert&price=12.5&to=EUR");
		assertEquals(0, converted.getInt("opstatus"));
		assertEquals("6.25", converted.getString("amount"));
	}

	@Test
	public void cachableServiceAnswersFromTheResultCache() throws Exception {
		JSONObject first = post("serviceID=rates");
		// Read after the first call, so it does not matter whether that call was itself cached by
		// an earlier test.
		int served = ratesServed.get();
		JSONObject second = post("serviceID=rates");
		assertEquals(served, ratesServed.get());
		assertEquals(first.getInt("served"), second.getInt("served"));
		assertEquals("0.25", second.getJSONArray("rates").getJSONObject(1).getString("value"));
	}

	@Test
	public void compositeRunsItsServicesInSequenceAndInParallel() throws Exception {
		// ACME's 10.0 is converted at half to 5.0, and the composite returns both values in one
		// reply.
		JSONObject sequential = post("serviceID=quoteconverted&symbol=ACME&to=EUR");
		assertEquals(0, sequential.getInt("opstatus"));
		assertEquals("10.0", sequential.getString("price"));
		assertEquals("5.0", sequential.getString("amount"));

		JSONObject parallel = post("serviceID=overview&symbol=INIT");
		assertEquals(0, parallel.getInt("opstatus"));
		assertEquals("INIT Holdings", parallel.getString("name"));
		assertEquals("EUR", parallel.getJSONArray("rates").getJSONObject(0).getString("code"));
	}

	@Test
	public void loopingRunsTheServiceOncePerValue() throws Exception {
		// Three values with loop_count 2 give two entries, the second for INITECH.
		JSONArray counted = post("serviceID=quotes&symbol=ACME,INITECH,ZETA&loop_count=2").getJSONArray("LoopDataset");
		assertEquals(2, counted.length());
		assertEquals("INITECH Holdings", counted.getJSONObject(1).getString("name"));

		// The loop over A, BB, CCC stops after BB matches, giving two entries although three were
		// allowed.
		JSONArray stopped = post("serviceID=quotes&symbol=A,BB,CCC&loop_count=3&dependant_tag=symbol&dependant_value=BB")
				.getJSONArray("LoopDataset");
		assertEquals(2, stopped.length());
		// without a loop count: one call per value, up to the dependant value
		stopped = post("serviceID=quotes&symbol=A,BB,CCC&dependant_tag=symbol&dependant_value=BB").getJSONArray("LoopDataset");
		assertEquals(2, stopped.length());
		// ZZZ never matches, so all three values run.
		JSONArray all = post("serviceID=quotes&symbol=A,BB,CCC&dependant_tag=symbol&dependant_value=ZZZ").getJSONArray("LoopDataset");
		assertEquals(3, all.length());

		// The entries keep the order of the posted values.
		JSONArray concurrent = post("serviceID=quotesatonce&symbol=ACME,INITECH&loop_count=2").getJSONArray("LoopDataset");
		assertEquals("ACME", concurrent.getJSONObject(0).getString("symbol"));
		assertEquals("INITECH", concurrent.getJSONObject(1).getString("symbol"));
	}

	@Test
	public void scraperReadsThePageThroughTheScrapingEngine() throws Exception {
		JSONObject page = post("serviceID=company&symbol=ACME");
		assertEquals(0, page.getInt("opstatus"));
		assertEquals("ACME Holdings", page.getString("title"));
	}

	@Test
	public void logServiceWritesOneMetricsLinePerServiceCall() throws Exception {
		final List<String> lines = new ArrayList<String>();
		// Keeps only each message's text, so no layout is needed.
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				lines.add(String.valueOf(event.getMessage()));
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		};
		Logger.getLogger(LogService.class).addAppender(appender);
		try {
			post("serviceID=quote&symbol=ACME");
		} finally {
			// Removed in finally so the appender does not stay attached to the logger for later
			// tests.
			Logger.getLogger(LogService.class).removeAppender(appender);
		}
		assertEquals(1, lines.size());
		String line = lines.get(0);
		assertTrue(line, line.contains("className=com.solvavo.middleware.connectors.xml.PlainXMLConnector"));
		assertTrue(line, line.contains("serviceID=quote") && line.contains("typeDef=CONNECTOR"));
		assertTrue(line, Pattern.compile("timeTakenInMillis=\\d+").matcher(line).find());
	}

	@Test
	public void backendFailuresAnswerTheirOpstatus() throws Exception {
		// XYZ triggers the backend's fault. The expected opstatus is 8005, with faultcode mapped
		// through and faultstring mapped to errmsg.
		JSONObject fault = post("serviceID=convert&price=1&to=XYZ");
		assertEquals(8005, fault.getInt("opstatus"));
		assertEquals("soap:Client", fault.getString("faultcode"));
		assertEquals("Unknown currency XYZ", fault.getString("errmsg"));

		// The same fault inside a composite is expected to give 1582 instead.
		JSONObject composite = post("serviceID=quoteconverted&symbol=ACME&to=XYZ");
		assertEquals(1582, composite.getInt("opstatus"));

		// Closing the socket leaves a port with no listener, so the quote call cannot connect; the
		// test expects 9001.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		System.setProperty("sample.backend", "http://127.0.0.1:" + closed.getLocalPort());
		closed.close();
		try {
			assertEquals(9001, post("serviceID=quote&symbol=ACME").getInt("opstatus"));
		} finally {
			System.setProperty("sample.backend", backend);
		}
	}

	@Test
	public void refusingPreProcessorSkipsTheCall() throws Exception {
		// rates answered from the cache: with the quote refused no member times its call
		post("serviceID=rates");
		// Taken after the rates call, so only quote calls made from here on count.
		int calls = quoteCalls.get();
		JSONObject refused = post("serviceID=quote");
		assertEquals("A symbol is required.", refused.getString("errmsg"));

		JSONObject loop = post("serviceID=quotes&loop_count=1").getJSONArray("LoopDataset").getJSONObject(0);
		assertEquals("A symbol is required.", loop.getString("errmsg"));

		JSONObject parallel = post("serviceID=overview");
		assertEquals(1582, parallel.getInt("opstatus"));
		assertEquals("A symbol is required.", parallel.getString("errmsg_quote"));
		// None of the three refused requests reached /quote.
		assertEquals(calls, quoteCalls.get());
	}

	@Test
	public void compositeKeepsAnEarlierResultWhenALaterServiceFails() throws Exception {
		// a backend with quotes only: the conversion answers 404
		JSONObject composite = postWithBackend("/quote", exchange -> reply(exchange, 200,
				"<quote symbol=\"ACME\"><price>10.0</price><trades><trade time=\"09:30\" qty=\"4\"/></trades></quote>"),
				"serviceID=quoteconverted&symbol=ACME&to=EUR");
		// The quote succeeded and the conversion did not, so the result is 1582 yet still holds
		// the quote's price and its one-entry tradelist.
		assertEquals(1582, composite.getInt("opstatus"));
		assertEquals("10.0", composite.getString("price"));
		assertEquals(1, composite.getJSONArray("tradelist").length());
	}

	@Test(timeout = 10000)
	public void poolerShutDownLetsQueuedTasksRun() throws Exception {
		final ServiceThreadPooler pooler = new ServiceThreadPooler(1, 5);
		final CountDownLatch release = new CountDownLatch(1);
		final ArrayList<Callable<Result>> tasks = new ArrayList<Callable<Result>>();
		tasks.add(() -> {
			release.await();
			return new Result();
		});
		tasks.add(() -> new Result());
		final ArrayList<Result> results = new ArrayList<Result>();
		Thread runner = new Thread(() -> {
			try {
				pooler.runTasks(tasks, results);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// As a daemon, the runner cannot keep the JVM alive if runTasks never returns.
		runner.setDaemon(true);
		runner.start();
		// the first task holds the one thread, the second waits in the queue
		while (pooler.queue.isEmpty()) {
			// Polls until the second task sits in the queue, so shutDown happens while it is still
			// waiting.
			Thread.sleep(10);
		}
		// shutDown comes before the release, so the assertion shows the queued task still ran.
		pooler.shutDown();
		release.countDown();
		runner.join(5000);
		assertEquals(2, results.size());
	}

	@Test
	public void logServiceLeavesOutMissingRequestFields() throws Exception {
		// Every method of this proxy returns null, so the request has none of its fields set.
		HttpServletRequest bare = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class }, (proxy, method, args) -> null);
		// There is no assertion: the test passes as long as both logging calls return without
		// throwing.
		LogService.logService(new DataControllerRequestHttpImpl(bare, null), "example.Connector", "5");
		LogService.logVersionService(bare, "2", 5);
	}

	@Test
	public void replyWithoutBodyIsRead() throws Exception {
		// A 204 with length -1 sends no body at all; the quote service is then expected to answer
		// 8009.
		assertEquals(8009, postWithBackend("/", exchange -> {
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		}, "serviceID=quote&symbol=ACME").getInt("opstatus"));

		// The interceptor is a private nested class, so reflection opens its constructor.
		Constructor<?> gzip = Class.forName(ConnectorUtils.class.getName() + "$GzipCompressionInterceptor").getDeclaredConstructor();
		gzip.setAccessible(true);
		BasicHttpResponse noContent = new BasicHttpResponse(HttpVersion.HTTP_1_1, 204, "No Content");
		((HttpResponseInterceptor) gzip.newInstance()).process(noContent, new BasicHttpContext());
		// The 204 had no entity before processing and must still have none afterwards.
		assertEquals(null, noContent.getEntity());
	}

	@Test
	public void trustStoreWithoutPathIsReadFromCacerts() throws Exception {
		Method getKeyStore = DefaultSSLContextFactory.class.getDeclaredMethod("getKeyStore", String.class, String.class, String.class,
				String.class, String.class);
		getKeyStore.setAccessible(true);
		// The target is null because getKeyStore is static. An empty path with java.home is
		// expected to load the JRE's cacerts, which holds at least one entry.
		KeyStore cacerts = (KeyStore) getKeyStore.invoke(null, "", KeyStore.getDefaultType(), "", "", System.getProperty("java.home"));
		assertTrue(cacerts != null && cacerts.size() > 0);
	}

	/**
	 * A null source marks a param that the fill methods must skip.
	 */
	private static Param param(String name, String source) {
		Param param = new Param();
		param.setName(name);
		param.setSource(source);
		return param;
	}

	@Test
	public void responseFunctionsTakeValuesWithQuotesAndParamsWithoutSourceAreSkipped() throws Exception {
		VTDGen gen = new VTDGen();
		// The values contain single and double quotes, which the substring functions must carry
		// through.
		gen.setDoc("<quote><name>O'Brien \"Bob\" Holdings</name><trades><trade by=\"O'Neil\"/></trades></quote>".getBytes("UTF-8"));
		// parse(true) turns on VTD-XML namespace awareness.
		gen.parse(true);
		VTDNav nav = gen.getNav();
		Record trade = new Record();
		trade.setId("trade");
		trade.setSource("trades/trade");
		trade.getParams().add(param("memo", null));
		// XPath substring is 1-based: the first three characters of O'Neil give O'N.
		trade.getParams().add(param("by", "substring(@by,1,3)"));
		Dataset quote = new Dataset();
		quote.setId("quote");
		quote.setSource("/quote");
		quote.getParams().add(param("memo", null));
		// The first seven characters of the name give O'Brien.
		quote.getParams().add(param("short", "substring(name,1,7)"));
		quote.getRecords().add(trade);
		ArrayList<Record> records = new ArrayList<Record>();
		records.add(trade);
		ArrayList<Dataset> datasets = new ArrayList<Dataset>();
		datasets.add(quote);

		com.solvavo.middleware.dataobject.Record read = XMLParseUtils.fillRecords(records, nav, new HashMap<String, String>()).get(0);
		assertEquals("O'N", read.getParam("by").getValue());
		// memo has no source, so by is the only param left.
		assertEquals(1, read.getParams().size());
		List<String> found = new ArrayList<String>();
		// Collects the dataset's own params before those of its nested records, which puts short
		// before by.
		for (com.solvavo.middleware.dataobject.Record record : XMLParseUtils.fillDatasets(datasets, nav, new HashMap<String, String>()).get(0).getRecords()) {
			for (com.solvavo.middleware.dataobject.Param p : record.getParams()) {
				found.add(p.getName() + "=" + p.getValue());
			}
			for (com.solvavo.middleware.dataobject.Record nested : record.getRecords()) {
				for (com.solvavo.middleware.dataobject.Param p : nested.getParams()) {
					found.add(p.getName() + "=" + p.getValue());
				}
			}
		}
		assertEquals("[short=O'Brien, by=O'N]", found.toString());
	}

	@Test
	public void templateLoopOverADatasetWithoutRecordsRendersNoRows() throws Exception {
		TemplateParam template = new TemplateParam();
		template.setName("order");
		template.setValue("<order>#foreach $lines<line>$sku</line>#end</order>");
		HashMap<String, Object> inputs = new HashMap<String, Object>();
		inputs.put("lines", new com.solvavo.middleware.dataobject.Dataset("lines"));
		// An empty Dataset has no records, so the loop writes nothing. This WSInput takes a third
		// argument; the soappackets one takes only the template and inputs.
		assertEquals("<order></order>", new WSInput().fillMessage(template, inputs, null));
		assertEquals("<order></order>", new com.solvavo.middleware.connectors.soappackets.WSInput().fillMessage(template, inputs));
	}

	@Test
	public void xmlPostWithoutATemplateSendsAnEmptyBody() throws Exception {
		HashMap<String, Object> config = new HashMap<String, Object>();
		config.put("http.method", "POST");
		StringBuilder reply = new StringBuilder();
		// The /quote handler reads only the query, so a 200 naming EMPTY Holdings shows the POST
		// went through without a template.
		assertEquals(200, new PlainXMLConnector().getResponse(backend + "/quote?symbol=EMPTY", config, null, new ArrayList<File>(),
				new HashMap<String, String>(), new DataControllerRequestImpl(new HashMap<String, Object>()), reply));
		assertTrue(reply.toString(), reply.toString().contains("EMPTY Holdings"));
	}
}
