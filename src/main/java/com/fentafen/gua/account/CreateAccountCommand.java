/*
 * Registers a new user account through the PUSL service after first running IsAccountLockedCommand
 * for the same username. Once that check reports an account status, doRealWork salts the password
 * in the credentials and wraps them in a CreateUserRequest inside an envelope. It then sets the
 * user channel and tax type and calls puslService.createUser with the authorization and expiry
 * headers inherited from PUSLCommand. The delegate receives callSucceeded, validationErrorsPresent
 * with the server's validation errors, or callFailed.
 */
package com.fentafen.gua.account;

import com.fentafen.gua.authentication.saml.IsAccountLockedCommand;
import com.fentafen.gua.authentication.saml.IsAccountLockedDelegate;
import com.fentafen.gua.commands.SaltingRequiredCommand;
import com.fentafen.gua.errors.GUAError;
import com.fentafen.gua.networking.pusl.PUSLCommand;
import com.fentafen.gua.networking.pusl.PUSLConfiguration;
import com.fentafen.gua.networking.pusl.PUSLService;
import com.fentafen.gua.networking.pusl.json.account.CreateUserRequest;
import com.fentafen.gua.networking.pusl.json.account.CreateUserRequestEnvelope;
import com.fentafen.gua.networking.pusl.json.account.CreateUserResponseEnvelope;
import com.fentafen.gua.networking.pusl.json.account.UserCredentials;
import com.fentafen.gua.providers.ServiceProvider;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateAccountCommand extends PUSLCommand<CreateAccountDelegate> {
	
	private UserCredentials userCredentials;
  /**
   * null and -1 mean not supplied; the first constructor leaves them so, which makes doRealWork
   * use channel 4 with no tax type.
   */
  private CreateUserRequest.TaxType taxType = null;
  private int channelNumber = -1;
  private ServiceProvider provider;

  public CreateAccountCommand(
          ServiceProvider provider,
          UserCredentials someUserCredentials,
          PUSLConfiguration puslConfiguration,
          PUSLService puslService,
          CreateAccountDelegate aDelegate) {
		
    // The path "/create" and method "POST" go to PUSLCommand with the configuration and service.
    super(puslConfiguration, "/create", "POST", puslService, aDelegate);
		userCredentials = someUserCredentials;
    this.provider = provider;
	}
  
  public CreateAccountCommand(ServiceProvider provider,
                              UserCredentials userCred,
                              CreateUserRequest.TaxType taxType,
                              int channelNumber,
                              PUSLConfiguration puslConfiguration,
                              PUSLService puslService,
                              CreateAccountDelegate aDelegate) {

    super(puslConfiguration, "/create", "POST", puslService, aDelegate);
    userCredentials = userCred;
    this.taxType = taxType;
    this.channelNumber = channelNumber;
    this.provider = provider;
  }

	@Override
	public void doWork() {
    IsAccountLockedCommand command = new IsAccountLockedCommand(provider,userCredentials.getUserName(), new IsAccountLockedDelegate() {
      @Override
      public void accountStatus(AccountStatus aStatus) {
        doRealWork();
      }

      @Override
      public void callSucceeded() {

      }

      @Override
      public void callFailed(GUAError error) {
        getDelegate().callFailed(error);
      }
    });

    command.execute();
	}
	
	private void doRealWork() {
		if(userCredentials != null) {
			// The salted value replaces the password inside the same UserCredentials object the
			// caller passed in, so that object holds the salted form from here on.
			userCredentials.setPassword(SaltingRequiredCommand.createSaltedPassword(userCredentials.getUserName(), userCredentials.getPassword()));
		}
		
		CreateUserRequest createUserRequest = new CreateUserRequest();
		createUserRequest.setUserCredentials(userCredentials);
		
		CreateUserRequestEnvelope requestEnvelope = new CreateUserRequestEnvelope();
		requestEnvelope.setUserCreateRequest(createUserRequest);

    // Both values must be supplied to take effect; with taxType set but channelNumber -1, the
    // request still goes out on channel 4 with no tax type.
    if(taxType != null && channelNumber != -1) {
      userCredentials.setUserChannel(channelNumber);
      createUserRequest.setTaxType(taxType);
    }
    else {
      userCredentials.setUserChannel(4);
      createUserRequest.setTaxType(null);
    }
		
		puslService.createUser(requestEnvelope, puslHeaders.getAuthorizationHeader(), puslHeaders.getExpiresHeader(), new Callback<CreateUserResponseEnvelope>() {
			@Override
			public void success(CreateUserResponseEnvelope responseEnv, Response response) {
        // A null envelope skips both checks and ends in the generic callFailed branch.
        if(responseEnv != null && responseEnv.puslCallSucceeded()) {
					getDelegate().callSucceeded();
          return;
				}
				
				// Validation errors go to validationErrorsPresent, not callFailed, with the
				// server's error list wrapped in ValidationResults.
				if(responseEnv != null && responseEnv.getCreateUserResponse().hasValidationErrors()) {	
					ValidationResults validationResults = new ValidationResults(responseEnv.getCreateUserResponse().getErrors());
					getDelegate().validationErrorsPresent(validationResults);
          return;
				}
				else {
          getDelegate().callFailed(GUAError.internalError(
              "Create account call failed (not due to validation errors). " +
              "Possible unexpected response returned from server."));
				}
			}
			
			@Override
			public void failure(RetrofitError retrofitError) {
        // Transport failures follow the same precedence as the IDP commands: 401 first, then
        // network error, else internal, with status 0 when there was no response.
        int statusCode = 0;

        if(retrofitError.getResponse() != null) { statusCode = retrofitError.getResponse().getStatus(); }

        GUAError error;
        if(statusCode == 401) {
          error = GUAError.authFailure(retrofitError.getMessage(), retrofitError.getCause());
        }
        else if(retrofitError.isNetworkError()) {
          error = GUAError.networkError(retrofitError.getMessage(), retrofitError.getCause());
        }
        else {
          error = GUAError.internalError(retrofitError.getMessage(), retrofitError.getCause());
        }

        error.setStatusCode(statusCode);
				getDelegate().callFailed(error);
			}
		});
	}
}
