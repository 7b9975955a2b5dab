/*
 * Bridges JavaScript callbacks to the account library. SecurityQuestions registers the production
 * provider, fetches the security questions and reports them to the callback. createUser builds
 * credentials and asks the registered manager to create an account. Both store their callback in
 * one static field, which the delegates read when they fire, so a second call made before an
 * earlier delegate fires sends the earlier result to the newer callback. createUser registers no
 * provider itself and uses whatever was registered under the provider key.
 */
package com.wellato.ffi;

import com.fentafen.gua.AuthenticationManager;
import com.fentafen.gua.AuthenticationManagerRegistry;
import com.fentafen.gua.account.CreateAccountDelegate;
import com.fentafen.gua.account.GetSecurityQuestionsDelegate;
import com.fentafen.gua.account.ValidationResults;
import com.fentafen.gua.constants.GuaConstant;
import com.fentafen.gua.errors.GUAError;
import com.fentafen.gua.exception.GuaGlobalExceptionhandler;
import com.fentafen.gua.networking.NetworkClientFactory;
import com.fentafen.gua.networking.pusl.json.account.UserCredentials;
import com.fentafen.gua.networking.pusl.json.questions.SecurityQuestion;
import com.fentafen.gua.providers.MyAccountProdProvider;
import com.fentafen.gua.providers.ServiceProvider;
import com.fentafen.gua.util.FrameworkHook;
import com.fentafen.gua.util.GuaUtil;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

import java.util.ArrayList;
import java.util.List;

/*
 * Foreign function interface for enabling JS account creation functionality
 */

public class GuaCreateUserFFIAdapter {
	private static String CLASS_NAME = GuaCreateUserFFIAdapter.class
			.getSimpleName();
	private static String TAG_INFO = CLASS_NAME + "-INFO";
	/**
	 * Question texts and their ids, filled in matching order by securityQuestionsFound, so index i
	 * of one list pairs with index i of the other.
	 */
	static ArrayList<String> data = new ArrayList<String>();
	static ArrayList<String> secQuestionsId = new ArrayList<String>();
	/**
	 * Holds the last callback passed to either public method, and every delegate reports through
	 * it.
	 */
	private static Function createUserJSCallbackFunction;

	/**
	 * Set by SecurityQuestions; createUser does its own local lookup instead.
	 */
	static AuthenticationManagerRegistry registry = null;
	static AuthenticationManager manager = null;

	/*
	 * Public API to get Security Questions
	 */
	public static ArrayList<String> SecurityQuestions(Function callback) {

		// Returns the shared data list. It holds this fetch's questions only if the delegate has
		// already run when getSecurityQuestions returns; otherwise JS gets them through the
		// callback.
		try {
			GuaUtil.debug(TAG_INFO, "Inside the SecurityQuestions ");
			createUserJSCallbackFunction = callback;
			FrameworkHook.getInstance().configureHook(
					KonyMain.getActivityContext().getApplication());
			NetworkClientFactory.setAcceptInvalidCerts(false);
			ServiceProvider guaServiceProvider = new MyAccountProdProvider();
			// A new provider is registered on every call, before the lookup just below can find
			// it.
			AuthenticationManagerRegistry.sharedInstance()
					.registerAuthenticationManager(
							GuaConstant.PROVIDER_KEY,
							guaServiceProvider);
			registry = AuthenticationManagerRegistry.sharedInstance();
			manager = registry
					.getAuthenticationManager(GuaConstant.PROVIDER_KEY);
			// isNullOrEmpty also treats an object with a blank toString as empty. A failure sends
			// code "900" and "Network Error" to JS, but the method carries on past this block.
			if (GuaUtil.isNullOrEmpty(registry)
					|| GuaUtil.isNullOrEmpty(manager)) {
				createUserJSCallbackFunction.execute(new Object[] { "900",
						"Network Error" });
				new GuaGlobalExceptionhandler(CLASS_NAME,
						"AuthenticationManager instance creation failed");
			}

			GuaUtil.debug(TAG_INFO + "AuthenticationManagerRegistry",
					registry.toString());
			GuaUtil.debug(TAG_INFO + "AuthenticationManager",
					manager.toString());
			GuaUtil.debug(TAG_INFO + "Instances", KonyMain
					.getActivityContext().getApplication().toString());
			manager.getSecurityQuestions(new GetSecurityQuestionsDelegate() {

				@Override
				public void securityQuestionsFound(
						List<SecurityQuestion> securityQuestions) {
					try {
						GuaUtil.debug(TAG_INFO, securityQuestions.toString());
						// Both lists are cleared first, so a repeated fetch replaces the earlier
						// results instead of appending to them.
						data.clear();
						secQuestionsId.clear();
						for (SecurityQuestion question : securityQuestions) {
							GuaUtil.debug(TAG_INFO, question.getQuestion());
							GuaUtil.debug(TAG_INFO + "The id", question.getQuestionId()
									+ "");
							// Each text and its id are added together, so their positions stay
							// aligned.
							data.add(question.getQuestion());
							secQuestionsId.add(question.getQuestionId() + "");
						}
						GuaUtil.debug("TAG_INFO",
								"Inside the securityQuestionsFound");
						GuaUtil.debug(TAG_INFO + "The questions",
								data.toString());
						GuaUtil.debug(TAG_INFO + "The secQuestionsId",
								secQuestionsId.toString());

						// JS receives the count, then the texts and ids as List.toString strings,
						// so two questions give 2, "[Q1, Q2]" and "[7, 9]".
						createUserJSCallbackFunction.execute(new Object[] {
								data.size(), data.toString(),
								secQuestionsId.toString() });
					} catch (Exception e) {
						System.out.println("The securityQuestionsFound is" + e);
						GuaUtil.debug("Eror securityQuestionsFound ",e.getMessage());
					}
				}

				@Override
				public void callFailed(GUAError getSecurityQuestionError) {
					try {
						GuaUtil.debug("TAG_INFO", "callFailed");
						GuaUtil.debug("SecurityQuestion Call failed",
								"The failed reason"
										+ getSecurityQuestionError
												.getErrorCode().name());
						// JS is told only "SECURITY_QUESTIONS" and "Call Failed"; the specific
						// error code is only logged.
						createUserJSCallbackFunction.execute(new Object[] {
								"SECURITY_QUESTIONS", "Call Failed" });
					} catch (Exception e) {
						new GuaGlobalExceptionhandler("Login Call Failed",
								e.toString());
					}

				}

				@Override
				public void callSucceeded() {
					// This only logs, because the questions are delivered by
					// securityQuestionsFound.
					GuaUtil.debug("TAG_INFO", "callSucceeded");
				}
			});
		} catch (Exception e) {
			System.out.println("The Last is" + e);
			GuaUtil.debug("Eror", e.getMessage());
		}
		return data;

	}

	/*
	 * Public function to create a user
	 * 
	 * @param username
	 * 
	 * @param password
	 * 
	 * @param emailid
	 * 
	 * @param secQuestionId
	 * 
	 * @param secAnswer
	 */
	public static void createUser(String username, String password,
			String emailid, int secQuestionId, String secAnswer,
			Function callback) {
		try {
			FrameworkHook.getInstance().configureHook(
					KonyMain.getActivityContext().getApplication());
			// The callback is stored before the manager call, because the delegate methods below
			// read it from the static field.
			createUserJSCallbackFunction = callback;
			UserCredentials creds = new UserCredentials();
			creds.setEmailId(emailid);
			creds.setUserName(username);
			creds.setSecurityAnswer(secAnswer);
			creds.setSecurityQuestionId(secQuestionId);
			creds.setPassword(password);
			AuthenticationManager manager = AuthenticationManagerRegistry
					.sharedInstance().getAuthenticationManager(
							GuaConstant.PROVIDER_KEY);
			manager.createAccount(creds, new CreateAccountDelegate() {
				@Override
				public void validationErrorsPresent(ValidationResults results) {
					try {
						// Builds "E" plus one three-digit code for each failed check, in a fixed
						// order. An invalid password and a taken username give "E502504"; with no
						// failed check the value is just "E".
						StringBuilder builder = new StringBuilder("E");
						if (results.isUsernameInvalid())
							builder.append("501");
						if (results.isPasswordInvalid())
							builder.append("502");
						if (results.isEmailInvalid())
							builder.append("503");
						if (results.isUsernameAlreadyTaken())
							builder.append("504");
						if (results.isSecurityAnswerInvalid())
							builder.append("505");
						createUserJSCallbackFunction.execute(new Object[] {
								"ERROR", builder.toString() });
					} catch (Exception e) {
						new GuaGlobalExceptionhandler(CLASS_NAME, e);
					}
				}

				@Override
				public void callFailed(GUAError err) {
					try {
						GuaUtil.debug("The accountCreated failed", err
								.getErrorCode().name());
						// JS gets only "CALL_FAILED"; the specific error code goes to the debug
						// log.
						createUserJSCallbackFunction.execute(new Object[] {
								"CALL_FAILED", "account failed" });
					} catch (Exception e) {
						new GuaGlobalExceptionhandler(CLASS_NAME, e);
					}
				}

				@Override
				public void callSucceeded() {
					try {
						GuaUtil.debug(CLASS_NAME,
								"The account is created  for GuaCreateUserFFIAdapter ");
						// Every outcome sends JS two values, a status and then a detail, and
						// success repeats "ACCOUNT_CREATED" in both.
						createUserJSCallbackFunction.execute(new Object[] {
								"ACCOUNT_CREATED", "ACCOUNT_CREATED" });
						GuaUtil.debug(CLASS_NAME, "The account is created ");
					} catch (Exception e) {
						new GuaGlobalExceptionhandler(CLASS_NAME, e);
					}
				}
			});
		} catch (Exception ex) {
			// Setup failures, such as a null manager from the lookup, go to the global handler,
			// and the callback is not invoked.
			new GuaGlobalExceptionhandler(CLASS_NAME, ex);
		}
	}
}
