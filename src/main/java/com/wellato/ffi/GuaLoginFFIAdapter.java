/*
 * Bridges a script-side callback layer to the GUA authentication library for login,
 * security-question challenges, a follow-up My Account login call and logout. doLogin stores the
 * caller's callback and credentials, rebuilds the authentication manager through getInstance and
 * asks for a Shibboleth session. The library answers through one of two delegates, which forward a
 * session, a question or a mapped error to the script callbacks as a two-element array of a status
 * string and a payload. When a session arrives, the matching inner class posts to the My Account
 * login URL with the session cookies and forwards the response body. All state lives in static
 * fields, so doLogin must run before either security-answer method, and each new call overwrites
 * the callbacks and credentials of the previous one.
 */
package com.wellato.ffi;

import com.fentafen.gua.AuthenticationManager;
import com.fentafen.gua.AuthenticationManagerRegistry;
import com.fentafen.gua.authentication.ObtainShibbolethSessionDelegate;
import com.fentafen.gua.authentication.saml.ShibbolethSession;
import com.fentafen.gua.cardproofing.data.MyAccountLoginResult;
import com.fentafen.gua.commands.CommandDelegate;
import com.fentafen.gua.constants.GuaConstant;
import com.fentafen.gua.errors.GUAError;
import com.fentafen.gua.exception.GuaGlobalExceptionhandler;
import com.fentafen.gua.networking.NetworkClientFactory;
import com.fentafen.gua.providers.MyAccountProdProvider;
import com.fentafen.gua.providers.ServiceProvider;
import com.fentafen.gua.util.FrameworkHook;
import com.fentafen.gua.util.GuaUtil;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class GuaLoginFFIAdapter {

	// Tag and Info tags are used for logging.
	private static String CLASS_NAME = GuaLoginFFIAdapter.class.getSimpleName();
	private static String INFO_TAG = CLASS_NAME + "-INFO";
	private static String ERROR_TAG = CLASS_NAME + "-ERROR";
	// Authentication Manager Instance Creation
	private static AuthenticationManagerRegistry registry = AuthenticationManagerRegistry.sharedInstance();
	/**
	 * Resolved once when the class loads; doLogin and Logoff replace it through getInstance, while
	 * the two security-answer methods use whatever value it holds at that moment.
	 */
	private static AuthenticationManager manager = registry.getAuthenticationManager(GuaConstant.PROVIDER_KEY);
	
	/**
	 * Receives the My Account result after a security answer; set by validateSecurityAnswer or
	 * respondToSecurityChallenge and read only by DoLoginAfterSecurityQuestion.
	 */
	private static Function respondToSecurityQuestionCallback;
	/**
	 * Receives every login event, error and session; set by doLogin and overwritten by Logoff, so
	 * login events arriving after a logoff go to the logoff callback.
	 */
	private static Function guaLoginResponseCallback;
	/**
	 * Credentials kept from the last doLogin call so that a security answer can be sent without
	 * the caller passing them again.
	 */
	private static String username = null;
	private static String password = null;
	/**
	 * Request token from the latest securityAnswerRequired call of either delegate; both
	 * security-answer methods send it back to the library.
	 */
	private static String authRequest = null;

	/**
	 * Callback delegate for the initial GUA login.
	 */

	private static ObtainShibbolethSessionDelegate guaCallDelegate = new ObtainShibbolethSessionDelegate() {

		@Override
		public void userAuthenticated(ShibbolethSession shibbolethSession) {
			GuaUtil.debug(INFO_TAG, "in userAuthenticated");
			
			try {
				
				GuaUtil.debug(INFO_TAG, "Native -----------> shibolleth session obtained");
				// The session reaches the callback before the My Account call starts, so the
				// script side has it even when that call fails.
				guaLoginResponseCallback.execute(new Object[] {"SHIBBOLETH_SESSION" , shibbolethSession});
				// Runs the My Account login synchronously on the thread that delivered this
				// callback; doInBackground is an ordinary method here, not a background task.
				new DoLogin().doInBackground(shibbolethSession);
				GuaUtil.debug(INFO_TAG, "Native -----------> shibolleth session passed to Kony");
			} catch (Exception e) {
				e.printStackTrace();
				new GuaGlobalExceptionhandler(ERROR_TAG, e.toString());
				
			}
		}

		@Override
		public void securityAnswerRequired(String question, String authRequest) {
			// Stored before the callback runs, so an answer submitted in response to the question
			// already finds the token set.
			GuaLoginFFIAdapter.authRequest = authRequest;
			GuaUtil.debug(INFO_TAG, "in securityAnswerRequired or not API");
			
			try {
				GuaUtil.debug(INFO_TAG, "Native -----------> Security Answer Required");
				guaLoginResponseCallback.execute(new Object[] { "SECURITY_QUES" , question });	
				GuaUtil.debug(INFO_TAG, "Native -----------> Security Question passed to Kony");
				
			} catch (Exception e) {
				e.printStackTrace();
				new GuaGlobalExceptionhandler(ERROR_TAG, e.toString());
			}		
		}

		@Override
		public void callFailed(GUAError error) {
			
			GuaUtil.debug(INFO_TAG, "in callFailed");

			try {
				GUAError.ErrorCode errorCode = error.getErrorCode();
				GuaUtil.debug(INFO_TAG, "ErrorCode is" +errorCode);
				// Network and internal library failures both become CALL_FAILED; any code not
				// listed passes the library's own message through GENERIC_ERROR.
				switch (errorCode) {
				case NetworkFailure:
				case InternalLibraryFailure:
					guaLoginResponseCallback.execute(new Object[] { "CALL_FAILED" , "Network Error" });			
					break;
				case AuthenticationFailure:
					guaLoginResponseCallback.execute(new Object[] { "AUTHENTICATION_FAILED" , "Authentication against GUA failed (check your username/password)"});		
					break;
				case TemporaryAccountLock:
					guaLoginResponseCallback.execute(new Object[] { "ACCOUNT_LOCKED" , "Your GUA account has been locked for 20 minutes"});		
					break;
				default:
					guaLoginResponseCallback.execute(new Object[] { "GENERIC_ERROR" , error.getMessage()});		
					break;
				}
				GuaUtil.debug(CLASS_NAME, "The callfailed is due to" + errorCode.name());
				GuaUtil.debug(INFO_TAG, "Native -----------> callFailed");
				GuaUtil.debug(INFO_TAG, "Native -----------> callFailed response passed to Kony");
				
			} catch (Exception e) {
				e.printStackTrace();
				new GuaGlobalExceptionhandler(ERROR_TAG, e.toString());
			}

		}

		@Override
		public void callSucceeded() {
			// Only logs; the login outcome reaches the script side through userAuthenticated,
			// securityAnswerRequired or callFailed.
			GuaUtil.debug(INFO_TAG, "The call for security challenges");
			GuaUtil.debug(INFO_TAG, "in callSucceeded");
		}

	};
	
	/**
	 * Delegate for the round that answers a security question. When it succeeds, the session goes
	 * to the callback given to doLogin and the My Account result to
	 * respondToSecurityQuestionCallback.
	 */
	private static ObtainShibbolethSessionDelegate guaCallDelegateSecurityQuestions = new ObtainShibbolethSessionDelegate() {

		
		@Override
		public void userAuthenticated(ShibbolethSession shibbolethSession) {
			GuaUtil.debug(INFO_TAG, "in userAuthenticated");

			try {
				GuaUtil.debug(INFO_TAG, "Native -----------> shibolleth session obtained");
				guaLoginResponseCallback.execute(new Object[] {"SHIBBOLETH_SESSION" , shibbolethSession});
				// Unlike the first delegate, the My Account result here goes to
				// respondToSecurityQuestionCallback, while the session still goes to the doLogin
				// callback.
				new DoLoginAfterSecurityQuestion().doInBackground(shibbolethSession);
				GuaUtil.debug(INFO_TAG, "Native -----------> shibolleth session passed to Kony");
			} catch (Exception e) {
				e.printStackTrace();
				new GuaGlobalExceptionhandler(ERROR_TAG, e.toString());
				
			}

		}

		@Override
		public void securityAnswerRequired(String question, String authRequest) {
			GuaLoginFFIAdapter.authRequest = authRequest;
			GuaUtil.debug(INFO_TAG, "in securityAnswerRequired or not API");
			GuaUtil.debug(INFO_TAG, "The question is " +question);
			GuaUtil.debug(INFO_TAG, "The authRequest is " +authRequest);
			
			try {
				GuaUtil.debug(INFO_TAG, "Native -----------> Security Answer Required");
				// A question arriving in this delegate means another challenge followed the
				// submitted answer, so it is reported as SECURITY_QUESTION_FAILED with the new
				// question; authRequest was refreshed above for the next attempt.
				guaLoginResponseCallback.execute(new Object[] {"SECURITY_QUESTION_FAILED", question});	
				GuaUtil.debug(INFO_TAG, "Native -----------> Security Question passed to Kony by New API");
			} catch (Exception e) {
				e.printStackTrace();
				new GuaGlobalExceptionhandler(ERROR_TAG, e.toString());
			}		
		}

		@Override
		public void callFailed(GUAError error) {
			GuaUtil.debug(INFO_TAG, "in callFailed guaCallDelegateSecurityQuestions ");

			try {
				GUAError.ErrorCode errorCode = error.getErrorCode();
				GuaUtil.debug(INFO_TAG, "ErrorCode is" +errorCode);
				// Same mapping as the first delegate, and it still reports to
				// guaLoginResponseCallback rather than to the security-question callback.
				switch (errorCode) {
				case NetworkFailure:
				case InternalLibraryFailure:
					guaLoginResponseCallback.execute(new Object[] { "CALL_FAILED" , "Network Error" });			
					break;
				case AuthenticationFailure:
					guaLoginResponseCallback.execute(new Object[] { "AUTHENTICATION_FAILED" , "Authentication against GUA failed (check your username/password)" });		
					break;
				case TemporaryAccountLock:
					guaLoginResponseCallback.execute(new Object[] { "ACCOUNT_LOCKED" , "Your GUA account has been locked for 20 minutes" });					
					break;
				default:
					guaLoginResponseCallback.execute(new Object[] { "GENERIC_ERROR" , error.getMessage() });			
					break;
				}
				GuaUtil.debug(CLASS_NAME, "The callfailed is due to" + errorCode.name());
				GuaUtil.debug(INFO_TAG, "Native -----------> callFailed");
				GuaUtil.debug(INFO_TAG, "Native -----------> callFailed response passed to Kony");
				
			} catch (Exception e) {
				e.printStackTrace();
				new GuaGlobalExceptionhandler(ERROR_TAG, e.toString());
			}
		}

		@Override
		public void callSucceeded() {
			GuaUtil.debug(INFO_TAG, "The call validateSecurityAnswer success ");
			GuaUtil.debug(INFO_TAG, "in callSucceeded guaCallDelegateSecurityQuestions ");			
		}

	};

	/**
	 * Authenticates against the GUA library.
	 */

	public static void doLogin(Function guaLoginResponseCallbackFunction, String username, String password) {
		
		try {
			// Call back function which will be called from Android Native to
			// Kony.
			GuaUtil.debug(INFO_TAG, "inside the doLogin for new API");
			// The callback must be stored before getInstance runs, because getInstance reports a
			// missing manager through it.
			GuaLoginFFIAdapter.guaLoginResponseCallback = guaLoginResponseCallbackFunction;
			GuaLoginFFIAdapter.username = username;
			GuaLoginFFIAdapter.password = password;
			// Doing authentication against the GUA service
			manager = getInstance();
			GuaUtil.debug(INFO_TAG, "After manager : "+manager.toString());
			// The outcome comes back only through guaCallDelegate; this method returns nothing,
			// and exceptions go to the handler below.
			manager.obtainShibbolethSession(username, password, guaCallDelegate);
			
		} catch (Exception ex) {
			new GuaGlobalExceptionhandler(ERROR_TAG, ex.toString());
		}

	}
	
	/**
	 * Authenticates against the GUA with the answer to a security question.
	 */
	public static void validateSecurityAnswer( String answerToSecurityQuestion , Function respondToSecurityQuestionCallback){
		GuaUtil.debug(INFO_TAG, "inside the validateSecurityAnswer ");
		// Kept for DoLoginAfterSecurityQuestion, which runs only if the library then authenticates
		// the user.
		GuaLoginFFIAdapter.respondToSecurityQuestionCallback = respondToSecurityQuestionCallback;
		
		GuaUtil.debug(INFO_TAG , "Native --------------------> validateSecurityAnswer");
		GuaUtil.debug(INFO_TAG , "Native --------------------> Calling GUA respondToSecurityChallenge");
		
		// Reuses the credentials and authRequest stored by doLogin and the last challenge, and the
		// manager as last set, so it only makes sense after a question was asked; exceptions are
		// not caught here.
		manager.respondToSecurityChallenge(username, password, answerToSecurityQuestion,authRequest,guaCallDelegateSecurityQuestions);
	}	

	/**
	 * Only logs the session when the object is a ShibbolethSession; anything else, including null,
	 * is ignored.
	 */
	public static void checkShibolethSession(Object mySession) {
		
		if(mySession instanceof ShibbolethSession) {
			ShibbolethSession shibbolethSession = (ShibbolethSession)mySession;
			GuaUtil.debug(INFO_TAG,"Native --------------------> retreived shibbolethSession With New API : " + shibbolethSession.toString());
		}
	}
	
	/**
	 * Sends the answer to the security question asked by GUA.
	 */
	public static void respondToSecurityChallenge( String answerToSecurityQuestion , Function respondToSecurityQuestionCallback) {
		GuaUtil.debug(INFO_TAG, "inside the respondToSecurityChallenge ");
		// Does the same as validateSecurityAnswer: same stored values, same delegate, same
		// callback field.
		GuaLoginFFIAdapter.respondToSecurityQuestionCallback = respondToSecurityQuestionCallback;
		
		GuaUtil.debug(INFO_TAG , "Native --------------------> answerToSecurityQuestion received");
		GuaUtil.debug(INFO_TAG , "Native --------------------> Calling GUA respondToSecurityChallenge");

		manager.respondToSecurityChallenge(username, password, answerToSecurityQuestion,authRequest,guaCallDelegateSecurityQuestions);
		
	}
	
		
	/**
	 * Calls the login for My account.
	 */

	static class DoLogin {
		/**
		 * Returns null on every path; the body goes to guaLoginResponseCallback instead. An empty
		 * argument list fails at params[0] before the try block, so no failure callback is sent
		 * then.
		 */
		protected MyAccountLoginResult doInBackground(ShibbolethSession... params) {
			
			ShibbolethSession shibbolethSession = params[0];
			List<Cookie> cookies = shibbolethSession.getOtherCookies();
			List<String> jsonDataMyAccLogin = new ArrayList<String>();

			// The session's other cookies plus the session cookie itself are the only cookies
			// sent; the POST carries no body.
			CookieStore cookieStore = new BasicCookieStore();


			for (Cookie aCookie : cookies) {
				cookieStore.addCookie(aCookie);
				GuaUtil.debug(GuaLoginFFIAdapter.class.getName(), "Set Cookie:" + aCookie.getName());
			}

			cookieStore.addCookie(shibbolethSession);
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
			// The gua.myaccount.login.url system property overrides the URL; otherwise the
			// built-in default is used.
			String loginUrl = System.getProperty("gua.myaccount.login.url", "https://login.service.example/rest/customer/login");
			GuaUtil.debug(GuaLoginFFIAdapter.class.getName(), "loginUrl : " + loginUrl);
			HttpPost httpPost = new HttpPost(loginUrl);
			GuaUtil.debug(GuaLoginFFIAdapter.class.getName(), "Set Header shibbolethSession Cookie: " + shibbolethSession.getName());
			HttpResponse response = null;
			try {
				GuaUtil.debug(GuaLoginFFIAdapter.class.getName(), "Going to hit the service: ");
				response = httpClient.execute(httpPost, localContext);
				GuaUtil.debug(GuaLoginFFIAdapter.class.getName(), "Service hit completed. reading the response");

				HttpEntity entity = response.getEntity();
				// A response without an entity produces only a log line; no callback reaches the
				// script side in that case.
				if (entity != null) {
					InputStream instream = entity.getContent();
					String result = convertStreamToString(instream);
					instream.close();

					GuaUtil.debug(GuaLoginFFIAdapter.class.getName(), "response : " + result);
					jsonDataMyAccLogin.add(result);
					GuaUtil.debug(GuaLoginFFIAdapter.class.getName(), "List : " + jsonDataMyAccLogin.toString());
				
					// The payload is the raw body with each line ending in a newline;
					// jsonDataMyAccLogin is only logged.
					guaLoginResponseCallback.execute(new Object[] { "MYACCOUNT_LOGINDETAILS" , result });
				
				} else {
					GuaUtil.debug(GuaLoginFFIAdapter.class.getName(), "My Account Service Fails ");
				}

				return null;
			} catch (Exception ex) {

				new GuaGlobalExceptionhandler(GuaLoginFFIAdapter.class.getName(),
						"Service Error. Exception occurred : " + ex.getMessage());
				ex.printStackTrace();
				return null;
			} finally {
				// response stays null only when execute threw, so MYACCOUNT_LOGIN_FAILED follows
				// the handler call only for failures before a response arrived; an error while
				// reading the body reaches the handler without this callback.
				if (response == null) {
					GuaUtil.debug(GuaLoginFFIAdapter.class.getName(), " My Account Service Failed ");
					
					try{
						guaLoginResponseCallback.execute(new Object[] { "MYACCOUNT_LOGIN_FAILED" , "500" });
					}catch(Exception ex){
						new GuaGlobalExceptionhandler(GuaLoginFFIAdapter.class.getName(),
								"Service Error. Exception occurred : " + ex.getMessage());
					}
				}
			}
		}

		/**
		 * Reads line by line with the platform default charset and appends a newline after each
		 * line, so a body of a line a and a line b with no final newline comes back as a, newline,
		 * b, newline. On an IOException it returns what was read so far, and it closes the stream
		 * itself.
		 */
		private static String convertStreamToString(InputStream is) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();

			String line = null;
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return sb.toString();
		}

	}
	
	/**
	 * Calls the login for My account after the security question was answered.
	 */
	static class DoLoginAfterSecurityQuestion {
		/**
		 * Same request and reading steps as DoLogin; only the target differs, with both the result
		 * and the failure notice going to respondToSecurityQuestionCallback.
		 */
		protected MyAccountLoginResult doInBackground(ShibbolethSession... params) {
			ShibbolethSession shibbolethSession = params[0];
			List<Cookie> cookies = shibbolethSession.getOtherCookies();
			List<String> jsonDataMyAccLogin = new ArrayList<String>();

			CookieStore cookieStore = new BasicCookieStore();


			for (Cookie aCookie : cookies) {
				cookieStore.addCookie(aCookie);
				GuaUtil.debug(GuaLoginFFIAdapter.class.getName(), "Set Cookie:" + aCookie.getName());
			}

			cookieStore.addCookie(shibbolethSession);
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
			String loginUrl = System.getProperty("gua.myaccount.login.url", "https://login.service.example/rest/customer/login");
			GuaUtil.debug(GuaLoginFFIAdapter.class.getName(), "loginUrl : " + loginUrl);
			HttpPost httpPost = new HttpPost(loginUrl);
			GuaUtil.debug(GuaLoginFFIAdapter.class.getName(), "Set Header shibbolethSession Cookie: " + shibbolethSession.getName());
			HttpResponse response = null;
			try {
				GuaUtil.debug(GuaLoginFFIAdapter.class.getName(), "Going to hit the service: ");
				response = httpClient.execute(httpPost, localContext);
				GuaUtil.debug(GuaLoginFFIAdapter.class.getName(), "Service hit completed. reading the response");

				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream instream = entity.getContent();
					String result = convertStreamToString(instream);
					instream.close();

					GuaUtil.debug(GuaLoginFFIAdapter.class.getName(), "response : " + result);
					jsonDataMyAccLogin.add(result);
					GuaUtil.debug(GuaLoginFFIAdapter.class.getName(), "List : " + jsonDataMyAccLogin.toString());
				
					respondToSecurityQuestionCallback.execute(new Object[] { "MYACCOUNT_LOGINDETAILS" , result });
				} else {
					GuaUtil.debug(GuaLoginFFIAdapter.class.getName(), "My Account Service Fails ");
				}

				return null;
			} catch (Exception ex) {

				new GuaGlobalExceptionhandler(GuaLoginFFIAdapter.class.getName(),
						"Service Error. Exception occurred : " + ex.getMessage());
				ex.printStackTrace();
				return null;
			} finally {
				// As in DoLogin, this runs only when execute threw before a response was assigned.
				if (response == null) {
					GuaUtil.debug(GuaLoginFFIAdapter.class.getName(), " My Account Service Failed ");
					try{
						respondToSecurityQuestionCallback.execute(new Object[] { "MYACCOUNT_LOGIN_FAILED" , "500" });
					}catch(Exception ex){
						new GuaGlobalExceptionhandler(GuaLoginFFIAdapter.class.getName(), ex);
					}
				}
			}

		}

		/**
		 * Same line-by-line reading and stream closing as the helper in DoLogin.
		 */
		private static String convertStreamToString(InputStream is) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();

			String line = null;
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return sb.toString();
		}
	}
	
	/**
	 * Logs off from the GUA.
	 */
	

	public static void Logoff(final Function logoffCallback) {

		// Replaces the login callback, so getInstance failures and any later login events go to
		// logoffCallback.
		guaLoginResponseCallback = logoffCallback;

		manager = getInstance();

		// The outcome arrives only through this delegate: success sends the status string 400 and
		// failure 500, each with the delegate method name as payload.
		manager.logoutOfService(new CommandDelegate() {

			@Override
			public void callSucceeded() {
				try {

					guaLoginResponseCallback.execute(new Object[] { "400" , "callSucceeded"});

					GuaUtil.debug(CLASS_NAME, "The  Logoff call callSucceeded ");
				} catch (Exception e) {
					new GuaGlobalExceptionhandler(CLASS_NAME, e);
				}
			}

			@Override
			public void callFailed(GUAError error) {
				try {
					GuaUtil.debug(CLASS_NAME, "The LogoutCommandError error is " + error.getClass().getName());

					guaLoginResponseCallback.execute(new Object[] { "500" , "callFailed" });

					GuaUtil.debug(CLASS_NAME, "The  Logoff call callFailed ");
				} catch (Exception e) {
					new GuaGlobalExceptionhandler(CLASS_NAME, e);
				}

			}
		});
	}
	
	/**
	 * On every call, configures the framework with the application from the current activity
	 * context, disables acceptance of invalid certificates, registers the production provider
	 * under PROVIDER_KEY and fetches its manager. An exception before the lookup leaves the static
	 * manager as it was, from class load or an earlier call, and that value is returned.
	 */
	private static AuthenticationManager getInstance() {
	
		try {
			
			FrameworkHook.getInstance().configureHook(KonyMain.getActivityContext().getApplication());
	
			NetworkClientFactory.setAcceptInvalidCerts(false);
	
			ServiceProvider prodProvider = new MyAccountProdProvider();
			AuthenticationManagerRegistry.sharedInstance().registerAuthenticationManager(
					GuaConstant.PROVIDER_KEY,
					prodProvider);
	
			registry = AuthenticationManagerRegistry.sharedInstance();
			manager = registry.getAuthenticationManager(GuaConstant.PROVIDER_KEY);
			
			// A missing manager is reported as 900 with Network Error through
			// guaLoginResponseCallback, and the value found is still returned to the caller.
			if(GuaUtil.isNullOrEmpty(manager)){
				
				guaLoginResponseCallback.execute(new Object[] { "900", "Network Error" });
				new GuaGlobalExceptionhandler(CLASS_NAME,"AuthenticationManager instance creation failed");
			}
		} catch (Exception e) {
			// Only a fixed message reaches the handler; the exception itself is not passed on.
			new GuaGlobalExceptionhandler(CLASS_NAME,"AuthenticationManager instance creation failed");
		}

		return manager;
	}
}
