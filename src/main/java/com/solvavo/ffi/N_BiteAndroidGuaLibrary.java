/*
 * Bridges seventeen script-callable operations to static adapter classes: login, session,
 * security-question, user-creation, card-proofing and account-recovery calls. getMethods publishes
 * the names under the namespace from getNameSpace, and each name's position in methods is the
 * index that execute switches on. For every call, execute checks the argument count, turns Java
 * null or LuaNil.nil arguments into null, and casts the rest to their declared types. It then
 * calls the matching wrapper. Every wrapper forwards the values and the script's callback to an
 * adapter and returns the fixed pair {LuaNil.nil, 0.0}. Exceptions raised anywhere in dispatch
 * become an error triple.
 */
package com.solvavo.ffi;

import com.wellato.ffi.CardIDProofing;
import com.wellato.ffi.ForgotUserFlow;
import com.wellato.ffi.GuaCreateUserFFIAdapter;
import com.wellato.ffi.GuaLoginFFIAdapter;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

public class N_BiteAndroidGuaLibrary extends JSLibrary {

 public static final String guaAuthenticate = "guaAuthenticate";
 public static final String checkShibolethSession = "checkShibolethSession";
 public static final String respondToSecurityChallenge = "respondToSecurityChallenge";
 public static final String getSecurityquestions = "getSecurityquestions";
 public static final String createuser = "createuser";
 /**
  * The constant's name and value differ. Scripts see "CardIDProofing", which sits at position 5
  * and is dispatched to the seven-argument CardIDProofing wrapper.
  */
 public static final String CardIDProofing_2 = "CardIDProofing";
 public static final String cardProofing = "cardProofing";
 public static final String alreadyIdProofedCardProofing = "alreadyIdProofedCardProofing";
 public static final String CheckCardExistForAlreadyIdProofedUser  = "CheckCardExistForAlreadyIdProofedUser";
 public static final String forgotUsername = "forgotUsername";
 public static final String forgotPasswordStep1 = "forgotPasswordStep1";
 public static final String forgotPasswordStep2 = "forgotPasswordStep2";
 public static final String forgotSecurityAnswerStep1  = "forgotSecurityAnswerStep1";
 public static final String forgotPasswordStep3 = "forgotPasswordStep3";
 public static final String forgotSecurityAnswerStep2  = "forgotSecurityAnswerStep2";
 public static final String guaLogout = "guaLogout";
 public static final String validateSecurityAnswer = "validateSecurityAnswer";
 
 /**
  * Position is the dispatch key. For example, "createuser" is at position 4, so it reaches case 4.
  * Inserting or reordering entries without renumbering the switch would send calls to the wrong
  * operation.
  */
 String methods[] = {guaAuthenticate, checkShibolethSession, respondToSecurityChallenge, getSecurityquestions, createuser, CardIDProofing_2, cardProofing, alreadyIdProofedCardProofing, CheckCardExistForAlreadyIdProofedUser, forgotUsername, forgotPasswordStep1, forgotPasswordStep2, forgotSecurityAnswerStep1, forgotPasswordStep3, forgotSecurityAnswerStep2, guaLogout,validateSecurityAnswer };
 Library libs[] = null;
 
/**
 * A new zero-length array is built and stored in libs on every call. Until the first call, libs
 * stays null.
 */
public Library[] getClasses(){
 libs = new Library[0];
 return libs;
}

 /**
  * Dispatches by the index of the method name. A wrong argument count returns {100.0, "Invalid
  * Params"} before any adapter is touched. An index outside 0 to 16 matches no case, so ret stays
  * null and null is returned. Missing or nil arguments are not rejected; they reach the wrapper as
  * null.
  */
 public Object[] execute(int index, Object[] params) {
     Object ret[];
     try{
      ret = null;
      // A null params array throws a NullPointerException here. The catch block reports it as code
      // 101.
      int paramLen = params.length;
switch (index){
case 0:
{
   Function guaLoginResponseCallback0 = null; 	String username0 = null; 	String password0 = null; 	
   
   // Expects callback, username and password in that order. With two arguments, for example, the
   // call stops here with code 100 and doLogin is never reached.
   if(paramLen != 3){
   	ret = new Object[]{new Double(100.0), "Invalid Params"};
   }else{
     // Both Java null and LuaNil.nil leave the local null. A value of any other type than Function
     // fails the cast below and is reported as code 101.
     if(params[0] != null && params[0] != LuaNil.nil){
   	  guaLoginResponseCallback0 = (Function)params[0];
     }
     if(params[1] != null && params[1] != LuaNil.nil){
   	  username0 = (java.lang.String)params[1];
     }
     if(params[2] != null && params[2] != LuaNil.nil){
   	  password0 = (java.lang.String)params[2];
     }
     ret = guaAuthenticate(guaLoginResponseCallback0,username0,password0);	
   }
   break;
}
case 1:
{
   // Kept as Object and forwarded uncast, so any script value other than nil reaches the adapter
   // unchanged.
   Object mySession1 = null; 	
   
   if(paramLen != 1){
   	ret = new Object[]{new Double(100.0), "Invalid Params"};
   }else{
     if(params[0] != null && params[0] != LuaNil.nil){
   	  mySession1 = params[0];
     }
     ret = checkShibolethSession(mySession1);	
   }
   break;
}
case 2:
{
   // The answer comes first and the callback second here. Most other cases put the callback last,
   // but login and the security-question lookup take it first.
   String answerToSecurityQuestion2 = null; 	Function respondToSecurityQuestionCallback2 = null; 	
   
   if(paramLen != 2){
   	ret = new Object[]{new Double(100.0), "Invalid Params"};
   }else{
     if(params[0] != null && params[0] != LuaNil.nil){
   	  answerToSecurityQuestion2 = (java.lang.String)params[0];
     }
     if(params[1] != null && params[1] != LuaNil.nil){
   	  respondToSecurityQuestionCallback2 = (Function)params[1];
     }
     ret = respondToSecurityChallenge(answerToSecurityQuestion2,respondToSecurityQuestionCallback2);	
   }
   break;
}
case 3:
{
   Function callback3 = null; 	
   
   if(paramLen != 1){
   	ret = new Object[]{new Double(100.0), "Invalid Params"};
   }else{
     if(params[0] != null && params[0] != LuaNil.nil){
   	  callback3 = (Function)params[0];
     }
     ret = getSecurityquestions(callback3);	
   }
   break;
}
case 4:
{
   // Six arguments, with the callback last. questionId arrives as a Double and is narrowed to int
   // only inside createuser.
   String username4 = null; 	String password4 = null; 	String email4 = null; 	Double questionId4 = null; 	String questionAns4 = null; 	Function usercreationfn4 = null; 	
   
   if(paramLen != 6){
   	ret = new Object[]{new Double(100.0), "Invalid Params"};
   }else{
     if(params[0] != null && params[0] != LuaNil.nil){
   	  username4 = (java.lang.String)params[0];
     }
     if(params[1] != null && params[1] != LuaNil.nil){
   	  password4 = (java.lang.String)params[1];
     }
     if(params[2] != null && params[2] != LuaNil.nil){
   	  email4 = (java.lang.String)params[2];
     }
     if(params[3] != null && params[3] != LuaNil.nil){
   	  questionId4 = (java.lang.Double)params[3];
     }
     if(params[4] != null && params[4] != LuaNil.nil){
   	  questionAns4 = (java.lang.String)params[4];
     }
     if(params[5] != null && params[5] != LuaNil.nil){
   	  usercreationfn4 = (Function)params[5];
     }
     ret = createuser(username4,password4,email4,questionId4,questionAns4,usercreationfn4);	
   }
   break;
}
case 5:
{
   // Seven arguments: six identity strings, then the callback. All six are Strings, so swapping
   // two of them, such as ssn and dob, passes every cast unnoticed.
   String username5 = null; 	String password5 = null; 	String firstname5 = null; 	String lastname5 = null; 	String ssn5 = null; 	String dob5 = null; 	Function delegatecallback5 = null; 	
   
   if(paramLen != 7){
   	ret = new Object[]{new Double(100.0), "Invalid Params"};
   }else{
     if(params[0] != null && params[0] != LuaNil.nil){
   	  username5 = (java.lang.String)params[0];
     }
     if(params[1] != null && params[1] != LuaNil.nil){
   	  password5 = (java.lang.String)params[1];
     }
     if(params[2] != null && params[2] != LuaNil.nil){
   	  firstname5 = (java.lang.String)params[2];
     }
     if(params[3] != null && params[3] != LuaNil.nil){
   	  lastname5 = (java.lang.String)params[3];
     }
     if(params[4] != null && params[4] != LuaNil.nil){
   	  ssn5 = (java.lang.String)params[4];
     }
     if(params[5] != null && params[5] != LuaNil.nil){
   	  dob5 = (java.lang.String)params[5];
     }
     if(params[6] != null && params[6] != LuaNil.nil){
   	  delegatecallback5 = (Function)params[6];
     }
     ret = CardIDProofing(username5,password5,firstname5,lastname5,ssn5,dob5,delegatecallback5);	
   }
   break;
}
case 6:
{
   // Nine arguments: the same six identity strings as case 5, then card number, PIN and the
   // callback.
   String username6 = null; 	String password6 = null; 	String firstname6 = null; 	String lastname6 = null; 	String ssn6 = null; 	String dob6 = null; 	String cardno6 = null; 	String pin6 = null; 	Function cardProofcallback6 = null; 	
   
   if(paramLen != 9){
   	ret = new Object[]{new Double(100.0), "Invalid Params"};
   }else{
     if(params[0] != null && params[0] != LuaNil.nil){
   	  username6 = (java.lang.String)params[0];
     }
     if(params[1] != null && params[1] != LuaNil.nil){
   	  password6 = (java.lang.String)params[1];
     }
     if(params[2] != null && params[2] != LuaNil.nil){
   	  firstname6 = (java.lang.String)params[2];
     }
     if(params[3] != null && params[3] != LuaNil.nil){
   	  lastname6 = (java.lang.String)params[3];
     }
     if(params[4] != null && params[4] != LuaNil.nil){
   	  ssn6 = (java.lang.String)params[4];
     }
     if(params[5] != null && params[5] != LuaNil.nil){
   	  dob6 = (java.lang.String)params[5];
     }
     if(params[6] != null && params[6] != LuaNil.nil){
   	  cardno6 = (java.lang.String)params[6];
     }
     if(params[7] != null && params[7] != LuaNil.nil){
   	  pin6 = (java.lang.String)params[7];
     }
     if(params[8] != null && params[8] != LuaNil.nil){
   	  cardProofcallback6 = (Function)params[8];
     }
     ret = cardProofing(username6,password6,firstname6,lastname6,ssn6,dob6,cardno6,pin6,cardProofcallback6);	
   }
   break;
}
case 7:
{
   // Five arguments: credentials, card number, PIN and callback. No identity fields are taken.
   String username7 = null; 	String password7 = null; 	String cardno7 = null; 	String pin7 = null; 	Function cardProofCallback7 = null; 	
   
   if(paramLen != 5){
   	ret = new Object[]{new Double(100.0), "Invalid Params"};
   }else{
     if(params[0] != null && params[0] != LuaNil.nil){
   	  username7 = (java.lang.String)params[0];
     }
     if(params[1] != null && params[1] != LuaNil.nil){
   	  password7 = (java.lang.String)params[1];
     }
     if(params[2] != null && params[2] != LuaNil.nil){
   	  cardno7 = (java.lang.String)params[2];
     }
     if(params[3] != null && params[3] != LuaNil.nil){
   	  pin7 = (java.lang.String)params[3];
     }
     if(params[4] != null && params[4] != LuaNil.nil){
   	  cardProofCallback7 = (Function)params[4];
     }
     ret = alreadyIdProofedCardProofing(username7,password7,cardno7,pin7,cardProofCallback7);	
   }
   break;
}
case 8:
{
   // Same argument shape as case 12, with username, a String and the callback, but it routes to
   // the card-existence check instead.
   String username8 = null; 	String password8 = null; 	Function alreadyIdProofedCheckCardCallback8 = null; 	
   
   if(paramLen != 3){
   	ret = new Object[]{new Double(100.0), "Invalid Params"};
   }else{
     if(params[0] != null && params[0] != LuaNil.nil){
   	  username8 = (java.lang.String)params[0];
     }
     if(params[1] != null && params[1] != LuaNil.nil){
   	  password8 = (java.lang.String)params[1];
     }
     if(params[2] != null && params[2] != LuaNil.nil){
   	  alreadyIdProofedCheckCardCallback8 = (Function)params[2];
     }
     ret = CheckCardExistForAlreadyIdProofedUser(username8,password8,alreadyIdProofedCheckCardCallback8);	
   }
   break;
}
case 9:
{
   // The account is identified by email here, not by username.
   String email9 = null; 	Function forgotUsernameCallback9 = null; 	
   
   if(paramLen != 2){
   	ret = new Object[]{new Double(100.0), "Invalid Params"};
   }else{
     if(params[0] != null && params[0] != LuaNil.nil){
   	  email9 = (java.lang.String)params[0];
     }
     if(params[1] != null && params[1] != LuaNil.nil){
   	  forgotUsernameCallback9 = (Function)params[1];
     }
     ret = forgotUsername(email9,forgotUsernameCallback9);	
   }
   break;
}
case 10:
{
   String username10 = null; 	Function forgotPasswordStep1Callback10 = null; 	
   
   if(paramLen != 2){
   	ret = new Object[]{new Double(100.0), "Invalid Params"};
   }else{
     if(params[0] != null && params[0] != LuaNil.nil){
   	  username10 = (java.lang.String)params[0];
     }
     if(params[1] != null && params[1] != LuaNil.nil){
   	  forgotPasswordStep1Callback10 = (Function)params[1];
     }
     ret = forgotPasswordStep1(username10,forgotPasswordStep1Callback10);	
   }
   break;
}
case 11:
{
   String username11 = null; 	String securityAnswer11 = null; 	Function forgotPasswordStep2Callback11 = null; 	
   
   // Username and security answer are both Strings, so their order is enforced only by position.
   if(paramLen != 3){
   	ret = new Object[]{new Double(100.0), "Invalid Params"};
   }else{
     if(params[0] != null && params[0] != LuaNil.nil){
   	  username11 = (java.lang.String)params[0];
     }
     if(params[1] != null && params[1] != LuaNil.nil){
   	  securityAnswer11 = (java.lang.String)params[1];
     }
     if(params[2] != null && params[2] != LuaNil.nil){
   	  forgotPasswordStep2Callback11 = (Function)params[2];
     }
     ret = forgotPasswordStep2(username11,securityAnswer11,forgotPasswordStep2Callback11);	
   }
   break;
}
case 12:
{
   String username12 = null; 	String password12 = null; 	Function forgotSecurityAnswerStep1Callback12 = null; 	
   
   if(paramLen != 3){
   	ret = new Object[]{new Double(100.0), "Invalid Params"};
   }else{
     if(params[0] != null && params[0] != LuaNil.nil){
   	  username12 = (java.lang.String)params[0];
     }
     if(params[1] != null && params[1] != LuaNil.nil){
   	  password12 = (java.lang.String)params[1];
     }
     if(params[2] != null && params[2] != LuaNil.nil){
   	  forgotSecurityAnswerStep1Callback12 = (Function)params[2];
     }
     ret = forgotSecurityAnswerStep1(username12,password12,forgotSecurityAnswerStep1Callback12);	
   }
   break;
}
case 13:
{
   // tokenId sits between the username and the new password. All three are Strings, so a caller
   // that swaps them still passes the casts.
   String username13 = null; 	String tokenId13 = null; 	String password13 = null; 	Function forgotPasswordStep3Callback13 = null; 	
   
   if(paramLen != 4){
   	ret = new Object[]{new Double(100.0), "Invalid Params"};
   }else{
     if(params[0] != null && params[0] != LuaNil.nil){
   	  username13 = (java.lang.String)params[0];
     }
     if(params[1] != null && params[1] != LuaNil.nil){
   	  tokenId13 = (java.lang.String)params[1];
     }
     if(params[2] != null && params[2] != LuaNil.nil){
   	  password13 = (java.lang.String)params[2];
     }
     if(params[3] != null && params[3] != LuaNil.nil){
   	  forgotPasswordStep3Callback13 = (Function)params[3];
     }
     ret = forgotPasswordStep3(username13,tokenId13,password13,forgotPasswordStep3Callback13);	
   }
   break;
}
case 14:
{
   // questionId is a String here, unlike the Double taken in case 4. A Double argument in this
   // slot fails the cast and yields code 101 instead of reaching the adapter.
   String username14 = null; 	String password14 = null; 	String securityToken14 = null; 	String questionId14 = null; 	String answer14 = null; 	String sessionId14 = null; 	Function forgotSecurityAnswerStep2Callback14 = null; 	
   
   if(paramLen != 7){
   	ret = new Object[]{new Double(100.0), "Invalid Params"};
   }else{
     if(params[0] != null && params[0] != LuaNil.nil){
   	  username14 = (java.lang.String)params[0];
     }
     if(params[1] != null && params[1] != LuaNil.nil){
   	  password14 = (java.lang.String)params[1];
     }
     if(params[2] != null && params[2] != LuaNil.nil){
   	  securityToken14 = (java.lang.String)params[2];
     }
     if(params[3] != null && params[3] != LuaNil.nil){
   	  questionId14 = (java.lang.String)params[3];
     }
     if(params[4] != null && params[4] != LuaNil.nil){
   	  answer14 = (java.lang.String)params[4];
     }
     if(params[5] != null && params[5] != LuaNil.nil){
   	  sessionId14 = (java.lang.String)params[5];
     }
     if(params[6] != null && params[6] != LuaNil.nil){
   	  forgotSecurityAnswerStep2Callback14 = (Function)params[6];
     }
     ret = forgotSecurityAnswerStep2(username14,password14,securityToken14,questionId14,answer14,sessionId14,forgotSecurityAnswerStep2Callback14);	
   }
   break;
}
case 15:
{
   Function guaLogoutCallback15 = null; 	
   
   // Logout takes only the callback, so any credential passed alongside it makes the count wrong
   // and returns code 100.
   if(paramLen != 1){
   	ret = new Object[]{new Double(100.0), "Invalid Params"};
   }else{
     if(params[0] != null && params[0] != LuaNil.nil){
   	  guaLogoutCallback15 = (Function)params[0];
     }
     ret = guaLogout(guaLogoutCallback15);	
   }
   break;
}
case 16:
{
   String securityAswer16 = null; 	Function callback16 = null; 	
   
   // Same answer-then-callback order as case 2, but it reaches a different adapter method.
   if(paramLen != 2){
   	ret = new Object[]{new Double(100.0), "Invalid Params"};
   }else{
     if(params[0] != null && params[0] != LuaNil.nil){
   	  securityAswer16 = (java.lang.String)params[0];
     }
     if(params[1] != null && params[1] != LuaNil.nil){
   	  callback16 = (Function)params[1];
     }
     ret = validateSecurityAnswer(securityAswer16,callback16);	
   }
   break;
}
}
     }
     catch(Exception e){
      // The layout differs from the invalid-params pair: the message first, then code 101, then
      // the message again. getMessage can return null, for instance for a bare
      // NullPointerException, so both text slots may be null.
      ret = new Object[3];
      ret[0] = e.getMessage();
      ret[1] = new Double(101);
      ret[2] = e.getMessage();
     }
     return ret;
 }

public String[] getMethods() {
 return methods;
}

 /**
  * This namespace is paired with the names from getMethods.
  */
 public String getNameSpace(){
  return "BiteAndroidGuaLibrary";
 }

/**
 * Returns as soon as doLogin returns. The pair {nil, 0} holds nothing from the adapter, and only
 * the callback is handed on. An Exception thrown by the adapter propagates to execute's catch and
 * becomes code 101.
 */
public final Object[] guaAuthenticate (Function guaLoginResponseCallback,String username,String password) {
		 						GuaLoginFFIAdapter.doLogin(guaLoginResponseCallback,username,password);
		Object ret[] = { LuaNil.nil,new Double(0)};
				return ret;
 
 }

/**
 * mySession is passed exactly as execute received it, and may be null.
 */
public final Object[] checkShibolethSession (Object mySession) {
		 						GuaLoginFFIAdapter.checkShibolethSession(mySession);
		Object ret[] = { LuaNil.nil,new Double(0)};
				return ret;
 
 }

public final Object[] respondToSecurityChallenge (String answerToSecurityQuestion,Function respondToSecurityQuestionCallback) {
		 						GuaLoginFFIAdapter.respondToSecurityChallenge(answerToSecurityQuestion,respondToSecurityQuestionCallback);
		Object ret[] = { LuaNil.nil,new Double(0)};
				return ret;
 
 }

public final Object[] getSecurityquestions (Function callback) {
		 						GuaCreateUserFFIAdapter.SecurityQuestions(callback);
		Object ret[] = { LuaNil.nil,new Double(0)};
				return ret;
 
 }

/**
 * intValue truncates toward zero, so 3.0 becomes 3 and 2.9 becomes 2. A nil questionId arrives as
 * null and throws a NullPointerException on this line, which execute turns into code 101 before
 * createUser runs.
 */
public final Object[] createuser (String username,String password,String email,Double questionId,String questionAnswer,Function usercreationfn) {
		 						GuaCreateUserFFIAdapter.createUser(username,password,email,questionId.intValue(),questionAnswer,usercreationfn);
		Object ret[] = { LuaNil.nil,new Double(0)};
				return ret;
 
 }

/**
 * Although it carries the script name CardIDProofing, it calls CheckCardForExistence with the full
 * identity set and the callback.
 */
public final Object[] CardIDProofing (String username,String password,String firstname,String lastname,String ssn,String dob,Function delegatecallback) {
		 						CardIDProofing.CheckCardForExistence(username,password,firstname,lastname,ssn,dob,delegatecallback);
		Object ret[] = { LuaNil.nil,new Double(0)};
				return ret;
 
 }

public final Object[] cardProofing (String username,String password,String firstname,String lastname,String ssn,String dob,String cardno,String pin,Function cardProofcallback) {
		 						CardIDProofing.cardProofing(username,password,firstname,lastname,ssn,dob,cardno,pin,cardProofcallback);
		Object ret[] = { LuaNil.nil,new Double(0)};
				return ret;
 
 }

/**
 * Calls the five-argument cardProofing overload, which takes no name, SSN or birth date.
 */
public final Object[] alreadyIdProofedCardProofing (String username,String password,String cardno,String pin,Function cardProofcallback) {
		 						CardIDProofing.cardProofing(username,password,cardno,pin,cardProofcallback);
		Object ret[] = { LuaNil.nil,new Double(0)};
				return ret;
 
 }

public final Object[] CheckCardExistForAlreadyIdProofedUser (String username,String password,Function alreadyIdProofedCheckCardCallback) {
		 						// Uses the three-argument overload of CheckCardForExistence, with
		 						// credentials and callback only.
		 						CardIDProofing.CheckCardForExistence(username,password,alreadyIdProofedCheckCardCallback);
		Object ret[] = { LuaNil.nil,new Double(0)};
				return ret;
 
 }

public final Object[] forgotUsername (String email,Function forgotUsernameCallback) {
		 						// Forwards the email unchanged, so a nil email reaches the adapter
		 						// as null.
		 						ForgotUserFlow.forgotusername(email,forgotUsernameCallback);
		Object ret[] = { LuaNil.nil,new Double(0)};
				return ret;
 
 }

public final Object[] forgotPasswordStep1 (String username,Function forgotPasswordStep1Callback) {
		 						ForgotUserFlow.forgotpasswordStep1(username,forgotPasswordStep1Callback);
		Object ret[] = { LuaNil.nil,new Double(0)};
				return ret;
 
 }

public final Object[] forgotPasswordStep2 (String username,String securityAnswer,Function forgotPasswordStep2Callback) {
		 						ForgotUserFlow.forgotpasswordStep2(username,securityAnswer,forgotPasswordStep2Callback);
		Object ret[] = { LuaNil.nil,new Double(0)};
				return ret;
 
 }

public final Object[] forgotSecurityAnswerStep1 (String username,String password,Function forgotSecurityAnswerStep1Callback) {
		 						ForgotUserFlow.resetSecurityAnwserStep1(username,password,forgotSecurityAnswerStep1Callback);
		Object ret[] = { LuaNil.nil,new Double(0)};
				return ret;
 
 }

public final Object[] forgotPasswordStep3 (String username,String tokenId,String password,Function forgotPasswordStep3Callback) {
		 						ForgotUserFlow.forgotpasswordStep3(username,tokenId,password,forgotPasswordStep3Callback);
		Object ret[] = { LuaNil.nil,new Double(0)};
				return ret;
 
 }

public final Object[] forgotSecurityAnswerStep2 (String username,String password,String securityToken,String questionId,String answer,String sessionId,Function forgotSecurityAnswerStep2Callback) {
		 						// Forwards all seven values in the order received, with the
		 						// callback last.
		 						ForgotUserFlow.resetSecurityAnwserStep3(username,password,securityToken,questionId,answer,sessionId,forgotSecurityAnswerStep2Callback);
		Object ret[] = { LuaNil.nil,new Double(0)};
				return ret;
 
 }

public final Object[] guaLogout (Function guaLogoutCallback) {
		 						// Only the callback is passed to Logoff; no session or credentials
		 						// are supplied.
		 						GuaLoginFFIAdapter.Logoff(guaLogoutCallback);
		Object ret[] = { LuaNil.nil,new Double(0)};
				return ret;
 
 }
 
public final Object[] validateSecurityAnswer (String securityAswer,Function callback) {
	 // Takes the same answer-and-callback pair as respondToSecurityChallenge but calls
	 // validateSecurityAnswer on the same adapter.
	 GuaLoginFFIAdapter.validateSecurityAnswer(securityAswer,callback);
	Object ret[] = { LuaNil.nil,new Double(0)};
			return ret;
}
 
}
