package com.fentafen.gua.idproofing.json;

import com.fentafen.gua.networking.pusl.json.PUSLResponse;
import com.google.gson.JsonObject;

/**
 * The reply of the ID proofing calls: status, errors and the identity questions (qrq).
 */
public class InitiateResponse extends PUSLResponse {

	private JsonObject qrq;

	public JsonObject getQrq() {
		return qrq;
	}
}
