/*
 * Asks the service provider's lock-check endpoint whether a username is locked, posting it as the
 * userName form field. A parsed response becomes a Locked or NotLocked accountStatus callback.
 * Network errors and unparseable responses become callFailed.
 */
package com.fentafen.gua.authentication.saml;

import com.fentafen.gua.authentication.saml.json.UserLockResponse;
import com.fentafen.gua.commands.BaseCommand;
import com.fentafen.gua.errors.GUAError;
import com.fentafen.gua.networking.NetworkClientFactory;
import com.fentafen.gua.providers.ServiceProvider;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class IsAccountLockedCommand extends BaseCommand<IsAccountLockedDelegate> {
    private String username;

    public IsAccountLockedCommand(ServiceProvider aProvider, String aUsername, IsAccountLockedDelegate aDelegate) {
        super(aProvider, aDelegate);
        this.username = aUsername;
    }

    @Override
    public void doWork() {
        String accountLockEndpoint = getProvider().getAccountLockCheckUrl();
        RequestParams requestParams = new RequestParams("userName", username);
        AsyncHttpClient client = NetworkClientFactory.getAsyncHttpClient();
        client.post(null, accountLockEndpoint, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                // The delegate gets callSucceeded as soon as the HTTP call returns, before the
                // body is parsed, and a parse failure then also produces callFailed.
                getDelegate().callSucceeded();
                try {
                    // Any exception from parsing the JSON or reading the lock flag is reported as
                    // an internal error rather than a network one.
                    UserLockResponse lockResponse = UserLockResponse.fromJSON(content);
                    if(lockResponse.isAccountLock()) {
                        getDelegate().accountStatus(IsAccountLockedDelegate.AccountStatus.Locked);
                    } else {
                        getDelegate().accountStatus(IsAccountLockedDelegate.AccountStatus.NotLocked);
                    }
                } catch (Exception e) {
                    getDelegate().callFailed(GUAError.internalError("Error while attempting to obtain account lock status", e));
                }
            }

            @Override
            public void onFailure(Throwable throwable, String content) {
                getDelegate().callFailed(GUAError.networkError("Network error while obtaining account lock status.", throwable));
            }
        });
    }
}
