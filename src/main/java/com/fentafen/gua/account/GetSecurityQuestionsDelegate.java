/*
 * Receives the fetched security questions as a list, besides the success and failure callbacks of
 * CommandDelegate.
 */
package com.fentafen.gua.account;

import com.fentafen.gua.commands.CommandDelegate;
import com.fentafen.gua.networking.pusl.json.questions.SecurityQuestion;

import java.util.List;

public interface GetSecurityQuestionsDelegate extends CommandDelegate {

	public void securityQuestionsFound(List<SecurityQuestion> securityQuestions);
}
