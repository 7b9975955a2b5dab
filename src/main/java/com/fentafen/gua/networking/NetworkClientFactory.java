/*
 * Keeps one shared AsyncHttpClient for the library, built on the first getAsyncHttpClient call. At
 * that point it gets a persistent cookie store, a 30-second timeout, the library user agent,
 * optional lenient SSL, and redirect handling turned off. getHttpClient and the cookie helpers all
 * work on that same instance and its store.
 */
package com.fentafen.gua.networking;

import com.fentafen.gua.networking.ssl.AcceptCertSSLClient;
import com.fentafen.gua.util.FrameworkHook;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;

public class NetworkClientFactory {
	
	private static AsyncHttpClient client;
	private static final int DEFAULT_TIMEOUT = 30000;
	/**
	 * This flag is read only when the client is first built, so setAcceptInvalidCerts has effect
	 * only if called before the first getAsyncHttpClient.
	 */
	private static boolean acceptInvalidCerts = false;
    /**
     * The store stays null until the client is created, so clearCookies does nothing before then.
     */
    private static CookieStore store;
	
	/**
	 * Returns a pre-configured asyncHttpClient with cookies, a timeout, and a managed persistent cookie store. It will NOT allow redirects
	 */
	public static AsyncHttpClient getAsyncHttpClient(){
		
		if(client == null){
			// The cookie store needs the application from FrameworkHook, so that hook must be
			// ready before the first call.
			store = new PersistentCookieStore(FrameworkHook.getInstance().getApplication());
			client = new AsyncHttpClient();
			client.setCookieStore(store);
			client.setTimeout(DEFAULT_TIMEOUT);
			client.setUserAgent(GUA_LIB_USER_AGENT);
            if(acceptInvalidCerts)
            	client.setSSLSocketFactory(AcceptCertSSLClient.newSSLSocketFactory());
			// client is already assigned at this point, so getHttpClient returns the underlying
			// client instead of building another one.
			getHttpClient().getParams().setBooleanParameter("http.protocol.handle-redirects", false);
		}
		
		return client;
	}
	
	public static HttpClient getHttpClient(){
		return getAsyncHttpClient().getHttpClient();
	}
	
	public static void clearCookies(){
        if(store != null)
            store.clear();
	}

    public static void setAcceptInvalidCerts(boolean acceptInvalidCerts)
    {
        NetworkClientFactory.acceptInvalidCerts = acceptInvalidCerts;
    }

	public static CookieStore getStore() {
		return store;
	}

	/**
	 * Changing this value later does not affect a client that already exists, because the user
	 * agent is applied only at creation.
	 */
	public static String GUA_LIB_USER_AGENT = "GUA Library/2.5/Android";
}
