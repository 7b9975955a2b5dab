/*
 * Ends the session with the service provider by issuing a GET to its logout URL and reporting the
 * outcome to a plain CommandDelegate.
 */
package com.fentafen.gua.authentication;

import com.fentafen.gua.commands.BaseCommand;
import com.fentafen.gua.commands.CommandDelegate;
import com.fentafen.gua.errors.GUAError;
import com.fentafen.gua.networking.NetworkClientFactory;
import com.fentafen.gua.providers.ServiceProvider;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Command to tell the backend we want to discard our session.
 */
public class LogoutCommand extends BaseCommand<CommandDelegate> {

	public LogoutCommand(ServiceProvider provider, CommandDelegate delegate) {
		super(provider, delegate);
	}

	@Override
	public void doWork() {
		String logoutEndpoint = getProvider().getLogoutUrl();
        // A provider with no logout URL needs no network call, so the command reports success
        // immediately.
        if(logoutEndpoint == null) {
            getDelegate().callSucceeded();
            return;
        }

        AsyncHttpClient client = NetworkClientFactory.getAsyncHttpClient();
        // The body of a successful response is ignored; only a failed request is reported, wrapped
        // as a network error with its cause attached.
        client.get(null, logoutEndpoint, null, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                getDelegate().callSucceeded();
            }

            @Override
            public void onFailure(Throwable throwable, String content) {
                getDelegate().callFailed(GUAError.networkError("Network error while logging out from service provider", throwable));
            }
        });
	}
}
