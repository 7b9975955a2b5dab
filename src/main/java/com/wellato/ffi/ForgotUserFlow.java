/*
 * Connects script-side Function callbacks to an authentication manager's asynchronous
 * account-recovery requests: forgot username, a three-step password reset (question, emailed
 * token, new password) and a security-answer reset. Each public method stores its callback in the
 * shared static field, gets a manager from getInstance, then starts one request whose delegate
 * turns the outcome into a two-element Object array passed to that callback. Exceptions thrown by
 * a callback are passed to GuaGlobalExceptionhandler and go no further. The static field must be
 * set before getInstance runs, because getInstance reports setup failure through it.
 */
package com.wellato.ffi;

import com.fentafen.gua.AuthenticationManager;
import com.fentafen.gua.AuthenticationManagerRegistry;
import com.fentafen.gua.authentication.GetSecurityQuestionDelegate;
import com.fentafen.gua.commands.CommandDelegate;
import com.fentafen.gua.constants.GuaConstant;
import com.fentafen.gua.errors.GUAError;
import com.fentafen.gua.exception.GuaGlobalExceptionhandler;
import com.fentafen.gua.forgot.SendForgotSecurityAnswerEmailDelegate;
import com.fentafen.gua.networking.NetworkClientFactory;
import com.fentafen.gua.providers.MyAccountProdProvider;
import com.fentafen.gua.providers.ServiceProvider;
import com.fentafen.gua.util.FrameworkHook;
import com.fentafen.gua.util.GuaUtil;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

public class ForgotUserFlow {
	
	private static String CLASS_NAME = ForgotUserFlow.class.getSimpleName();
	/**
	 * Holds the callback of the latest call to any public method; only getInstance reads it. All
	 * methods share this one field, so the newest call replaces it.
	 */
	private static Function callbackfunction = null;
	
	
	/**
	 * The callback gets {label, status}: "EmailSent"/"400" on success, "callFailed"/"500" or
	 * "EmailNotFound"/"503" on the two handled errors.
	 */
	public static void forgotusername(String email,Function forgotusernamecallback)
	{
		
		// Must come before getInstance so a failed manager lookup is reported to this caller.
		callbackfunction = forgotusernamecallback;
		AuthenticationManager authenticationManager = getInstance();
		GuaUtil.debug(CLASS_NAME, "AuthenticationManager"+authenticationManager);
		GuaUtil.debug(CLASS_NAME, "AuthenticationManager.BANK_APP_URL isbank");
		authenticationManager.sendForgotUsernameEmail(email,AuthenticationManager.BANK_APP_URL,new CommandDelegate() {
				
			@Override
			public void callSucceeded() {
				GuaUtil.debug(CLASS_NAME, " sendForgotUsernameEmail callSucceeded ");
				GuaUtil.debug(CLASS_NAME, " sendForgotUsernameEmail emailSent ");
				try {
					// Building a GuaGlobalExceptionhandler with the class name and exception is
					// how errors are reported here; the instance is not kept.
					forgotusernamecallback.execute(new Object[] { "EmailSent", "400" });
				} catch (Exception ex) {
					new GuaGlobalExceptionhandler(CLASS_NAME, ex);
				}
			}
			
			@Override
			public void callFailed(GUAError sendForgotUsernameEmailError) {
				// Read before the try, so the name logged on the next lines is the one the switch
				// tests.
				GUAError.ErrorCode errorcode = sendForgotUsernameEmailError.getErrorCode();
				GuaUtil.debug(CLASS_NAME, " sendForgotUsernameEmail callFailed ");
				GuaUtil.debug(CLASS_NAME, " for error condition "+errorcode.name());
				try {
					switch (errorcode) {
					case NetworkFailure:
						forgotusernamecallback.execute(new Object[] { "callFailed", "500" });
						break;
					case EmailNotFound:
						forgotusernamecallback.execute(new Object[] { "EmailNotFound", "503" });
						break;
					// Error codes other than the two above pass the enum name as the second element.
					default:
						forgotusernamecallback.execute(new Object[] { "Generic_Error", errorcode.name() });
						break;
					}
				} catch (Exception ex) {
					new GuaGlobalExceptionhandler(CLASS_NAME, ex);
				}
			}
		});
		
	}
	
	/**
	 * A successful lookup calls back through securityQuestionObtained, not callSucceeded, which
	 * only logs.
	 */
	public static void forgotpasswordStep1(String username,Function step1callback)
	{
		callbackfunction = step1callback;
		AuthenticationManager authenticationManager = getInstance();
		authenticationManager.getSecurityQuestion(username,new GetSecurityQuestionDelegate() {
			
			@Override
			public void callSucceeded() {
				GuaUtil.debug(CLASS_NAME, " forgotpasswordStep1 callSucceeded ");
			}
			
			@Override
			public void callFailed(GUAError getSecurityQuestionError) {
				GuaUtil.debug(CLASS_NAME, " forgotpasswordStep1 callFailed ");
				GUAError.ErrorCode errorCode = getSecurityQuestionError.getErrorCode();
				try {
					switch (errorCode) {
					// NetworkFailure and InternalLibraryFailure give the caller the same
					// "callFailed"/"500" pair.
					case NetworkFailure:
						step1callback.execute(new Object[] { "callFailed", "500" });
						break;
					case InternalLibraryFailure:
						step1callback.execute(new Object[] { "callFailed", "500" });
						break;
					case AccountNotFound:
						step1callback.execute(new Object[] { "userNotFound", "501" });
						break;
					case InvalidDataError:
						// Uses the same first element as success, so the caller must tell them
						// apart by the second: "505" here, the question text on success.
						step1callback.execute(new Object[] { "securityQuestion", "505" });
						break;
					// Any other error code sends nothing, so the callback is not invoked at all
					// for it.
					default:
						break;
					}
				} catch (Exception ex) {
					new GuaGlobalExceptionhandler(CLASS_NAME, ex);
				}
			}
			
			@Override
			public void securityQuestionObtained(String securityQuestion) {
				GuaUtil.debug(CLASS_NAME, " forgotpasswordStep1 securityQuestionObtained ");
				try {
					step1callback.execute(new Object[] { "securityQuestion", securityQuestion });
				} catch (Exception ex) {
					new GuaGlobalExceptionhandler(CLASS_NAME, ex);
				}
			}
		});
	}
	/**
	 * Success reports "EmailSent" and "400", as forgotusername does; the token comes by mail.
	 */
	public static void forgotpasswordStep2(String username, String securityAnswer, Function step2callback) {
		callbackfunction = step2callback;
		AuthenticationManager authenticationManager = getInstance();
		// The answer from step 1's question goes with the username; BANK_APP_URL is passed the
		// same way as in forgotusername and step 3.
		authenticationManager.sendForgotPasswordEmail(username, securityAnswer, AuthenticationManager.BANK_APP_URL, new CommandDelegate() {

			@Override
			public void callSucceeded() {
				GuaUtil.debug(CLASS_NAME, " forgotpasswordStep2 callSucceeded ");
				try {
					step2callback.execute(new Object[] { "EmailSent", "400" });
				} catch (Exception ex) {
					new GuaGlobalExceptionhandler(CLASS_NAME, ex);
				}
			}

			@Override
			public void callFailed(GUAError sendForgotPasswordEmailError) {
				GuaUtil.debug(CLASS_NAME, " forgotpasswordStep2 callFailed ");
				try {
					GUAError.ErrorCode errorCode = sendForgotPasswordEmailError.getErrorCode();
					switch (errorCode) {
					case NetworkFailure:
						step2callback.execute(new Object[] { "callFailed", "500" });
						break;
					case InternalLibraryFailure:
						step2callback.execute(new Object[] { "callFailed", "500" });
						break;
					case AccountNotFound:
						step2callback.execute(new Object[] { "userNotFound", "501" });
						break;
					case InvalidDataError:
						step2callback.execute(new Object[] { "invalidDataSent", "503" });
						break;
					case TemporaryAccountLock:
						step2callback.execute(new Object[] { "accountLocked", "505" });
						break;
					case SecurityAnswerIncorrect:
						step2callback.execute(new Object[] { "securityAnswerIncorrect", "502" });
						break;
					default:
						step2callback.execute(new Object[] { "Generic_Error", errorCode.name() });
						// Logged after the callback, so if the callback throws, this error line is
						// skipped and the handler in the catch runs instead.
						GuaUtil.error(CLASS_NAME, "Response Exception in sendForgotPasswordEmailError  " + errorCode.name());
						break;
					}
				} catch (Exception ex) {
					new GuaGlobalExceptionhandler(CLASS_NAME, ex);
				}
			}
		});
	}
	
	/**
	 * The token from step 2's email and the new password are sent in one changePassword call;
	 * success gives "passwordChanged"/"400".
	 */
	public static void forgotpasswordStep3(String username,String token,String newPassword,Function step3callback)
	{
		callbackfunction = step3callback;
		AuthenticationManager authenticationManager = getInstance();
		GuaUtil.debug(CLASS_NAME, "forgotpasswordStep3  isbank");
		authenticationManager.changePassword(username, token, newPassword, AuthenticationManager.BANK_APP_URL, new CommandDelegate() {
			
			public void callSucceeded() {
				GuaUtil.debug(CLASS_NAME, " forgotpasswordStep3 passwordChanged ");
				try {
					step3callback.execute(new Object[] { "passwordChanged", "400" });
				} catch (Exception ex) {
					new GuaGlobalExceptionhandler(CLASS_NAME, ex);
				}
			}

			public void callFailed(GUAError changePasswordError) {
				GUAError.ErrorCode errorCode = changePasswordError .getErrorCode();
				GuaUtil.debug(CLASS_NAME, " forgotpasswordStep3 callFailed ");
				GuaUtil.debug(CLASS_NAME, " forgotpasswordStep3 paramErrorEnum "+errorCode.name());
				
				try {
					switch (errorCode) {
					// Status numbers are chosen per method: NetworkFailure is "503" here but "500"
					// in step 2, and AccountNotFound is "500" here but "501" there.
					case NetworkFailure:
						step3callback.execute(new Object[] { "callFailed", "503" });
						break;
					case InternalLibraryFailure:
						step3callback.execute(new Object[] { "callFailed", "503" });
						break;
					case AccountNotFound:
						step3callback.execute(new Object[] { "userNotFound", "500" });
						break;
					case InvalidDataError:
						step3callback.execute(new Object[] { "invalidDataSent", "505" });
						break;
					case NewPasswordIsSameAsOldPassword:
						step3callback.execute(new Object[] { "oldPasswordMatchesNewPassword", "502" });
						break;
					case SecurityAnswerIncorrect:
						step3callback.execute(new Object[] { "securityAnswerIncorrect", "501" });
						break;
					case TokenRejected:
						step3callback.execute(new Object[] { "tokenRejected", "504" });
						break;
					// Error codes not listed above produce no callback.
					default:
						break;
					}
				} catch (Exception ex) {
					new GuaGlobalExceptionhandler(CLASS_NAME, ex);
				}
				}
		});
	}
	/**
	 * Success arrives through emailSent, which sends three separate {key, value} pairs;
	 * callSucceeded only logs.
	 */
	public static void resetSecurityAnwserStep1(String username,String password,final Function securityQuestioncallback1){
		callbackfunction = securityQuestioncallback1;
		AuthenticationManager authenticationManager = getInstance();
		authenticationManager.sendForgotSecurityAnswerEmail(username, password, new SendForgotSecurityAnswerEmailDelegate() {

			@Override
			public void callSucceeded() {
				GuaUtil.debug(CLASS_NAME, " resetSecurityAnwserStep1 callSucceeded ");
			}

			@Override
			public void callFailed(GUAError error) {
				GuaUtil.debug(CLASS_NAME, " resetSecurityAnwserStep1 callFailed " + error.getErrorCode());
				try {
					// Every error sends "callFailed"/"505" here first; the codes listed below then
					// send the same pair a second time, and any other code sends it only once.
					securityQuestioncallback1.execute(new Object[] { "callFailed", "505" });
					switch (error.getErrorCode()) {
					case NetworkFailure:
						securityQuestioncallback1.execute(new Object[] { "callFailed", "505" });
						break;
					case InternalLibraryFailure:
						securityQuestioncallback1.execute(new Object[] { "callFailed", "505" });
						break;
					case AuthenticationFailure:
						securityQuestioncallback1.execute(new Object[] { "callFailed", "505" });
						break;
					case UnknownServerError:
						securityQuestioncallback1.execute(new Object[] { "callFailed", "505" });
						break;
					case AccountNotFound:
						securityQuestioncallback1.execute(new Object[] { "callFailed", "505" });
						break;
					case InvalidDataError:
						securityQuestioncallback1.execute(new Object[] { "callFailed", "505" });
						break;
					default:
						break;
					}
				} catch (Exception ex) {
					new GuaGlobalExceptionhandler(CLASS_NAME, ex);
				}
			}

			@Override
			public void emailSent(String sessionid) {
				GuaUtil.debug(CLASS_NAME, " resetSecurityAnwserStep1 emailSent ");
				try {
					// Three separate execute calls: the session id, then the username and password
					// this method was given, each as its own {key, value} pair in that order.
					securityQuestioncallback1.execute(new Object[] { "SESSION_ID", sessionid });
					securityQuestioncallback1.execute(new Object[] { "USER_NAME", username });
					securityQuestioncallback1.execute(new Object[] { "USER_PASSWORD", password });
				} catch (Exception ex) {
					new GuaGlobalExceptionhandler(CLASS_NAME, ex);
				}
			}
		});


	}
	/**
	 * Expects the session id from step 1's emailSent and the token delivered by that email;
	 * success gives "securityAnswerReset"/"400".
	 */
	public static void resetSecurityAnwserStep3 ( String username  , String password  , String securityToken , String questionId ,  String answer , String sessionid ,  final Function SecurityAnwserStep3callback ){
		callbackfunction = SecurityAnwserStep3callback;
		AuthenticationManager authenticationManager = getInstance();
		// sessionid is passed fourth, before questionId and answer, which is not this method's own
		// parameter order.
		authenticationManager.changeSecurityAnswer(username, password, securityToken, sessionid,questionId, answer, new CommandDelegate() {
			public void callSucceeded() {
				try {
					SecurityAnwserStep3callback.execute(new Object[] { "securityAnswerReset", "400" });
				} catch (Exception ex) {
					new GuaGlobalExceptionhandler(CLASS_NAME, ex);
				}
			}

			public void callFailed(GUAError sendForgotSecurityAnswerEmailError) {
				GUAError.ErrorCode errorCode = sendForgotSecurityAnswerEmailError
						.getErrorCode();
				GuaUtil.debug(CLASS_NAME,
						" resetSecurityAnwserStep3 callFailed ");
				GuaUtil.debug(CLASS_NAME,
						" resetSecurityAnwserStep3 is failed due to "
								+ errorCode.name());
				try {
					switch (errorCode) {
					// The status numbers differ from the other flows: NetworkFailure is "501"
					// here, not "500".
					case NetworkFailure:
						SecurityAnwserStep3callback.execute(new Object[] {
								"callFailed", "501" });
						break;
					case AccountNotFound:
						SecurityAnwserStep3callback.execute(new Object[] {
								"userNotFound", "502" });
						break;
					case TokenRejected:
						SecurityAnwserStep3callback.execute(new Object[] {
								"tokenRejected", "505" });
						break;
					// Codes other than the three above pass the enum name as the second element.
					default:
						SecurityAnwserStep3callback.execute(new Object[] {
								"Generic_Error", errorCode.name() });
						break;
					}
				} catch (Exception ex) {
					new GuaGlobalExceptionhandler(CLASS_NAME, ex);
				}
			}
		});

	}

	/**
	 * Sets up the framework and registry, then returns the manager registered under PROVIDER_KEY.
	 * It runs again, in full, on every public call.
	 */
	private static AuthenticationManager getInstance()
	{
			// Configures the framework hook with the application of the host activity before any
			// network or registry work.
			FrameworkHook.getInstance().configureHook(KonyMain.getActivityContext().getApplication());
			
			// Invalid certificates are refused; this is set again on every call, before the
			// provider is registered.
			NetworkClientFactory.setAcceptInvalidCerts(false);
			ServiceProvider myAccountProvider = new MyAccountProdProvider();
			AuthenticationManagerRegistry authenticationManagerRegistry =AuthenticationManagerRegistry.sharedInstance();
			// Registers a new MyAccountProdProvider under PROVIDER_KEY each time, then reads the
			// manager back by the same key.
			authenticationManagerRegistry.registerAuthenticationManager(GuaConstant.PROVIDER_KEY, myAccountProvider);
			GuaUtil.debug(CLASS_NAME, "AuthenticationManagerRegistry"+authenticationManagerRegistry);
			AuthenticationManager authenticationManager = authenticationManagerRegistry.getAuthenticationManager(GuaConstant.PROVIDER_KEY);
			
			// When the lookup gives nothing usable, the error is reported to the global handler
			// and to the stored callback.
			if (GuaUtil.isNullOrEmpty(authenticationManager)) {
				new GuaGlobalExceptionhandler(CLASS_NAME, "Exception While Creating AuthenticationManagerRegistry instance ");
				try{
					// Here the code comes first and the message second, the reverse of the {label,
					// status} order the delegates send; any exception from the callback is
					// ignored.
					callbackfunction.execute(new Object[] {"9001", "Network Error"});
				}catch(Exception e){
					// do nothing
				}
			}

		// Returns whatever the registry gave, even after the failure was reported above.
		return authenticationManager;
	}
	
}
