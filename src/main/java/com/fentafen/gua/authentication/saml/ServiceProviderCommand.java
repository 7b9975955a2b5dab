package com.fentafen.gua.authentication.saml;

import com.fentafen.gua.commands.BaseCommand;
import com.fentafen.gua.commands.CommandDelegate;
import com.fentafen.gua.networking.NetworkClientFactory;
import com.fentafen.gua.providers.ServiceProvider;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * A command that provides helper logic to the framework in order to retrieve cookies returned from the service provider.
 *
 * @param <T> the type of command delegate interface to be used with this specific command
 */
public abstract class ServiceProviderCommand<T extends CommandDelegate> extends BaseCommand<T> {
    protected ServiceProviderCommand(ServiceProvider provider, T delegate) {
        super(provider, delegate);
    }

    /**
     * Returns a session for the first cookie whose name starts with "_shibsession_", or null if
     * there is none. The store is shared, so a cookie from any earlier request also matches.
     */
    protected ShibbolethSession getSessionFromCookies() {
        CookieStore cookieJar = NetworkClientFactory.getStore();
        ShibbolethSession session = null;

        for (Cookie aCookie : cookieJar.getCookies()) {
            if(aCookie.getName().startsWith("_shibsession_")) {
                session = new ShibbolethSession(aCookie);
                break;
            }
        }

        return session;
    }
}
