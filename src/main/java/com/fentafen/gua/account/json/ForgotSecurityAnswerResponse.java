package com.fentafen.gua.account.json;

/**
 * The reply of the forgot-security-answer calls: the status code ("200" is success) and, from the
 * first step, the session id.
 */
public class ForgotSecurityAnswerResponse {

	private String statusCode;
	private String sessionId;

	public String getStatusCode() {
		return statusCode;
	}

	public String getSessionId() {
		return sessionId;
	}
}
