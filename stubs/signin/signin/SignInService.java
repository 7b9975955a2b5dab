// Stand-in for the sign-in service that com/fentafen/gua talks to (not this project's code, and not
// the real servers): PUSL (account, security questions, forgot user name and password), the identity
// provider (SAML ECP with the security challenge and device fingerprints, account lock check,
// account changes; over https), the SAML service provider (auth request, session, logout), card
// proofing, forgot security answer, ID proofing and the My Account login. One small local server on
// 127.0.0.1 (http, and https for the identity provider). It keeps the accounts created through it
// (in memory, and in a JSON store file when one is given), checks passwords, PUSL signatures and
// device fingerprints, and computes every reply from the request, the accounts and its records
// (records.properties: partners, security questions, people and their cards). Mail it would send
// (user names, reset tokens) is printed and kept in mail().
package signin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Both listeners send every request through one synchronized handle, so requests run one at a
 * time, routed by path prefix. After each request that completes, the whole State is written to
 * the store file as JSON, and a RuntimeException becomes a 500 with its text. In sign-in, an
 * unknown device fingerprint gets a 412 with a pending fingerprint and the question; resending
 * that fingerprint with the right answer in _idp_sa registers it. Then an assertion id is
 * returned, which the service provider's ECP call trades once for the session cookie that the My
 * Account login reads. Three failed passwords or answers lock an account for twenty minutes.
 */
public class SignInService {
	static final String SESSION_COOKIE = "_shibsession_gua";
	static final long LOCK_MILLIS = 20 * 60 * 1000L;
	static final int ATTEMPTS = 3;

	/** An account, as created through PUSL. */
	static class Account {
		String username, password, email, answer, pendingDevice, personId;
		int questionId, failures;
		long lockedUntil;
		List<String> devices = new ArrayList<String>();
	}

	/** Identity questions handed out for an account: the person they are about and the right choices. */
	static class Quiz {
		String personId;
		List<Integer> correct = new ArrayList<Integer>();
		int attempts;
	}

	/** Everything the service keeps between requests (and, with a store file, between runs). */
	static class State {
		Map<String, Account> accounts = new TreeMap<String, Account>();
		Map<String, String> sessions = new HashMap<String, String>(), assertions = new HashMap<String, String>(),
				resetTokens = new HashMap<String, String>();
		Map<String, String[]> answerResets = new HashMap<String, String[]>();
		Map<String, Quiz> quizzes = new HashMap<String, Quiz>();
		List<String> mail = new ArrayList<String>();
	}

	private final Properties records = new Properties();
	private final File store;
	private final Gson gson = new Gson();
	private final SecureRandom random = new SecureRandom();
	private State state = new State();
	private HttpServer http;
	private HttpsServer https;

	/** Starts the stand-in with the records and the key pair (PKCS12, password changeit) in home. */
	public static SignInService start(File home, File store) throws Exception {
		SignInService service = new SignInService(new File(home, "records.properties"), store);
		service.listen(new File(home, "signin.p12"));
		return service;
	}

	/** Starts the stand-in from -Dsignin.home (records, key pair) and -Dsignin.store (kept state). */
	public static SignInService startFromSettings() throws Exception {
		String store = System.getProperty("signin.store");
		return start(new File(System.getProperty("signin.home")), store == null ? null : new File(store));
	}

	SignInService(File recordsFile, File store) throws IOException {
		try (Reader in = new InputStreamReader(new FileInputStream(recordsFile), StandardCharsets.UTF_8)) {
			records.load(in);
		}
		this.store = store;
		if (store != null && store.exists()) {
			state = gson.fromJson(new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8), State.class);
		}
	}

	private void listen(File keyPair) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		http.start();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyPair)) {
			keys.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "changeit".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/", this::handle);
		https.start();
		System.out.println("[sign-in stand-in] http://127.0.0.1:" + http.getAddress().getPort() + ", identity provider https://"
				+ idpHost() + (store == null ? "" : ", store " + store));
	}

	public String idpHost() {
		return "127.0.0.1:" + https.getAddress().getPort();
	}

	/**
	 * Points the library's settings (the Java system properties MyAccountProdProvider and
	 * GuaLoginFFIAdapter read) at this service.
	 */
	public void pointSettingsHere() {
		String base = "http://127.0.0.1:" + http.getAddress().getPort();
		for (String name : records.stringPropertyNames()) {
			if (name.startsWith("partner.")) {
				System.setProperty("gua.pusl.id", name.substring(8));
				System.setProperty("gua.pusl.key", records.getProperty(name));
			}
		}
		System.setProperty("gua.pusl.uri", base + "/pusl");
		System.setProperty("gua.idp.host", idpHost());
		System.setProperty("gua.sp.url", base + "/sp");
		System.setProperty("gua.cardproofing.url", base + "/cardproofing");
		System.setProperty("gua.forgotanswer.url", base + "/forgotanswer");
		System.setProperty("gua.idproofing.url", base + "/idproofing");
		System.setProperty("gua.myaccount.login.url", base + "/rest/customer/login");
	}

	/** The mail sent so far, one line each: "to <address>: <text>". */
	public synchronized List<String> mail() {
		return new ArrayList<String>(state.mail);
	}

	/** The number of open service provider sessions of a user. */
	public synchronized int sessionsOf(String username) {
		return Collections.frequency(state.sessions.values(), username.toLowerCase());
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = read(ex.getRequestBody());
			if (path.startsWith("/pusl/hrbaccount/")) {
				pusl(ex, path.substring("/pusl/hrbaccount".length()), new String(body, StandardCharsets.UTF_8));
			} else if (path.startsWith("/idp/")) {
				idp(ex, path, new String(body, StandardCharsets.UTF_8));
			} else if (path.startsWith("/sp/")) {
				serviceProvider(ex, path, new String(body, StandardCharsets.UTF_8));
			} else if (path.equals("/rest/customer/login")) {
				myAccountLogin(ex);
			} else if (path.startsWith("/cardproofing/")) {
				cardProofing(ex, path.substring("/cardproofing/".length()));
			} else if (path.startsWith("/forgotanswer/")) {
				forgotAnswer(ex, path.substring("/forgotanswer/".length()));
			} else if (path.startsWith("/idproofing/")) {
				idProofing(ex, path.substring("/idproofing/".length()));
			} else {
				send(ex, 404, "text/plain", "No such service: " + path);
			}
			if (store != null) {
				Files.write(store.toPath(), gson.toJson(state).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	// ---- PUSL: form fields, signed with a partner's key ----

	private void pusl(HttpExchange ex, String resource, String body) throws IOException {
		if (!signed(ex, resource)) {
			send(ex, 401, "application/json", "{\"status\":401,\"errors\":[\"401\"]}");
			return;
		}
		Map<String, String> form = form(body);
		JsonObject request;
		switch (resource) {
		case "/questions":
			JsonArray questions = new JsonArray();
			for (Map.Entry<Integer, String> q : questions().entrySet()) {
				JsonObject one = new JsonObject();
				one.addProperty("question", q.getValue());
				one.addProperty("questionId", q.getKey());
				questions.add(one);
			}
			JsonObject list = status(1);
			list.add("securityQuestion", questions);
			JsonObject envelope = new JsonObject();
			envelope.add("securityQuestionsResponse", list);
			json(ex, envelope);
			return;
		case "/create":
			JsonObject creds = parse(form.get("createRequest")).getAsJsonObject("userCreateRequest").getAsJsonObject("userCredentials");
			json(ex, create(text(creds, "userName"), text(creds, "password"), text(creds, "emailId"),
					creds.has("securityQuestionId") ? creds.get("securityQuestionId").getAsInt() : 0, text(creds, "securityAnswer")));
			return;
		case "/securityQuestion":
			String username = form.get("securityQuestionRequest");
			Account a = blank(username) ? null : state.accounts.get(username.toLowerCase());
			JsonObject reply = blank(username) ? error("5001") : a == null ? error("5002") : status(200);
			if (a != null) {
				reply.addProperty("securityQuestion", questions().get(a.questionId));
			}
			json(ex, reply);
			return;
		case "/forgotUsername":
			request = parse(form.get("forgotUsernameRequest"));
			String email = text(request, "emailId");
			List<String> names = new ArrayList<String>();
			for (Account one : state.accounts.values()) {
				if (one.email.equalsIgnoreCase(email)) {
					names.add(one.username);
				}
			}
			if (!names.isEmpty()) {
				mail(email, "your user names: " + String.join(", ", names));
			}
			json(ex, !validEmail(email) ? error("4412") : names.isEmpty() ? error("4411") : status(200));
			return;
		case "/securityAnswer":
			request = parse(form.get("securityAnswerRequest"));
			json(ex, forgotPassword(text(request, "username"), text(request, "securityAnswer")));
			return;
		case "/validateSecurityLink":
			String token = text(parse(form.get("validateSecurityLinkRequest")), "encryptedToken");
			json(ex, blank(token) ? error("5008") : state.resetTokens.containsKey(token) ? status(200) : error("5009"));
			return;
		case "/newPassword":
			request = parse(form.get("newPasswordRequest"));
			json(ex, newPassword(text(request, "username"), text(request, "encryptedToken"), text(request, "newPassword")));
			return;
		default:
			send(ex, 404, "application/json", "{\"status\":404,\"errors\":[]}");
		}
	}

	/** The Authorization "HRB id:signature" must be the partner's HMAC of this request, not expired. */
	private boolean signed(HttpExchange ex, String resource) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String expires = ex.getRequestHeaders().getFirst("Expires");
		if (auth == null || expires == null || !auth.startsWith("HRB ") || auth.indexOf(':') < 0
				|| Long.parseLong(expires) < System.currentTimeMillis() / 1000) {
			return false;
		}
		String key = records.getProperty("partner." + auth.substring(4, auth.indexOf(':')));
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String toSign = ex.getRequestMethod() + "\n" + (type == null ? "" : type) + "\n" + expires + "\n" + resource;
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return auth.substring(auth.indexOf(':') + 1)
					.equals(Base64.getEncoder().encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			return false;
		}
	}

	private JsonObject create(String username, String password, String email, int questionId, String answer) {
		List<String> errors = new ArrayList<String>();
		if (username == null || !username.matches("[A-Za-z0-9._-]{4,30}")) {
			errors.add("301");
		}
		if (!strong(password)) {
			errors.add("302");
		}
		if (!validEmail(email)) {
			errors.add("303");
		}
		if (!questions().containsKey(questionId)) {
			errors.add("304");
		}
		if (answer == null || answer.trim().length() < 3) {
			errors.add("305");
		}
		if (username != null && state.accounts.containsKey(username.toLowerCase())) {
			errors.add("306");
		}
		JsonObject reply = status(errors.isEmpty() ? 1 : 0);
		reply.add("errors", gson.toJsonTree(errors));
		if (errors.isEmpty()) {
			Account a = new Account();
			a.username = username.toLowerCase();
			a.password = password;
			a.email = email;
			a.questionId = questionId;
			a.answer = answer.trim();
			a.devices.add(newId());
			state.accounts.put(a.username, a);
			reply.addProperty("fingerPrint", a.devices.get(0));
		}
		JsonObject envelope = new JsonObject();
		envelope.add("createUserResponse", reply);
		return envelope;
	}

	private JsonObject forgotPassword(String username, String answer) {
		if (blank(username) || blank(answer)) {
			return error("5001");
		}
		Account a = state.accounts.get(username.toLowerCase());
		if (a == null) {
			return error("5002");
		}
		if (locked(a)) {
			return error("5006");
		}
		if (!a.answer.equalsIgnoreCase(answer.trim())) {
			failed(a);
			return error("5007");
		}
		String token = newId();
		state.resetTokens.put(token, a.username);
		mail(a.email, "password reset token for " + a.username + ": " + token);
		return status(200);
	}

	private JsonObject newPassword(String username, String token, String password) {
		if (blank(username) || blank(token) || blank(password)) {
			return error("5001");
		}
		Account a = state.accounts.get(username.toLowerCase());
		if (a == null) {
			return error("5002");
		}
		if (!a.username.equals(state.resetTokens.get(token))) {
			return error("5009");
		}
		if (!strong(password)) {
			return error("5010");
		}
		if (password.equals(a.password)) {
			return error("5011");
		}
		a.password = password;
		a.failures = 0;
		a.lockedUntil = 0;
		state.resetTokens.remove(token);
		return status(200);
	}

	// ---- Identity provider (https) ----

	private void idp(HttpExchange ex, String path, String body) throws IOException {
		if (path.equals("/idp/services/userLock")) {
			Account a = state.accounts.get(String.valueOf(form(body).get("userName")).toLowerCase());
			JsonObject lock = new JsonObject();
			lock.addProperty("accountLock", a != null && locked(a));
			lock.addProperty("status", 200);
			lock.addProperty("errors", "");
			lock.addProperty("salting", false);
			JsonObject envelope = new JsonObject();
			envelope.add("userLockResponse", lock);
			json(ex, envelope);
			return;
		}
		boolean signIn = path.equals("/idp/profile/SAML2/SOAP/ECP");
		Account a = signedIn(ex, signIn);
		if (a == null || signIn && locked(a)) {
			send(ex, 401, "text/plain", "Authentication failed");
			return;
		}
		String device = ex.getRequestHeaders().getFirst("_idp_fp");
		if (signIn) {
			String answer = ex.getRequestHeaders().getFirst("_idp_sa");
			if (device != null && device.equals(a.pendingDevice) && answer != null && a.answer.equalsIgnoreCase(answer.trim())) {
				a.devices.add(device);
				a.pendingDevice = null;
			}
			if (device == null || !a.devices.contains(device)) {
				if (device == null || !device.equals(a.pendingDevice)) {
					a.pendingDevice = newId();
				}
				ex.getResponseHeaders().add("_idp_sq", URLEncoder.encode(questions().get(a.questionId), "UTF-8"));
				ex.getResponseHeaders().add("_idp_fp", a.pendingDevice);
				send(ex, 412, "text/plain", "Security answer required for this device");
				return;
			}
			String assertion = newId();
			state.assertions.put(assertion, a.username);
			send(ex, 200, "application/vnd.paos+xml", "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
					+ "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" InResponseTo=\"" + find("ID=\"([^\"]+)\"", body)
					+ "\"><saml:Assertion xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\" ID=\"" + assertion + "\"><saml:Subject><saml:NameID>"
					+ a.username + "</saml:NameID></saml:Subject></saml:Assertion></samlp:Response></S:Body></S:Envelope>");
			return;
		}
		if (!a.devices.contains(device)) {
			send(ex, 401, "text/plain", "Unknown device");
			return;
		}
		String code = null;
		switch (path) {
		case "/idp/services/manageAccount/changePassword":
			String password = ex.getRequestHeaders().getFirst("newPassword");
			code = !strong(password) ? "8005" : password.equals(a.password) ? "8006" : null;
			if (code == null) {
				a.password = password;
			}
			break;
		case "/idp/services/manageAccount/deleteAccount":
			state.accounts.remove(a.username);
			state.sessions.values().removeIf(a.username::equals);
			break;
		case "/idp/services/manageAccount/changeSecAns":
			String id = ex.getRequestHeaders().getFirst("secQnid"), answer = ex.getRequestHeaders().getFirst("secAns");
			code = id == null || !id.matches("\\d+") || !questions().containsKey(Integer.valueOf(id)) ? "8003"
					: answer == null || answer.trim().length() < 3 ? "8004" : null;
			if (code == null) {
				a.questionId = Integer.parseInt(id);
				a.answer = answer.trim();
			}
			break;
		case "/idp/services/manageAccount/changeEmail":
			String email = ex.getRequestHeaders().getFirst("email");
			code = validEmail(email) ? null : "8001";
			if (code == null) {
				a.email = email;
			}
			break;
		default:
			send(ex, 404, "text/plain", "No such service: " + path);
			return;
		}
		json(ex, code == null ? status(200) : error(code));
	}

	// ---- SAML service provider and My Account ----

	private void serviceProvider(HttpExchange ex, String path, String body) throws IOException {
		String session = cookie(ex);
		switch (path) {
		case "/sp/secure/":
			if (state.sessions.containsKey(session)) {
				send(ex, 200, "text/html", "<html><body>Signed in as " + state.sessions.get(session) + "</body></html>");
			} else {
				send(ex, 200, "application/vnd.paos+xml", "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Header>"
						+ "<paos:Request xmlns:paos=\"urn:liberty:paos:2003-08\" service=\"urn:oasis:names:tc:SAML:2.0:profiles:SSO:ecp\"/>"
						+ "</S:Header><S:Body><samlp:AuthnRequest xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" ID=\"" + newId()
						+ "\" ProtocolBinding=\"urn:oasis:names:tc:SAML:2.0:bindings:PAOS\"/></S:Body></S:Envelope>");
			}
			return;
		case "/sp/Shibboleth.sso/SAML2/ECP":
			String username = state.assertions.remove(find("Assertion[^>]*ID=\"([^\"]+)\"", body));
			if (username == null || !state.accounts.containsKey(username)) {
				send(ex, 403, "text/plain", "No valid assertion");
				return;
			}
			String id = newId();
			state.sessions.put(id, username);
			ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + id + "; Path=/");
			ex.getResponseHeaders().add("Location", "/sp/secure/");
			send(ex, 302, "text/plain", "");
			return;
		case "/sp/Shibboleth.sso/Logout":
			String ended = state.sessions.remove(session);
			send(ex, 200, "text/plain", ended == null ? "No session" : "Logged out " + ended);
			return;
		default:
			send(ex, 404, "text/plain", "No such service: " + path);
		}
	}

	private void myAccountLogin(HttpExchange ex) throws IOException {
		String session = cookie(ex);
		Account a = state.accounts.get(state.sessions.get(session));
		if (a == null) {
			send(ex, 401, "application/json", "{\"statusCode\":\"401\",\"statusMessage\":\"No signed-in session\"}");
			return;
		}
		String[] person = a.personId == null ? new String[] { "", "", "", "" } : person(a.personId);
		List<String> tokens = new ArrayList<String>();
		for (String card : cardsOf(a.personId)) {
			tokens.add("TKN-" + card.substring(0, 4) + "-" + card.substring(card.length() - 4) + ":Active");
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("statusCode", "0");
		result.put("statusMessage", "Signed in as " + a.username);
		result.put("fname", person[0]);
		result.put("lname", person[1]);
		result.put("ssn", person[2].isEmpty() ? "" : "XXX-XX-" + person[2].substring(5));
		result.put("dob", person[3]);
		result.put("userid", a.username);
		result.put("sessionId", session);
		result.put("idProofed", a.personId != null);
		result.put("tokenids", String.join(",", tokens));
		send(ex, 200, "application/json", gson.toJson(result));
	}

	// ---- Card proofing: values in headers, basic auth and a known device ----

	private void cardProofing(HttpExchange ex, String call) throws IOException {
		Account a = signedIn(ex, false);
		if (a == null || !a.devices.contains(ex.getRequestHeaders().getFirst("_idp_fp"))) {
			send(ex, 401, "text/plain", "Authentication failed");
			return;
		}
		boolean personal = ex.getRequestHeaders().containsKey("FirstName");
		String[] card = records.getProperty("card." + ex.getRequestHeaders().getFirst("card"), "||").split("\\|", -1);
		String personId = personal ? personMatching(ex) : a.personId;
		String code;
		if (locked(a)) {
			code = call.equals("cvvIdProof") ? "5007" : "5001";
		} else if (personal && personId == null && !personalValid(ex)) {
			code = "5004";
		} else if (call.equals("initiate")) {
			code = cardsOf(personId).isEmpty() ? "5002" : "0";
		} else if (personId == null && !personal && call.equals("cvvIdProof")) {
			code = "5005";
		} else if (personId == null || !card[0].equals(personId)) {
			code = personal ? "5002" : "5008";
		} else if (!card[1].equals(ex.getRequestHeaders().getFirst("pin"))) {
			code = "5006";
		} else if (call.equals("cvvIdProof") && !card[2].equals(ex.getRequestHeaders().getFirst("CVV"))) {
			code = "5010";
		} else {
			a.personId = personId;
			code = "0";
		}
		json(ex, one("statusCode", code));
	}

	// ---- Forgot security answer: basic auth, a session with a mailed security token ----

	private void forgotAnswer(HttpExchange ex, String call) throws IOException {
		String[] credentials = basic(ex);
		Account a = credentials == null ? null : state.accounts.get(credentials[0].toLowerCase());
		if (a == null) {
			json(ex, one("statusCode", "7002"));
			return;
		}
		if (!a.password.equals(credentials[1])) {
			send(ex, 401, "text/plain", "Authentication failed");
			return;
		}
		if (call.equals("initiate")) {
			String session = newId(), token = newId().substring(0, 8);
			state.answerResets.put(session, new String[] { a.username, token });
			mail(a.email, "security answer token for " + a.username + ": " + token);
			JsonObject reply = one("statusCode", "200");
			reply.addProperty("sessionId", session);
			json(ex, reply);
			return;
		}
		String session = ex.getRequestHeaders().getFirst("sessionId"), token = ex.getRequestHeaders().getFirst("securityToken");
		String[] reset = state.answerResets.get(session);
		String code = blank(session) || blank(token) ? "7003" : reset == null || !reset[0].equals(a.username) ? "7006"
				: !reset[1].equals(token) ? "7004" : "200";
		if (code.equals("200") && call.equals("reset")) {
			String id = ex.getRequestHeaders().getFirst("qnId"), answer = ex.getRequestHeaders().getFirst("answer");
			code = id == null || !id.matches("\\d+") || !questions().containsKey(Integer.valueOf(id)) ? "7009"
					: answer == null || answer.trim().length() < 3 ? "7010" : "200";
			if (code.equals("200")) {
				a.questionId = Integer.parseInt(id);
				a.answer = answer.trim();
				state.answerResets.remove(session);
			}
		}
		json(ex, one("statusCode", code));
	}

	// ---- ID proofing: identity questions about the person's records ----

	private void idProofing(HttpExchange ex, String call) throws IOException {
		Account a = signedIn(ex, false);
		if (a == null || !a.devices.contains(ex.getRequestHeaders().getFirst("_idp_fp"))) {
			send(ex, 401, "text/plain", "Authentication failed");
			return;
		}
		Quiz quiz = state.quizzes.get(a.username);
		String personId = personMatching(ex);
		JsonObject reply;
		if (a.personId != null) {
			reply = error("4320");
		} else if (personId == null) {
			reply = error(call.equals("initiate") ? "4312" : "4316");
		} else if (call.equals("initiate")) {
			reply = status(200);
			reply.add("qrq", quiz(a.username, personId, 0));
		} else if (quiz == null || !quiz.personId.equals(personId)) {
			reply = error("4316");
		} else if (rightAnswers(quiz, parse(ex.getRequestHeaders().getFirst("IDPAnswers")).getAsJsonArray("answers"))) {
			a.personId = personId;
			state.quizzes.remove(a.username);
			reply = status(200);
		} else if (quiz.attempts + 1 >= ATTEMPTS) {
			state.quizzes.remove(a.username);
			reply = error("4311");
		} else {
			reply = error("4315");
			reply.add("qrq", quiz(a.username, personId, quiz.attempts + 1));
		}
		json(ex, reply);
	}

	/** Two questions with four choices each (numbered from 1): the birth year and the SSN's last four digits. */
	private JsonObject quiz(String username, String personId, int attempts) {
		String[] person = person(personId);
		Quiz quiz = new Quiz();
		quiz.personId = personId;
		quiz.attempts = attempts;
		JsonArray questions = new JsonArray();
		String[][] asked = { { "In which year were you born?", person[3].substring(0, 4) },
				{ "What are the last four digits of your SSN?", person[2].substring(5) } };
		for (int q = 0; q < asked.length; q++) {
			List<String> choices = new ArrayList<String>(Collections.singletonList(asked[q][1]));
			while (choices.size() < 4) {
				String other = String.valueOf(Integer.parseInt(asked[q][1]) + random.nextInt(19) - 9);
				if (!choices.contains(other)) {
					choices.add(other);
				}
			}
			Collections.shuffle(choices, random);
			quiz.correct.add(choices.indexOf(asked[q][1]) + 1);
			JsonObject question = new JsonObject();
			question.addProperty("questionID", q + 1);
			question.addProperty("question", asked[q][0]);
			question.add("choices", gson.toJsonTree(choices));
			questions.add(question);
		}
		state.quizzes.put(username, quiz);
		return one("questions", questions);
	}

	private static boolean rightAnswers(Quiz quiz, JsonArray answers) {
		int right = 0;
		for (JsonElement answer : answers) {
			int id = answer.getAsJsonObject().get("questionID").getAsInt();
			if (id >= 1 && id <= quiz.correct.size()
					&& quiz.correct.get(id - 1) == answer.getAsJsonObject().get("userChoice").getAsInt()) {
				right++;
			}
		}
		return right == quiz.correct.size();
	}

	// ---- records and accounts ----

	private Map<Integer, String> questions() {
		Map<Integer, String> questions = new TreeMap<Integer, String>();
		for (String name : records.stringPropertyNames()) {
			if (name.startsWith("question.")) {
				questions.put(Integer.valueOf(name.substring(9)), records.getProperty(name));
			}
		}
		return questions;
	}

	private String[] person(String id) {
		return records.getProperty("person." + id).split("\\|");
	}

	private List<String> cardsOf(String personId) {
		List<String> cards = new ArrayList<String>();
		for (String name : records.stringPropertyNames()) {
			if (name.startsWith("card.") && records.getProperty(name).startsWith(personId + "|")) {
				cards.add(name.substring(5));
			}
		}
		Collections.sort(cards);
		return cards;
	}

	/** The person whose last name, SSN and date of birth (yyyyMMdd) the request's headers give. */
	private String personMatching(HttpExchange ex) {
		String ssn = String.valueOf(ex.getRequestHeaders().getFirst("SSN")).replace("-", "");
		for (String name : records.stringPropertyNames()) {
			String[] p = name.startsWith("person.") ? records.getProperty(name).split("\\|") : null;
			if (p != null && p[1].equalsIgnoreCase(ex.getRequestHeaders().getFirst("LastName")) && p[2].equals(ssn)
					&& p[3].equals(ex.getRequestHeaders().getFirst("DOB"))) {
				return name.substring(7);
			}
		}
		return null;
	}

	private static boolean personalValid(HttpExchange ex) {
		return !blank(ex.getRequestHeaders().getFirst("LastName"))
				&& String.valueOf(ex.getRequestHeaders().getFirst("SSN")).replace("-", "").matches("\\d{9}")
				&& String.valueOf(ex.getRequestHeaders().getFirst("DOB")).matches("\\d{8}");
	}

	/**
	 * The account whose basic-auth password matches; when signing in, a wrong one counts towards a lock
	 * and a right one starts the count afresh.
	 */
	private Account signedIn(HttpExchange ex, boolean signingIn) {
		String[] credentials = basic(ex);
		Account a = credentials == null ? null : state.accounts.get(credentials[0].toLowerCase());
		if (a != null && !a.password.equals(credentials[1])) {
			if (signingIn) {
				failed(a);
			}
			return null;
		}
		if (a != null && signingIn) {
			a.failures = 0;
		}
		return a;
	}

	private static void failed(Account a) {
		if (++a.failures >= ATTEMPTS) {
			a.failures = 0;
			a.lockedUntil = System.currentTimeMillis() + LOCK_MILLIS;
		}
	}

	private static boolean locked(Account a) {
		return a.lockedUntil > System.currentTimeMillis();
	}

	private static boolean strong(String password) {
		return password != null && password.length() >= 8 && password.matches(".*[A-Za-z].*") && password.matches(".*\\d.*");
	}

	private static boolean validEmail(String email) {
		return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	private void mail(String to, String text) {
		String line = "to " + to + ": " + text;
		state.mail.add(line);
		System.out.println("[sign-in stand-in] mail " + line);
	}

	private String newId() {
		return String.format("%032x", new java.math.BigInteger(128, random));
	}

	// ---- HTTP helpers ----

	private static String[] basic(HttpExchange ex) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("Basic ")) {
			return null;
		}
		String pair = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8);
		return pair.indexOf(':') < 0 ? null : new String[] { pair.substring(0, pair.indexOf(':')), pair.substring(pair.indexOf(':') + 1) };
	}

	private static String cookie(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", Collections.<String>emptyList())) {
			String value = find(SESSION_COOKIE + "=([^;\\s]+)", header);
			if (value != null) {
				return value;
			}
		}
		return null;
	}

	private static Map<String, String> form(String body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.contains("=")) {
				form.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"),
						URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
			}
		}
		return form;
	}

	private JsonObject parse(String json) {
		return json == null ? new JsonObject() : gson.fromJson(json, JsonObject.class);
	}

	private static String text(JsonObject o, String name) {
		return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
	}

	private static String find(String regex, String text) {
		Matcher m = Pattern.compile(regex).matcher(text);
		return m.find() ? m.group(1) : null;
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static JsonObject status(int status) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.add("errors", new JsonArray());
		return o;
	}

	private static JsonObject error(String code) {
		JsonObject o = status(400);
		o.getAsJsonArray("errors").add(code);
		return o;
	}

	private static JsonObject one(String name, Object value) {
		JsonObject o = new JsonObject();
		if (value instanceof JsonElement) {
			o.add(name, (JsonElement) value);
		} else {
			o.addProperty(name, String.valueOf(value));
		}
		return o;
	}

	private void json(HttpExchange ex, JsonObject reply) throws IOException {
		send(ex, 200, "application/json", gson.toJson(reply));
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
