package com.fentafen.gua.idproofing;

import com.fentafen.gua.commands.CommandDelegate;
import com.google.gson.JsonObject;

public interface InitiateIDProofDelegate extends CommandDelegate {

	/**
	 * The identity questions to answer, as the server sent them (qrq).
	 */
	public void questionsReturned(JsonObject questions);
}
