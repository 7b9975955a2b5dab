package com.fentafen.gua.errors;

/**
 * An unchecked error indicating that there is a serious issue with 
 *  the inputs or environment provided.
 *  Or simply, The library is coded in a way where you do not need to catch exceptions/errors.  Therefore, in general
 *  terminology this error both represents an error and exception into one object.
 */
public class GUAError extends RuntimeException {
	/**
	 * A fixed serial version keeps serialized errors readable while the fields stay unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private ErrorCode mErrorCodeEnum;
	/**
	 * Defaults to 200 until setStatusCode is called, so a 200 here does not prove that the HTTP
	 * reply succeeded.
	 */
	private int mStatusCode = 200;	
	/**
	 * Server error code string such as "5002"; it stays null unless setErrorCodeStr is called.
	 */
	private String mErrorCodeStr;
	
	
	/**
	 * Please use one of the factory methods provided to construct the GUAError class.
	 * @param message
	 * @param eType
	 */
	public GUAError(final String message, final ErrorCode eType) {
		super(message);
		mErrorCodeEnum = eType;
	}
	
	
	/**
	 * Please use one of the factory methods provided to construct the GUAError class.
	 * @param message
	 * @param cause
	 * @param eType
	 */
	public GUAError(final String message, final Throwable cause, final ErrorCode eType) {
		super(message, cause);
		mErrorCodeEnum = eType;
	}

	
	/*
	 * Factory methods
	 */
	
	/**
	 * Create an internal error
	 * @param message
	 * @return
	 */
	public static GUAError internalError(final String message) {
		return new GUAError(message, ErrorCode.InternalLibraryFailure);
	}
	
	/**
	 * Create an internal error
	 * @param message
	 * @param cause
	 * @return
	 */
	public static GUAError internalError(final String message, final Throwable cause) {
		return new GUAError(message, cause, ErrorCode.InternalLibraryFailure);
	}

	
	
	/**
	 * Indicates that a network problem occurred
	 * @param message
	 * @param cause
	 * @return
	 */
	public static GUAError networkError(final String message, final Throwable cause) {
		return new GUAError(message, cause, ErrorCode.NetworkFailure);
	}
	

	/**
	 * This error can occur when a server call occurs - e.g a login call.
	 * @param message
	 * @param cause
	 * @return
	 */
	public static GUAError authFailure(final String message, final Throwable cause) {
		return new GUAError(message, cause, ErrorCode.AuthenticationFailure);
	}
	
	
	/**
	 * This error can occur when a server call occurs - e.g a login call.
	 * @param message
	 * @return
	 */
	public static GUAError authFailure(final String message) {
		return new GUAError(message, ErrorCode.AuthenticationFailure);
	}	

	
	/**
	 * Used for server codes that reject the request contents, for example 5001 and 5003 in the
	 * security question call.
	 */
	public static GUAError invalidData(final String message) { 
		return new GUAError(message, ErrorCode.InvalidDataError);
	}
	

	/**
	 * The server returned an error indicating something failed on the server but it did not
	 * provide any more specific information.  This is not due to a network failure, the client code/library
	 * or user data.
	 * @return
	 */
	public static GUAError serverException() {
		// Fixed message; the caller must set the status code and the error code string afterwards
		// if they are wanted.
		return new GUAError("The server returned an error response indicating something failed on the server, but it did not provide more specific information. "
				+ "This is not due to a network failure, the client code/library, or user data.", ErrorCode.UnknownServerError);
	}


	/**
	 * Useful for error condition.  See the enum in this class for all of the different error conditions.
	 * @return
	 */
	public ErrorCode getErrorCode() {
		return mErrorCodeEnum;
	}


	/**
	 * Set the status code - e.g. 504 etc
	 * @param statusCode
	 */
	public void setStatusCode(final int statusCode) {
		this.mStatusCode = statusCode;
	}

	
	/**
	 * Note that this is method is returning by default 200 if not set via setStatusCode
	 * @return
	 */
	public int getStatusCode() {
		return mStatusCode;
	}



	/**
	 * Set the String Error Code
	 * @param errorCodeStr
	 */
	public void setErrorCodeStr(final String errorCodeStr) {
		this.mErrorCodeStr = errorCodeStr;
	}
	
	
	
	/**
	 * This is sent - usually as an error parameter from the particular server calls
	 * @return
	 */
	public String getErrorCodeStr() {
		return mErrorCodeStr;
	}




	/**
	 * The factory methods only produce InternalLibraryFailure, NetworkFailure, AuthenticationFailure,
	 * InvalidDataError and UnknownServerError. Every other value needs a direct constructor call.
	 */
	public enum ErrorCode {
		NetworkFailure,
		InternalLibraryFailure,
		
		AuthenticationFailure,		
		UnknownServerError,
		AccountNotFound,		
		EmailNotFound,
		InvalidDataError,
		InvalidOrEmptyEmail,
		InvalidOrEmptyNewPassword,
		InvalidOrEmptySecurityQuestion,
		InvalidOrEmptySecurityAnswer,
		InvalidCardPin,
		InvalidCVV,
		InvalidSessionId,
		TemporaryAccountLock,
		LifetimeAccountLock,
		NewPasswordIsSameAsOldPassword,
		CardDoesNotExist,
		NotAnIdProofedUser,
		SecurityAnswerIncorrect,
		TokenRejected,
		SecurityCodeLocked,
		QuestionsExhausted,
		UserIsAlreadyIDProofed
	}
	

}
