/*
 * Resets a user's security answer in two steps: ValidateSecurityAnswerTokenCommand checks the
 * security token with the username, password and session id, and on TokenValidated a
 * ResetAnswerCommand posts the new answer for the given question id. The provider given to the
 * constructor is handed to both steps, while the PUSL service goes only to the reset step. The
 * outer class acts as the reset step's delegate, forwarding its success or failure unchanged to
 * the caller.
 */
package com.fentafen.gua.forgot;

import com.fentafen.gua.commands.BaseCommand;
import com.fentafen.gua.commands.CommandDelegate;
import com.fentafen.gua.errors.GUAError;
import com.fentafen.gua.networking.pusl.PUSLService;
import com.fentafen.gua.providers.ServiceProvider;

public class ChangeSecurityAnswerCommand extends BaseCommand<CommandDelegate> implements CommandDelegate {

	private String username;
	private String password;
	private String securityToken;	
	private String sessionId;
	private String securityQuestionId;
	private String securityAnswer;
	private PUSLService puslService;

	public ChangeSecurityAnswerCommand (final String username, 
											   final String password,
											   final String securityToken,
											   final String sessionId,						 
											   final String securityQuestionId,						 
											   final String securityAnswer,
											   final ServiceProvider provider,
											   final PUSLService puslService,
											   final CommandDelegate listener) {

		super(provider, listener);
		this.username = username;
		this.password = password;
		this.securityToken = securityToken;		
		this.sessionId = sessionId;
		this.securityQuestionId = securityQuestionId;
		this.securityAnswer = securityAnswer;
		this.puslService = puslService;
	}

	@Override
	public void doWork() { 

		ValidateSecurityAnswerTokenCommand cmd = new ValidateSecurityAnswerTokenCommand(username, 
																			password, 
																			securityToken, 
																			sessionId,
																			getProvider(),
																			new ValidateSecurityAnswerTokenDelegate() {
				@Override
				public void validationResult(ValidateResult result) {					
					// once the token is validated move to the next step; the overall command failure/success
					// will be that of the final change security answer step
					if (result == ValidateResult.TokenValidated) {					

						ResetAnswerCommand cmd = new ResetAnswerCommand(username, password, 
															securityToken, sessionId, securityQuestionId, securityAnswer,
															getProvider(), puslService, ChangeSecurityAnswerCommand.this
															);
						cmd.execute();
					}
					else {
						// Any result other than TokenValidated ends the flow here without
						// contacting the reset endpoint.
						getDelegate().callFailed(new GUAError("Token sent to server was rejected", GUAError.ErrorCode.TokenRejected));
					}
				}

				// A successful validation by itself reports nothing; the caller's success comes
				// only from the reset step through the outer callSucceeded.
				@Override
				public void callSucceeded() {}

				@Override
				public void callFailed(GUAError error) {
					getDelegate().callFailed(error);
				}
			});

		cmd.execute();
	}

	@Override
	public void callSucceeded() { 
		getDelegate().callSucceeded();
	}

	@Override
	public void callFailed(GUAError error) { 
		getDelegate().callFailed(error);
	}	
}
