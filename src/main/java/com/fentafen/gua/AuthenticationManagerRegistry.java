/*
 * Keeps one process-wide map from string keys to AuthenticationManager instances. It builds a
 * manager from a provider the first time a key is registered, and later lookups return that stored
 * manager.
 */
package com.fentafen.gua;

import com.fentafen.gua.providers.ServiceProvider;

import java.util.Collection;
import java.util.HashMap;

public class AuthenticationManagerRegistry {

    /**
     * Created lazily on the first sharedInstance call.
     */
    private static AuthenticationManagerRegistry instance;
    private final HashMap<String, AuthenticationManager> registry = new HashMap<String, AuthenticationManager>(1);

    private AuthenticationManagerRegistry() { }

    public static AuthenticationManagerRegistry sharedInstance() {
        if (instance == null) {
            instance = new AuthenticationManagerRegistry();
        }
        return instance;
    }

    public void registerAuthenticationManager(String key, ServiceProvider provider) {
        // Registering a key that already exists keeps the existing manager and ignores the new
        // provider.
        if (!registry.containsKey(key)) {
            AuthenticationManager authManager = new AuthenticationManager(provider);
            registry.put(key, authManager);
        }
    }

    public AuthenticationManager getAuthenticationManager(String key) {
        // Returns null for a key that was never registered.
        return registry.get(key);
    }

    public Collection<AuthenticationManager> getRegisteredAuthenticationManagers() {
        // HashMap.values is a live view, so later registrations appear in it.
        return registry.values();
    }

}
