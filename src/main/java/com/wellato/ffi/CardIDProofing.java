/*
 * Connects a scripting layer's card checks to a registered authentication manager, and reports
 * each result by calling a script Function with a two-element array holding a status string and a
 * code string. Each public static entry point stores its callback in a shared static field and
 * looks up the manager, returning early if the lookup fails. Otherwise it starts an asynchronous
 * card existence check or card validation, and the delegate turns the success or the error code
 * into a fixed message and code pair. Exceptions thrown by a callback go to
 * GuaGlobalExceptionhandler and are not rethrown.
 */
package com.wellato.ffi;

import com.fentafen.gua.AuthenticationManager;
import com.fentafen.gua.AuthenticationManagerRegistry;
import com.fentafen.gua.commands.CommandDelegate;
import com.fentafen.gua.constants.GuaConstant;
import com.fentafen.gua.errors.GUAError;
import com.fentafen.gua.exception.GuaGlobalExceptionhandler;
import com.fentafen.gua.networking.NetworkClientFactory;
import com.fentafen.gua.util.FrameworkHook;
import com.fentafen.gua.util.GuaUtil;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

import java.util.Date;

public class CardIDProofing {
	private static String CLASS_NAME = CardIDProofing.class.getSimpleName();
	/**
	 * Reassigned both by every entry point and inside getAuthenticationManager, so the log on the
	 * next line shows the manager left by the previous call, or null on the first call.
	 */
	private static AuthenticationManager manager = null;
	/**
	 * Read only by the lookup-failure path in getAuthenticationManager; the delegates call the
	 * Function parameter they captured, not this field.
	 */
	private static Function cardProofingcallback=null;

	public CardIDProofing() {
		GuaUtil.debug(CLASS_NAME, "CardIDProofing Object intiliazed ");
	}

	/**
	 * Existence check by credentials alone. Success reports "card Exist"/"400", and each handled
	 * error code maps to a code in the 500–504 range.
	 */
	public static void CheckCardForExistence(String username,String password,Function cardProofingcallbackkony){
		GuaUtil.debug(CLASS_NAME, "Inside the CheckCardForExistence ");
		GuaUtil.debug(CLASS_NAME,"The manager instance is "+ manager);
		cardProofingcallback=cardProofingcallbackkony;
		manager = getAuthenticationManager();
		// A failed lookup has already sent "call failed"/"500" to the callback, so returning here
		// means each call reports exactly one outcome.
		if(manager == null) return;
		manager.checkCardExistence(username, password, 
				new CommandDelegate() {

			@Override
			public void callSucceeded() {
				GuaUtil.debug(CLASS_NAME, " CheckCardForExistence callSucceeded ");
				GuaUtil.debug(CLASS_NAME, " cardExists");
				try {
					cardProofingcallbackkony.execute(new Object[] { "card Exist",
							"400"});
				} catch (Exception ex) {
					new GuaGlobalExceptionhandler(CLASS_NAME, ex);
				}
			}

			@Override
			public void callFailed(GUAError validateCardError) {
				GuaUtil.debug(CLASS_NAME, " CheckCardForExistence callFailed ");
				try {
					GUAError.ErrorCode errorcode = validateCardError.getErrorCode();
					switch (errorcode) {
					// Both library-side failures fall through to the same "callFailed"/"500" pair.
					case NetworkFailure:
					case InternalLibraryFailure:{
						cardProofingcallbackkony.execute(new Object[] { "callFailed",
								"500"});
						
						break;
					}
	
					case UnknownServerError:{
						cardProofingcallbackkony.execute(new Object[] { "CheckCardForExistence unknownFailure",
								"502"});
						break;
					}
					
					case InvalidDataError:{
						cardProofingcallbackkony.execute(new Object[] { "inputValidationFailure",
								"503"});
						break;
					}
					case TemporaryAccountLock:{
						cardProofingcallbackkony.execute(new Object[] { "userIsLocked",
								"501"});
						break;
					}
					case CardDoesNotExist:{
						cardProofingcallbackkony.execute(new Object[] { "cardDoesNotExist",
								"504"});
						break;
					}
					
					// Error codes without their own case pass their enum name as the code; for
					// example, InvalidCardPin is not handled in this switch, so the callback
					// receives {"Generic_Error", "InvalidCardPin"} and an error is logged.
					default:
						cardProofingcallbackkony.execute(new Object[] { "Generic_Error",
								errorcode.name()});
						GuaUtil.error(CLASS_NAME, "Response Exception in CheckCardForExistence "+ errorcode.name());
					}
				}catch (Exception ex) {
					new GuaGlobalExceptionhandler(CLASS_NAME, ex);
				}
			}
		});
	}
	/**
	 * Existence check that also sends identity details. Success reports "cardExists"/"401", which
	 * lets callers tell it apart from the "400" of the credentials-only form; the error mapping
	 * matches that form.
	 */
	public static void CheckCardForExistence(String username,String password,String firstName, String lastName,  String socialSecurityNumber,
			String dateOfBirth,Function checkcardcallback){
		cardProofingcallback=checkcardcallback;
		manager = getAuthenticationManager();
		if(manager == null) return;
		// An empty date is only passed to the exception handler; execution continues and the
		// string is still parsed and sent to the manager.
		if(GuaUtil.isNullOrEmpty(dateOfBirth)){
			new GuaGlobalExceptionhandler(CLASS_NAME, "The Date Feild is NULL");
		}
		Date dob = GuaUtil.parseStringToDate(dateOfBirth);
		manager.checkCardExistence(username,password,firstName, lastName, socialSecurityNumber, dob,
				new CommandDelegate() {

			@Override
			public void callSucceeded() {
				GuaUtil.debug(CLASS_NAME, "callSucceeded ");
				try {
					GuaUtil.debug(CLASS_NAME, "callSucceeded ");
					checkcardcallback.execute(new Object[] { "cardExists",
							"401"});
				} catch (Exception ex) {
					new GuaGlobalExceptionhandler(CLASS_NAME, ex);
				}
			}

			@Override
			public void callFailed(GUAError checkCardExistenceError) {
				try{
					GUAError.ErrorCode errorCode = checkCardExistenceError
							.getErrorCode();
					GuaUtil.debug(CLASS_NAME,("The error CheckCardExistenceError "+checkCardExistenceError.getErrorCode().name()));
					switch (errorCode) {
					case NetworkFailure:
					case InternalLibraryFailure:{
						checkcardcallback.execute(new Object[] { "callFailed",
								"500"});
						break;
					}

					case UnknownServerError:{
						checkcardcallback.execute(new Object[] { "CheckCardForExistence unknownFailure",
								"502"});
						break;
					}
					
					case InvalidDataError:{
						checkcardcallback.execute(new Object[] { "inputValidationFailure",
								"503"});
						break;
					}
					case TemporaryAccountLock:{
						checkcardcallback.execute(new Object[] { "userIsLocked",
								"501"});
						break;
					}
					case CardDoesNotExist:{
						checkcardcallback.execute(new Object[] { "cardDoesNotExist",
								"504"});
						break;
					}
					
					default:{
						checkcardcallback.execute(new Object[] { "Generic_Error",
								errorCode.name()});
						GuaUtil.error(CLASS_NAME, "Response Exception for CheckCardForExistence "+ errorCode.name());
					}
					}
				}catch (Exception ex) {
					new GuaGlobalExceptionhandler(CLASS_NAME, ex);
				}
			}
			});

	}



	/**
	 * Validates a card against the full identity details. Codes here are in the 1000 range, and
	 * success is "cardValidated"/"1007". The date is parsed before the manager lookup, unlike the
	 * other entry points.
	 */
	public static void cardProofing(String username,String password,String firstname,String lastname,String ssn,String dateofbirth,String cardNumber
			,String pin,Function cardProofingcallback ){
		GuaUtil.debug(CLASS_NAME, "Inside the cardProofing ");
		Date dob = GuaUtil.parseStringToDate(dateofbirth);
		// The class qualifier is needed because the parameter has the same name as the static
		// field.
		CardIDProofing.cardProofingcallback=cardProofingcallback;
		manager = getAuthenticationManager();
		if(manager == null) return;

		manager.validateCard(username, password,  firstname, lastname, ssn, dob,cardNumber, 
				pin, new CommandDelegate() {

			@Override
			public void callSucceeded() {
				try{
					GuaUtil.debug("INFO", "cardValidated for cardProofing");
					cardProofingcallback.execute(new Object[] { "cardValidated",
							"1007"});
				}catch (Exception ex) {
					new GuaGlobalExceptionhandler(CLASS_NAME, ex);
				}
			}

			@Override
			public void callFailed(GUAError validateCardError) {
				try{
					// NetworkFailure, InternalLibraryFailure, UnknownServerError and every
					// unlisted code all produce "unknownFailure"/"1003"; this switch never reports
					// "Generic_Error".
					switch (validateCardError.getErrorCode()) {
					case NetworkFailure:
					case InternalLibraryFailure:
						GuaUtil.debug("INFO", "unknownFailure for validateCard");
						cardProofingcallback.execute(new Object[] { "unknownFailure",
								"1003"});
						break;

					case UnknownServerError:
						GuaUtil.debug("INFO", "unknownFailure for validateCard");
						cardProofingcallback.execute(new Object[] { "unknownFailure",
								"1003"});
						break;
					case InvalidDataError:
						GuaUtil.debug("INFO", "inputValidationFailure for validateCard");
						cardProofingcallback.execute(new Object[] { "inputValidationFailure",
								"1004"});
						break;
					case InvalidCardPin:
						GuaUtil.debug("INFO", "invalidCardPin for validateCard");
						cardProofingcallback.execute(new Object[] { "invalidCardPin",
								"1006"});
						break;
					case TemporaryAccountLock:
						GuaUtil.debug("INFO", "TemporaryAccountLock validateCard ");
						cardProofingcallback.execute(new Object[] { "userIsLocked",
								"1002"});
						break;
					case CardDoesNotExist:
						GuaUtil.debug("INFO", "cardDoesNotExist for validateCard");
						cardProofingcallback.execute(new Object[] { "cardDoesNotExist",
								"1005"});
						break;
					default:
						GuaUtil.debug("INFO", "The unhamdled Exception"+ validateCardError.getErrorCode());
						cardProofingcallback.execute(new Object[] { "unknownFailure",
								"1003"});
						break;
					}
				}catch (Exception ex) {
					new GuaGlobalExceptionhandler(CLASS_NAME, ex);
				}
			}
				});

	}
	/**
	 * Validates the card number and PIN only. Success reports "call callSucceeded"/"100", and the
	 * error codes mix the 500 and 1000 ranges.
	 */
	public static void cardProofing(String userName,String password,String cardNumber ,String pin,Function cardProofingcallback){
		CardIDProofing.cardProofingcallback=cardProofingcallback;
		manager = getAuthenticationManager();
		if(manager == null) return;
	
		manager.validateCard(userName, password,
				cardNumber, pin, new CommandDelegate() {

					@Override
					public void callSucceeded() {
						try{
							GuaUtil.debug("INFO", "callSucceeded for validateCard");
							cardProofingcallback.execute(new Object[] { "call callSucceeded",
									"100"});
						}catch (Exception ex) {
							new GuaGlobalExceptionhandler(CLASS_NAME, ex);
						}
					}

					@Override
					public void callFailed(GUAError validateCardError) {

						try{
							GuaUtil.debug("INFO", "callSucceeded for callFailed");
							GUAError.ErrorCode errorcode = validateCardError.getErrorCode();
							switch (errorcode){
							case NetworkFailure:
							case InternalLibraryFailure:
								cardProofingcallback.execute(new Object[] { "call failed",
										"500"});
								break;
								
							case UnknownServerError:
								cardProofingcallback.execute(new Object[] { "unknownFailure",
										"502"});
								break;
							case InvalidCardPin:
								cardProofingcallback.execute(new Object[] { "invalidCardPin",
										"505"});
								break;
							// "1007" means an invalid CVV here but a validated card in the longer
							// overload, so callers must check the message string as well as the
							// code.
							case InvalidCVV:
								cardProofingcallback.execute(new Object[] { "invalidCVV",
										"1007"});
								break;
							case TemporaryAccountLock:
								cardProofingcallback.execute(new Object[] { "userIsLocked",
										"501"});
								break;
							case CardDoesNotExist:
								cardProofingcallback.execute(new Object[] { "cardDoesNotExist",
										"1005"});
								break;
							// This is the only entry point that handles NotAnIdProofedUser; the
							// other switches send it to their default branch.
							case NotAnIdProofedUser:
								cardProofingcallback.execute(new Object[] { "NtanIDproofedUser",
										"1009"});
								break;
							// Unlisted codes report their enum name, as in the existence checks.
							default:
								cardProofingcallback.execute(new Object[] { "Generic_Error",
										errorcode.name()});
								GuaUtil.error(CLASS_NAME, "Response Exception in cardIDProofWithCVV with more inputs "+ errorcode.name());
							}
						}catch (Exception ex) {
							new GuaGlobalExceptionhandler(CLASS_NAME, ex);
						}
					}
					} );

	}


	// Configures the framework hook and looks up the registered authentication manager;
	// reports a failure through the stored callback when none is registered.
	private static AuthenticationManager getAuthenticationManager() {
		// Runs before every lookup, so the hook is configured with the application of whichever
		// activity is current at call time.
		FrameworkHook.getInstance().configureHook(KonyMain.getActivityContext().getApplication());
		// Makes the network client factory reject invalid certificates for the calls that follow.
		NetworkClientFactory.setAcceptInvalidCerts(false);	
		// The field is set here and again by each caller from the return value; both assignments
		// hold the same reference.
		manager= AuthenticationManagerRegistry.sharedInstance()
				.getAuthenticationManager(GuaConstant.PROVIDER_KEY);
		// The failure goes to the stored callback, which each entry point sets to its own callback
		// before the lookup; the entry point then returns without calling the manager.
		if(GuaUtil.isNullOrEmpty(manager)){
			try {
				// This pair matches the network-failure report of the card-number-and-PIN entry
				// point ("call failed"), not the "callFailed" spelling used by the existence
				// checks.
				cardProofingcallback.execute(new Object[] { "call failed","500"});
			} catch (Exception e) {
				new GuaGlobalExceptionhandler(CLASS_NAME, "Exception While calling AuthenticationManagerRegistry ");
			}
		// Runs whether or not the callback succeeded, so a throwing callback leads to two handler
		// reports.
		new GuaGlobalExceptionhandler(CLASS_NAME, "Exception While calling AuthenticationManagerRegistry ");
		}
		// Returns the failed lookup result too; callers detect it with their own null check.
		return manager;
	}
	
	}
