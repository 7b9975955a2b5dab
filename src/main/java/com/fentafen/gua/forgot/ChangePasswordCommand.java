/*
 * Changes a password in two network steps: a ValidateTokenCommand checks the token first, and only
 * if it reports TokenValidated does a NewPasswordCommand send the new password. The outer command
 * passes itself as that second step's delegate, so its own callSucceeded and callFailed forward
 * the final outcome to the caller's delegate. Failures from either step reach the caller, and a
 * rejected token becomes a TokenRejected error.
 */
package com.fentafen.gua.forgot;

import com.fentafen.gua.commands.BaseCommand;
import com.fentafen.gua.commands.CommandDelegate;
import com.fentafen.gua.errors.GUAError;
import com.fentafen.gua.networking.pusl.PUSLConfiguration;
import com.fentafen.gua.networking.pusl.PUSLService;

public class ChangePasswordCommand extends BaseCommand<CommandDelegate> implements CommandDelegate { 

	private String username;
	private String token;
	private String newPassword;
	private PUSLConfiguration puslConfiguration;
	private PUSLService puslService;
	private String appName;
	 

	public ChangePasswordCommand(final String username,
										   final String token,
										   final String newPassword,
										   final String appName,
										   final PUSLConfiguration puslConfiguration,
										   final PUSLService puslService,
										   final CommandDelegate listener) {

		super(listener);
		this.username = username;
		this.token = token;
		this.newPassword = newPassword;		
		this.puslConfiguration = puslConfiguration;
		this.puslService = puslService;
		this.appName = appName;
	}
	

	@Override
	public void doWork() {

		ValidateTokenCommand cmd = new ValidateTokenCommand(token,
																	 puslConfiguration,
																	 puslService,
																	 new ValidateTokenDelegate() {

				@Override
				public void validationResult(ValidateResult result) {
					// once the token is validated move to the next step; the overall command failure/success
					// will be that of the final change password step
					if (result == ValidateResult.TokenValidated) { 
						// Passing ChangePasswordCommand.this, not the inner delegate, routes the
						// password step's result through the outer forwarding methods.
						NewPasswordCommand cmd = new NewPasswordCommand(username, 
											token, newPassword, appName, puslConfiguration, puslService,
											ChangePasswordCommand.this);
						cmd.execute();
					}
					else {
						GUAError error = new GUAError("Token sent to server was rejected", GUAError.ErrorCode.TokenRejected);
						getDelegate().callFailed(error);
					}
				}

				// Success of the validation step alone is ignored; the caller hears success only
				// from the password step.
				@Override
				public void callSucceeded() { }

				@Override
				public void callFailed(GUAError error) { 
					getDelegate().callFailed(error);
				}
			});

		cmd.execute();
	}

	/*
	 * return callers failure
	 */
	@Override
	public void callFailed(GUAError error) { 
		getDelegate().callFailed(error);
	}

	/*
	 * return callers success
	 */
	@Override
	public void callSucceeded(){ 
		getDelegate().callSucceeded();
	}
}
