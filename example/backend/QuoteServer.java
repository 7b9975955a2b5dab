/*
 * The README's sample backend: the registry user's server that the sample services of
 * appregistry/sample.xml call. Run it with the JDK alone:
 *
 *     java example/backend/QuoteServer.java [port]
 *
 * It listens on 127.0.0.1 (port 8000 unless given) and answers
 *   GET  /quote?symbol=S    the quote of S as XML (404 for an unknown symbol)
 *   POST /order             an <order><symbol/><qty/></order> confirmed with its total
 *   POST /convert           SOAP (SoapAction "urn:sample:Convert"): a USD price in the currency "to",
 *                           a Fault for an unknown currency
 *   POST /rates             SOAP (SoapAction "urn:sample:GetRates"): the exchange rates, with the
 *                           number of times they were served
 *   GET  /company?symbol=S  the company's HTML page
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each response body is built by string concatenation with no escaping, so request values such as
 * the symbol and currency are copied into the XML or HTML exactly as received.
 */
public class QuoteServer {

	/**
	 * A symbol added here also needs a price in PRICES, because /quote unboxes PRICES.get(symbol)
	 * once NAMES accepts the symbol.
	 */
	private static final Map<String, String> NAMES = Map.of("ACME", "Acme Corporation", "INIT", "Initech", "GLOBEX", "Globex");
	private static final Map<String, Double> PRICES = Map.of("ACME", 12.5, "INIT", 40.25, "GLOBEX", 7.75);
	/**
	 * These are multipliers applied to a USD price, so 12.5 converted to EUR gives 12.5 × 0.92 =
	 * 11.50.
	 */
	private static final Map<String, Double> RATES = Map.of("EUR", 0.92, "GBP", 0.79);
	/**
	 * It counts /rates calls since start and is never reset; incrementAndGet runs before the reply
	 * is built, so the first reply says served="1".
	 */
	private static final AtomicInteger served = new AtomicInteger();

	public static void main(String[] args) throws IOException {
		// A port argument that is not a number makes parseInt throw, and the server never starts.
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/quote", exchange -> {
			// With no query string, query returns "", which is not in NAMES, so the reply is 404.
			String symbol = query(exchange);
			if (!NAMES.containsKey(symbol)) {
				reply(exchange, 404, "<error>unknown symbol</error>");
				return;
			}
			// The second trade's qty is the symbol's length times 60, so ACME gives 240 and GLOBEX
			// gives 360.
			reply(exchange, 200, "<quote symbol=\"" + symbol + "\"><name>" + NAMES.get(symbol) + "</name><price>"
					+ money(PRICES.get(symbol)) + "</price><listing exchange=\"XNYS\"/><trades><trade time=\"09:30\" qty=\"100\"/>"
					+ "<trade time=\"11:00\" qty=\"" + symbol.length() * 60 + "\"/></trades></quote>");
		});
		server.createContext("/order", exchange -> {
			String body = body(exchange);
			String symbol = field(body, "symbol");
			// A missing or non-numeric qty makes field return "" or text that parseInt rejects, so
			// it throws before any reply is sent.
			int qty = Integer.parseInt(field(body, "qty"));
			// An unknown symbol is priced at 0.0, so its total is 0.00; ACME with qty 4 totals 4 ×
			// 12.5 = 50.00.
			reply(exchange, 200, "<confirmation><symbol>" + symbol + "</symbol><qty>" + qty + "</qty><total>"
					+ money(qty * PRICES.getOrDefault(symbol, 0.0)) + "</total></confirmation>");
		});
		server.createContext("/convert", exchange -> {
			String body = body(exchange);
			String to = field(body, "to");
			// The header must carry the quotes around the action; a wrong action gets the same
			// unknown-currency Fault as an unknown "to".
			if (!"\"urn:sample:Convert\"".equals(exchange.getRequestHeaders().getFirst("SoapAction")) || !RATES.containsKey(to)) {
				reply(exchange, 500, envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Unknown currency " + to
						+ "</faultstring></soap:Fault>"));
				return;
			}
			// A missing price throws from parseDouble(""); 40.25 converted to GBP is 31.7975,
			// which prints as 31.80.
			double amount = Double.parseDouble(field(body, "price")) * RATES.get(to);
			reply(exchange, 200, envelope("<ConvertResponse><amount>" + money(amount) + "</amount><currency>" + to
					+ "</currency></ConvertResponse>"));
		});
		server.createContext("/rates", exchange -> {
			// The body is read only to consume it; neither its content nor the SoapAction header
			// is checked.
			body(exchange);
			StringBuilder rates = new StringBuilder("<rates served=\"" + served.incrementAndGet() + "\">");
			// The codes are listed in a fixed order, because iteration over Map.of has no
			// specified order.
			for (String code : new String[] { "EUR", "GBP" }) {
				rates.append("<rate><code>").append(code).append("</code><value>").append(RATES.get(code)).append("</value></rate>");
			}
			reply(exchange, 200, envelope(rates.append("</rates>").toString()));
		});
		server.createContext("/company", exchange -> {
			String symbol = query(exchange);
			// An unknown symbol falls back to the symbol itself as the page title.
			reply(exchange, 200, "<html><head><title>" + NAMES.getOrDefault(symbol, symbol) + "</title></head><body><p>"
					+ symbol + " is listed on XNYS.</p></body></html>");
		});
		server.start();
		System.out.println("Sample backend on http://127.0.0.1:" + port);
	}

	private static String query(HttpExchange exchange) {
		String query = exchange.getRequestURI().getQuery();
		// Every "symbol=" is removed and the rest is kept as is, so "symbol=acme" gives "acme",
		// which misses the upper-case keys, and any other parameters stay in the string.
		return query == null ? "" : query.replace("symbol=", "");
	}

	private static String body(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static String field(String xml, String name) {
		// The first non-greedy match is taken, and "." does not cross newlines; an element with
		// attributes or spread over several lines yields "".
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	private static String money(double value) {
		// Locale.ROOT keeps the decimal separator a dot, whatever the default locale.
		return String.format(Locale.ROOT, "%.2f", value);
	}

	private static String envelope(String body) {
		return "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body + "</soap:Body></soap:Envelope>";
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// Only bodies starting with "<html", in practice the /company page, are sent as text/html.
		exchange.getResponseHeaders().set("Content-Type", (body.startsWith("<html") ? "text/html" : "text/xml") + "; charset=UTF-8");
		// The exact byte length is declared up front, so the body must be written in full before
		// the stream is closed.
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
