package com.fentafen.gua.idproofing;

import com.fentafen.gua.commands.CommandDelegate;
import com.google.gson.JsonObject;

public interface ValidateIDProofDelegate extends CommandDelegate {

	/**
	 * The answers were wrong; questions are the new ones to answer (qrq).
	 */
	public void idProofingFailed(JsonObject questions);
}
