/*
 * Posts a new password for a user to the PUSL newPassword endpoint. The request sends the
 * username, encrypted token, new password, a fixed sign-in address and the app name as a JSON data
 * map, with the superclass's authorization and expires headers. The class is package-private, so
 * only code in this package, such as ChangePasswordCommand after token validation, can create it.
 * A 200 reply leads to callSucceeded, and any other reply is mapped to a GUAError that carries the
 * numeric status and the code string.
 */
package com.fentafen.gua.forgot;

import com.fentafen.gua.commands.CommandDelegate;
import com.fentafen.gua.errors.GUAError;
import com.fentafen.gua.networking.pusl.PUSLCommand;
import com.fentafen.gua.networking.pusl.PUSLConfiguration;
import com.fentafen.gua.networking.pusl.PUSLDataMap;
import com.fentafen.gua.networking.pusl.PUSLService;
import com.fentafen.gua.networking.pusl.json.PUSLResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class NewPasswordCommand extends PUSLCommand<CommandDelegate> {

	private String username;
	private String token;
	private String newPassword;
	private String appName;

	public NewPasswordCommand(final String username,
										final String token,
										final String newPassword,
										final String appName,
										final PUSLConfiguration puslConfiguration,
										final PUSLService puslService,
										final CommandDelegate listener) {


		super(puslConfiguration, "/newPassword",
			  "POST",
			   puslService,
			   listener);

		this.username = username;
		this.token = token;
		this.newPassword = newPassword;
		this.appName = appName;
	}


	@Override
	public void doWork() {
		// Make authorization/expires calls. The superclass will construct the appropriate headers for us
		// with the proper values


		// build the json request
		PUSLDataMap data = new PUSLDataMap();
		data.put("username", username);
		data.put("encryptedToken", token);
		data.put("username", username);
		data.put("newPassword", newPassword);
		data.put("signInURL", "http://gualibrary.company.example/");
		data.put("appName", appName);


		// perform request
		puslService.changePassword(data,
										   puslHeaders.getAuthorizationHeader(),
										   puslHeaders.getExpiresHeader(),
										   new Callback<PUSLResponse>() {

				@Override
				public void success(PUSLResponse puslResponse, Response reply) {

					int statusCode 				 = puslResponse.getStatus(); // May throw an unhandled exception
					String errorCode 			 = null;
					GUAError error               = null;

					// Only a 200 status counts as success; error then remains null, so the shared
					// failure block is skipped.
					if (statusCode == 200) {
						getDelegate().callSucceeded();
					}
					else if (puslResponse.hasError("5001")) {
						// Five codes (5001, 5008, 5010, 5012, 5013) all map to InvalidDataError
						// with the same message, and only the code string set below tells them
						// apart. For example, a 5010 reply gives InvalidDataError with code string
						// 5010 and the reply's status.
						error = GUAError.invalidData("Invalid data sent to server");
						errorCode = "5001";
					}
					else if (puslResponse.hasError("5008")) {
						error = GUAError.invalidData("Invalid data sent to server");
						errorCode = "5008";
					}
					else if (puslResponse.hasError("5010")) {
						error = GUAError.invalidData("Invalid data sent to server");
						errorCode = "5010";
					}
					else if (puslResponse.hasError("5012")) {
						error = GUAError.invalidData("Invalid data sent to server");
						errorCode = "5012";
					}
					else if (puslResponse.hasError("5013")) {
						error = GUAError.invalidData("Invalid data sent to server");
						errorCode = "5013";
					}
					else if (puslResponse.hasError("5002")) {
						// Checks run in order, so if a reply lists both 5001 and 5011, the generic
						// invalid-data branch wins over NewPasswordIsSameAsOldPassword.
						error = new GUAError("Account not found", GUAError.ErrorCode.AccountNotFound);
						errorCode = "5002";
					}
					else if (puslResponse.hasError("5009")) {
						error = new GUAError("Security answer rejected/incorrect", GUAError.ErrorCode.SecurityAnswerIncorrect);
						errorCode = "5009";
					}
					else if (puslResponse.hasError("5011")) {
						error = new GUAError("New password is the same as the old password - to change passwords the new must differ from the old", GUAError.ErrorCode.NewPasswordIsSameAsOldPassword);
						errorCode = "5011";
					}
					else if (puslResponse.hasError("5020")) {
						error = GUAError.serverException();
						errorCode = "5020";
					}
					else {
						// Any unlisted code becomes an internal failure whose code string is the
						// first error the response offers.
						error = GUAError.internalError("Unexpected response (non documented json status) from server while getting security questions");
						errorCode = puslResponse.getFirstAvailableError();
					}

					if (error != null) {
						error.setStatusCode(statusCode);
						error.setErrorCodeStr(errorCode);
						getDelegate().callFailed(error);
					}
				}

				@Override
				public void failure(RetrofitError retrofitError) {

					GUAError error;

					// Transport failures get no status or code string here, so the error keeps the
					// default status 200.
					if (retrofitError.isNetworkError()) {
						error = GUAError.networkError(retrofitError.getMessage(), retrofitError.getCause());
					}else{
						error = GUAError.internalError(retrofitError.getMessage(), retrofitError.getCause());
					}

					getDelegate().callFailed(error);
				}
			});

	}

}
