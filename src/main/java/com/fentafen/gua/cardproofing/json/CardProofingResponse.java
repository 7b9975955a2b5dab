package com.fentafen.gua.cardproofing.json;

/**
 * The reply of the card proofing calls: "0" is success, other codes name the failure.
 */
public class CardProofingResponse {

	private String statusCode;

	public String getStatusCode() {
		return statusCode;
	}
}
