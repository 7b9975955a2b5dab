/*
 * Exercises N_BiteAndroidGuaLibrary through execute(index, args), and the AuthenticationManager
 * registered under the provider key, against one SignInService that starts on first use and is
 * shared by all tests. Calls answer asynchronously: Callback records every invocation, and await
 * and last run the main looper until enough calls have arrived. Result feeds the library's
 * delegate interfaces into the same recording. newAccount creates a uniquely named user, signIn
 * completes the security challenge so that the device becomes known, proofedAccount adds a
 * validated card, and mailed reads names and tokens from the service's mail. Tests that change
 * global state (the manager registry, the gua URL properties) restore it in finally.
 */
package com.solvavo.ffi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fentafen.gua.AuthenticationManager;
import com.fentafen.gua.AuthenticationManagerRegistry;
import com.fentafen.gua.commands.CommandDelegate;
import com.fentafen.gua.errors.GUAError;
import com.fentafen.gua.idproofing.IDProofableUser;
import com.fentafen.gua.idproofing.InitiateIDProofDelegate;
import com.fentafen.gua.idproofing.ValidateIDProofDelegate;
import com.fentafen.gua.idproofing.json.Answer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.wellato.ffi.QAProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import bridge.FunctionTable;
import signin.SignInService;

/**
 * Each BiteAndroidGuaLibrary function through execute(index, args), and the library calls no
 * function reaches through AuthenticationManager, against the sign-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GuaFfiTest {
	/**
	 * Started once and reused, so accounts created by one test stay in the service for later ones.
	 */
	static SignInService service;
	/**
	 * Counts the accounts made in this JVM; newAccount adds a nanoTime suffix so that names differ
	 * even where the count starts again.
	 */
	static int accounts;
	static final N_BiteAndroidGuaLibrary GUA = new N_BiteAndroidGuaLibrary();

	/** A callback that keeps what it receives. */
	static class Callback implements Function {
		final List<List<Object>> got = new ArrayList<List<Object>>();

		/**
		 * Synchronized because callbacks can arrive on another thread while await polls size().
		 */
		public synchronized Object[] execute(Object[] args) {
			got.add(Arrays.asList(args));
			return null;
		}

		/** Runs the main looper until n calls came (or 20 s passed) and returns them. */
		List<List<Object>> await(int n) throws InterruptedException {
			// Each pass runs the posted main-looper work and then sleeps 10 ms. On timeout it
			// returns without failing and leaves the check to the caller. With n of 0 it returns
			// at once without running the looper.
			for (long end = System.currentTimeMillis() + 20000; size() < n && System.currentTimeMillis() < end;) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			return got;
		}

		synchronized int size() {
			return got.size();
		}

		/**
		 * Returns the n-th call counted from 1 over everything received, not the most recent one;
		 * for example login.last(3) is the third call. If fewer calls arrived before the timeout,
		 * get throws.
		 */
		List<Object> last(int n) throws InterruptedException {
			return await(n).get(n - 1);
		}
	}

	/** Receives a library call's outcome: "ok", the error code's name and message, or the identity questions. */
	static class Result extends Callback implements CommandDelegate, InitiateIDProofDelegate, ValidateIDProofDelegate {
		/**
		 * Each delegate method records its outcome through execute, so await and last work on a
		 * Result as well.
		 */
		public void callSucceeded() {
			execute(new Object[] { "ok" });
		}

		/**
		 * Records the error code's enum name, such as InvalidDataError, followed by the message.
		 */
		public void callFailed(GUAError error) {
			execute(new Object[] { error.getErrorCode().name(), error.getMessage() });
		}

		public void questionsReturned(JsonObject questions) {
			execute(new Object[] { "questions", questions });
		}

		public void idProofingFailed(JsonObject questions) {
			execute(new Object[] { "failed", questions });
		}
	}

	/** Starts the stand-in once and creates QAProvider, which registers the provider, as the app does before any call. */
	static SignInService service() throws Exception {
		// The service starts only once per JVM, from the signin.home directory, while QAProvider
		// is created anew on every call, that is before each test.
		if (service == null) {
			service = SignInService.start(new File(System.getProperty("signin.home")), null);
			service.pointSettingsHere();
		}
		new QAProvider();
		return service;
	}

	@Before
	public void start() throws Exception {
		// A fresh host activity for each test, built before the service and provider are set up.
		Robolectric.buildActivity(KonyMain.class).setup();
		service();
	}

	static Object[] call(String function, Object... args) {
		// Looks up the function's index by name and passes the arguments on unchanged.
		return GUA.execute((Integer) FunctionTable.build(GUA).get(function), args);
	}

	/** Creates an account through createuser (question 2, answer Paris) and returns its user name. */
	static String newAccount() throws Exception {
		// For example, the third account made when nanoTime mod 100000 is 12345 gets the name
		// user3x12345.
		String name = "user" + (++accounts) + "x" + System.nanoTime() % 100000;
		Callback created = new Callback();
		// The arguments are name, password, e-mail, question number as the double 2.0, answer and
		// the callback; the callback receives ACCOUNT_CREATED twice in a single call.
		call("createuser", name, "Secret123", name + "@example.com", 2.0, "Paris", created);
		assertEquals(Arrays.asList("ACCOUNT_CREATED", "ACCOUNT_CREATED"), created.last(1));
		return name;
	}

	/** Signs in on this device, answering the challenge; returns the login callback's calls. */
	static List<List<Object>> signIn(String name, String password) throws Exception {
		Callback login = new Callback();
		Callback answered = new Callback();
		// The first sign-in on this device is challenged with the account's question 2.
		call("guaAuthenticate", login, name, password);
		assertEquals(Arrays.asList("SECURITY_QUES", "In which city were you born?"), login.last(1));
		// The lower-case paris is accepted even though the account was created with Paris.
		call("respondToSecurityChallenge", "paris", answered);
		// After the challenge the login callback gets a second call; signIn returns all of its
		// calls, and index 1 carries the session.
		login.await(2);
		assertEquals("MYACCOUNT_LOGINDETAILS", answered.last(1).get(0));
		return login.got;
	}

	static String mailed(String pattern) {
		List<String> mail = service.mail();
		// Looks only at the most recent mail and returns its first group; if nothing matches, the
		// mail text becomes the failure message.
		Matcher m = Pattern.compile(pattern).matcher(mail.get(mail.size() - 1));
		assertTrue(mail.get(mail.size() - 1), m.find());
		return m.group(1);
	}

	@Test
	public void getSecurityquestionsListsTheServicesQuestions() throws Exception {
		Callback questions = new Callback();
		assertArrayEquals(new Object[] { LuaNil.nil, 0.0 }, call("getSecurityquestions", questions));
		assertEquals(Arrays.asList(3, "[What was the name of your first pet?, In which city were you born?, "
				+ "What is the title of your favourite book?]", "[1, 2, 3]"), questions.last(1));
	}

	@Test
	public void createuserThenSignInWithTheChallengeAndMyAccountDetails() throws Exception {
		String name = newAccount();
		List<List<Object>> login = signIn(name, "Secret123");
		assertEquals("SHIBBOLETH_SESSION", login.get(1).get(0));
		// The session value from the login callback is handed back as it is, and the check returns
		// nil and 0.0.
		assertArrayEquals(new Object[] { LuaNil.nil, 0.0 }, call("checkShibolethSession", login.get(1).get(1)));
		// the device is known now: no challenge, the session and then the My Account details
		Callback again = new Callback();
		// The upper-cased name signs in too, and without a challenge: signIn made the device
		// known, so two calls arrive directly.
		call("guaAuthenticate", again, name.toUpperCase(), "Secret123");
		assertEquals("SHIBBOLETH_SESSION", again.await(2).get(0).get(0));
		assertEquals("MYACCOUNT_LOGINDETAILS", again.got.get(1).get(0));
		assertTrue((String) again.got.get(1).get(1), ((String) again.got.get(1).get(1)).contains("\"userid\":\"" + name + "\""));
		// Each sign-in opened a session, so there are two; guaLogout ends one and leaves 1.
		assertEquals(2, service.sessionsOf(name));
		Callback logout = new Callback();
		call("guaLogout", logout);
		assertEquals(Arrays.asList("400", "callSucceeded"), logout.last(1));
		assertEquals(1, service.sessionsOf(name));
	}

	/** Calls a function and returns the first thing its callback (the last argument) receives. */
	static List<Object> answer(String function, Object... args) throws Exception {
		Callback callback = new Callback();
		// The callback goes after the given arguments because every function takes it last.
		List<Object> all = new ArrayList<Object>(Arrays.asList(args));
		all.add(callback);
		call(function, all.toArray());
		return callback.last(1);
	}

	static AuthenticationManager manager() {
		// The manager registered under this provider key; the tests named ThroughTheLibrary call
		// it directly.
		return AuthenticationManagerRegistry.sharedInstance().getAuthenticationManager("com.fentafen.guaexample.provider_key");
	}

	@Test
	public void validateSecurityAnswerAsksAgainUntilTheAnswerIsRight() throws Exception {
		String name = newAccount();
		Callback login = new Callback();
		call("guaAuthenticate", login, name, "Secret123");
		login.await(1);
		// A wrong answer is reported to the login callback as its second call, repeating the
		// question; the right answer, given with a leading space, then succeeds.
		call("validateSecurityAnswer", "London", new Callback());
		assertEquals(Arrays.asList("SECURITY_QUESTION_FAILED", "In which city were you born?"), login.last(2));
		assertEquals("MYACCOUNT_LOGINDETAILS", answer("validateSecurityAnswer", " Paris").get(0));
		// After the right answer, the login callback's third call carries the session.
		assertEquals("SHIBBOLETH_SESSION", login.last(3).get(0));
	}

	@Test
	public void cardIDProofingFindsTheCardOfThePerson() throws Exception {
		String name = newAccount();
		signIn(name, "Secret123");
		// The same person and card data give cardExists, another person gives cardDoesNotExist,
		// and an SSN of the wrong shape gives inputValidationFailure, each with its code.
		assertEquals(Arrays.asList("cardExists", "401"),
				answer("CardIDProofing", name, "Secret123", "Ada", "Lovelace", "123-45-6789", "10-12-1980"));
		assertEquals(Arrays.asList("cardDoesNotExist", "504"),
				answer("CardIDProofing", name, "Secret123", "Grace", "Hopper", "111-22-3333", "01-01-1969"));
		assertEquals(Arrays.asList("inputValidationFailure", "503"),
				answer("CardIDProofing", name, "Secret123", "Ada", "Lovelace", "12345", "10-12-1980"));
	}

	/** Signs in a new account and proofs it with Ada's card and PIN through cardProofing. */
	static String proofedAccount() throws Exception {
		String name = newAccount();
		signIn(name, "Secret123");
		// A wrong PIN is refused first, and the right PIN then validates the card, so the returned
		// account is proofed.
		assertEquals(Arrays.asList("invalidCardPin", "1006"), answer("cardProofing", name, "Secret123", "Ada", "Lovelace",
				"123-45-6789", "10-12-1980", "4111111111111111", "9999"));
		assertEquals(Arrays.asList("cardValidated", "1007"), answer("cardProofing", name, "Secret123", "Ada", "Lovelace",
				"123-45-6789", "10-12-1980", "4111111111111111", "1234"));
		return name;
	}

	@Test
	public void cardProofingThenTheAlreadyIdProofedCalls() throws Exception {
		String name = proofedAccount();
		assertEquals(Arrays.asList("card Exist", "400"), answer("CheckCardExistForAlreadyIdProofedUser", name, "Secret123"));
		assertEquals(Arrays.asList("call callSucceeded", "100"),
				answer("alreadyIdProofedCardProofing", name, "Secret123", "4111111111111111", "1234"));
		assertEquals(Arrays.asList("cardDoesNotExist", "1005"),
				answer("alreadyIdProofedCardProofing", name, "Secret123", "5500000000000004", "4321"));
		Callback login = new Callback();
		call("guaAuthenticate", login, name, "Secret123");
		// A new sign-in's My Account details now carry the proofed first name.
		assertTrue((String) login.last(2).get(1), ((String) login.last(2).get(1)).contains("\"fname\":\"Ada\""));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void cardCallsWithoutARegisteredManagerAnswerTheirOwnCallback() throws Exception {
		// Reads the registry's private map by reflection to take the manager out for the length of
		// the test; finally puts it back for later tests.
		Field field = AuthenticationManagerRegistry.class.getDeclaredField("registry");
		field.setAccessible(true);
		Map<String, AuthenticationManager> registry = (Map<String, AuthenticationManager>) field.get(AuthenticationManagerRegistry.sharedInstance());
		AuthenticationManager kept = manager();
		registry.remove("com.fentafen.guaexample.provider_key");
		try {
			Object[][] calls = { { "CheckCardExistForAlreadyIdProofedUser", "adalove", "Secret123" },
					{ "CardIDProofing", "adalove", "Secret123", "Ada", "Lovelace", "123-45-6789", "10-12-1980" },
					{ "cardProofing", "adalove", "Secret123", "Ada", "Lovelace", "123-45-6789", "10-12-1980", "4111111111111111", "1234" },
					{ "alreadyIdProofedCardProofing", "adalove", "Secret123", "4111111111111111", "1234" } };
			for (Object[] c : calls) {
				Callback callback = new Callback();
				// copyOfRange past the end adds one null slot after the arguments, and the
				// callback fills it; a three-entry row gives {name, password, callback}.
				Object[] args = Arrays.copyOfRange(c, 1, c.length + 1);
				args[args.length - 1] = callback;
				// Without a manager, each call still returns nil and 0.0 and answers its callback
				// exactly once, with "call failed" and "500".
				assertArrayEquals((String) c[0], new Object[] { LuaNil.nil, 0.0 }, call((String) c[0], args));
				assertEquals((String) c[0], Arrays.asList(Arrays.asList("call failed", "500")), callback.got);
			}
		} finally {
			registry.put("com.fentafen.guaexample.provider_key", kept);
		}
	}

	@Test
	public void alreadyIdProofedCallsRefuseAnAccountWithoutProof() throws Exception {
		String name = newAccount();
		signIn(name, "Secret123");
		// An account that was never proofed is refused with cardDoesNotExist.
		assertEquals(Arrays.asList("cardDoesNotExist", "504"), answer("CheckCardExistForAlreadyIdProofedUser", name, "Secret123"));
	}

	@Test
	public void forgotUsernameMailsTheUserNames() throws Exception {
		String name = newAccount();
		// The upper-cased address finds the account, and the mail lists the name as it was
		// created.
		assertEquals(Arrays.asList("EmailSent", "400"), answer("forgotUsername", name.toUpperCase() + "@example.com"));
		assertEquals(name, mailed("user names: (\\S+)"));
		assertEquals(Arrays.asList("EmailNotFound", "503"), answer("forgotUsername", "nobody@example.com"));
	}

	@Test
	public void forgotPasswordStep1AsksTheSecurityQuestion() throws Exception {
		String name = newAccount();
		assertEquals(Arrays.asList("securityQuestion", "In which city were you born?"), answer("forgotPasswordStep1", name));
		assertEquals(Arrays.asList("userNotFound", "501"), answer("forgotPasswordStep1", "nobody"));
	}

	@Test
	public void forgotPasswordStep2MailsATokenThatStep3TakesForTheNewPassword() throws Exception {
		String name = newAccount();
		assertEquals(Arrays.asList("securityAnswerIncorrect", "502"), answer("forgotPasswordStep2", name, "Rome"));
		Callback step2 = new Callback();
		call("forgotPasswordStep2", name, "paris", step2);
		// Waits up to 20 s for the latest mail to name this user, since step 2 sends it
		// asynchronously; await(0) returns at once, so the loop paces itself with its own sleep.
		for (long end = System.currentTimeMillis() + 20000; !service.mail().get(service.mail().size() - 1).contains(name + ":");) {
			assertTrue(System.currentTimeMillis() < end);
			step2.await(0);
			Thread.sleep(10);
		}
		String token = mailed("password reset token for " + name + ": (\\w+)");
		// A wrong token is refused before the mailed token changes the password, and signIn then
		// confirms the new password.
		assertEquals(Arrays.asList("tokenRejected", "504"), answer("forgotPasswordStep3", name, "nonsense", "Better456"));
		assertEquals(Arrays.asList("passwordChanged", "400"), answer("forgotPasswordStep3", name, token, "Better456"));
		signIn(name, "Better456");
	}

	@Test
	public void forgotSecurityAnswerStep1MailsATokenThatStep2TakesForTheNewAnswer() throws Exception {
		String name = newAccount();
		signIn(name, "Secret123");
		Callback step1 = new Callback();
		call("forgotSecurityAnswerStep1", name, "Secret123", step1);
		List<List<Object>> got = step1.await(3);
		// step1's callback gets three calls: the first carries a session value used by step 2,
		// then come the user name and the password.
		assertEquals(Arrays.asList("USER_NAME", name), got.get(1));
		assertEquals(Arrays.asList("USER_PASSWORD", "Secret123"), got.get(2));
		String token = mailed("security answer token for " + name + ": (\\w+)");
		assertEquals(Arrays.asList("tokenRejected", "505"),
				answer("forgotSecurityAnswerStep2", name, "Secret123", "wrong", "3", "Dune", got.get(0).get(1)));
		assertEquals(Arrays.asList("securityAnswerReset", "400"),
				answer("forgotSecurityAnswerStep2", name, "Secret123", token, "3", "Dune", got.get(0).get(1)));
		assertEquals(Arrays.asList("securityQuestion", "What is the title of your favourite book?"), answer("forgotPasswordStep1", name));
	}

	@Test
	public void forgotFlowsAnswerTheCallbackOnSuccessAndOnEveryFailure() throws Exception {
		String name = newAccount();
		// With the right answer, step 2 alone reports EmailSent; a malformed address yields
		// Generic_Error with InvalidDataError.
		assertEquals(Arrays.asList("EmailSent", "400"), answer("forgotPasswordStep2", name, "Paris"));
		assertEquals(Arrays.asList("Generic_Error", "InvalidDataError"), answer("forgotUsername", "not an address"));
		Callback step1 = new Callback();
		call("forgotSecurityAnswerStep1", name, "Secret123", step1);
		Object session = step1.await(3).get(0).get(1);
		String token = mailed("security answer token for " + name + ": (\\w+)");
		// no fingerprint on this device yet, then (signed in) an answer too short for the service
		assertEquals(Arrays.asList("Generic_Error", "InternalLibraryFailure"),
				answer("forgotSecurityAnswerStep2", name, "Secret123", token, "3", "Dune", session));
		signIn(name, "Secret123");
		assertEquals(Arrays.asList("Generic_Error", "InvalidDataError"),
				answer("forgotSecurityAnswerStep2", name, "Secret123", token, "3", "Du", session));
	}

	@Test
	public void changeEmailThroughTheLibrary() throws Exception {
		String name = newAccount();
		signIn(name, "Secret123");
		Result result = new Result();
		// One Result receives every call in this test, so last(n) counts across all of them.
		manager().changeEmail(name, "Secret123", "not an address", result);
		assertEquals("InvalidDataError", result.last(1).get(0));
		manager().changeEmail(name, "Secret123", name + "@mail.example.org", result);
		assertEquals("ok", result.last(2).get(0));
		assertEquals(Arrays.asList("EmailSent", "400"), answer("forgotUsername", name + "@mail.example.org"));
	}

	@Test
	public void changePasswordThroughTheLibrary() throws Exception {
		String name = newAccount();
		signIn(name, "Secret123");
		Result result = new Result();
		manager().changePassword(name, "Secret123", "Secret123", result);
		assertEquals("NewPasswordIsSameAsOldPassword", result.last(1).get(0));
		// a refused password stays out of the error message
		manager().changePassword(name, "Secret123", "lettersonly", result);
		assertEquals("InvalidDataError", result.last(2).get(0));
		assertFalse((String) result.got.get(1).get(1), ((String) result.got.get(1).get(1)).contains("lettersonly"));
		manager().changePassword(name, "Secret123", "Changed789", result);
		assertEquals("ok", result.last(3).get(0));
		// The old password stopped working after the change, so this call fails authentication.
		manager().changePassword(name, "Secret123", "Again789", result);
		assertEquals("AuthenticationFailure", result.last(4).get(0));
	}

	@Test
	public void changeSecurityAnswerThroughTheLibrary() throws Exception {
		String name = newAccount();
		signIn(name, "Secret123");
		Result result = new Result();
		// a refused answer stays out of the error message
		manager().changeSecurityAnswer(name, "Secret123", 1, "Qz", result);
		assertEquals("InvalidOrEmptySecurityAnswer", result.last(1).get(0));
		assertFalse((String) result.got.get(0).get(1), ((String) result.got.get(0).get(1)).contains("Qz"));
		// Setting an answer for question 1 also makes question 1 the one that forgotPasswordStep1
		// asks.
		manager().changeSecurityAnswer(name, "Secret123", 1, "Rex", result);
		assertEquals("ok", result.last(2).get(0));
		assertEquals(Arrays.asList("securityQuestion", "What was the name of your first pet?"), answer("forgotPasswordStep1", name));
	}

	@Test
	public void deleteAccountThroughTheLibrary() throws Exception {
		String name = newAccount();
		Result result = new Result();
		manager().deleteAccount(name, "Secret123", result);
		assertEquals("InternalLibraryFailure", result.last(1).get(0)); // no fingerprint on this device yet
		signIn(name, "Secret123");
		// After signIn has given the device a fingerprint, deletion succeeds and the user can no
		// longer be found.
		manager().deleteAccount(name, "Secret123", result);
		assertEquals("ok", result.last(2).get(0));
		assertEquals(Arrays.asList("userNotFound", "501"), answer("forgotPasswordStep1", name));
	}

	@Test
	public void cardIDProofWithCVVThroughTheLibrary() throws Exception {
		String name = newAccount();
		signIn(name, "Secret123");
		// GregorianCalendar months start at 0, so 5 is June: 23 June 1975.
		Date born = new GregorianCalendar(1975, 5, 23).getTime();
		Result result = new Result();
		// The short form without personal data fails until the account is proofed; the long form
		// fails with a wrong CVV and proofs the account with the right one, after which the short
		// form succeeds.
		manager().cardIDProofWithCVV(name, "Secret123", "5500000000000004", "4321", "654", result);
		assertEquals("NotAnIdProofedUser", result.last(1).get(0));
		manager().cardIDProofWithCVV(name, "Secret123", "Alan", "Turing", "987654321", born, "5500000000000004", "4321", "000", result);
		assertEquals("InvalidCVV", result.last(2).get(0));
		manager().cardIDProofWithCVV(name, "Secret123", "Alan", "Turing", "987654321", born, "5500000000000004", "4321", "654", result);
		assertEquals("ok", result.last(3).get(0));
		manager().cardIDProofWithCVV(name, "Secret123", "5500000000000004", "4321", "654", result);
		assertEquals("ok", result.last(4).get(0));
	}

	static IDProofableUser person(final String name, final List<Answer> answers) {
		return new IDProofableUser() {
			public String getUsername() {
				return name;
			}

			public String getPassword() {
				return "Secret123";
			}

			public String getFirstName() {
				return "Ada";
			}

			public String getLastName() {
				return "Lovelace";
			}

			public String getSsn() {
				return "123456789";
			}

			public Date getDob() {
				// Month 11 is December, so this is 10 December 1980, the same date as the
				// 10-12-1980 used by the card calls.
				return new GregorianCalendar(1980, 11, 10).getTime();
			}

			public List<Answer> getAnswers() {
				return answers;
			}
		};
	}

	/** The answers to the identity questions: the choices that are (right) or are not Ada's year and SSN digits. */
	static List<Answer> answers(JsonObject questions, boolean right) {
		List<Answer> answers = new ArrayList<Answer>();
		// truth[0] is compared with question 1's choices and truth[1] with question 2's.
		String[] truth = { "1980", "6789" };
		for (int q = 0; q < 2; q++) {
			JsonArray choices = questions.getAsJsonArray("questions").get(q).getAsJsonObject().getAsJsonArray("choices");
			int choice = 1;
			// Picks the first choice, counted from 1, whose equality with the truth equals right:
			// the matching choice when right is true, the first non-matching one when false. For
			// example, choices [1979, 1980] give 2 for right and 1 for wrong. If no choice
			// qualifies, the loop runs past the end and throws.
			while (choices.get(choice - 1).getAsString().equals(truth[q]) != right) {
				choice++;
			}
			answers.add(new Answer(q + 1, choice));
		}
		return answers;
	}

	@Test
	public void initiateAndSubmitIDProofingThroughTheLibrary() throws Exception {
		String name = newAccount();
		signIn(name, "Secret123");
		Result result = new Result();
		// Initiating answers twice on the same Result, and the questions arrive as its second
		// call.
		manager().initiateIDProofing(person(name, null), result);
		assertEquals("questions", result.last(2).get(0));
		// Wrong choices give failed together with a fresh question set, which the next submit
		// reads from that call.
		manager().submitIDProofing(person(name, answers((JsonObject) result.got.get(1).get(1), false)), result);
		assertEquals("failed", result.last(3).get(0));
		manager().submitIDProofing(person(name, answers((JsonObject) result.got.get(2).get(1), true)), result);
		assertEquals("ok", result.last(4).get(0));
		assertEquals(Arrays.asList("card Exist", "400"), answer("CheckCardExistForAlreadyIdProofedUser", name, "Secret123"));
	}

	@Test
	public void createuserAnswersTheValidationCodes() throws Exception {
		String name = newAccount();
		// With every field invalid at once, the answer is one code that combines each failure; a
		// name that differs from an existing one only in case is refused with E504.
		assertEquals(Arrays.asList("ERROR", "E501502503505"), answer("createuser", "a b", "short", "nowhere", 1.0, "x"));
		assertEquals(Arrays.asList("ERROR", "E504"), answer("createuser", name.toUpperCase(), "Secret123", "a@example.com", 1.0, "Rex"));
	}

	/** Signs in with a wrong password n times, each answered AUTHENTICATION_FAILED. */
	static void wrongPassword(String name, int n) throws Exception {
		for (int i = 0; i < n; i++) {
			Callback login = new Callback();
			// A new callback for each attempt, so last(1) is the answer to that attempt.
			call("guaAuthenticate", login, name, "Wrong9999");
			assertEquals("AUTHENTICATION_FAILED", login.last(1).get(0));
		}
	}

	@Test
	public void wrongPasswordThenLockedAccount() throws Exception {
		String name = newAccount();
		wrongPassword(name, 2);
		signIn(name, "Secret123");
		wrongPassword(name, 2);
		// the good sign-in between started the count afresh
		Callback login = new Callback();
		call("guaAuthenticate", login, name, "Secret123");
		// As on a known device, the first call is the session and the second the My Account
		// details.
		assertEquals("MYACCOUNT_LOGINDETAILS", login.last(2).get(0));
		// Three failures in a row lock the account: the next correct sign-in gets ACCOUNT_LOCKED,
		// and password recovery refuses the account too.
		wrongPassword(name, 3);
		call("guaAuthenticate", login, name, "Secret123");
		assertEquals(Arrays.asList("ACCOUNT_LOCKED", "Your GUA account has been locked for 20 minutes"), login.last(3));
		assertEquals(Arrays.asList("accountLocked", "505"), answer("forgotPasswordStep2", name, "Paris"));
	}

	@Test
	public void networkFailuresReachTheCallbacks() throws Exception {
		String name = newAccount();
		// Binding port 0 gets a free port, and closing it leaves nothing listening there, so
		// requests to both gua URLs fail to connect.
		ServerSocket free = new ServerSocket(0);
		String nowhere = "http://127.0.0.1:" + free.getLocalPort();
		free.close();
		String sp = System.getProperty("gua.sp.url"), forgot = System.getProperty("gua.forgotanswer.url");
		try {
			System.setProperty("gua.sp.url", nowhere);
			System.setProperty("gua.forgotanswer.url", nowhere);
			Callback login = new Callback();
			call("guaAuthenticate", login, name, "Secret123");
			assertEquals(Arrays.asList("CALL_FAILED", "Network Error"), login.last(1));
			assertEquals(Arrays.asList("callFailed", "501"),
					answer("forgotSecurityAnswerStep2", name, "Secret123", "token", "3", "Dune", "session"));
		} finally {
			// Restores both properties; System.setProperty throws NullPointerException for a null
			// value, so both must have been set before the test.
			System.setProperty("gua.sp.url", sp);
			System.setProperty("gua.forgotanswer.url", forgot);
		}
	}
}
