/*
 * Holds one process-wide Application reference so that code outside Android components can reach
 * string resources and the private "GUAPreferences" shared preferences. configureHook must be
 * called first. Each accessor checks the stored Application and throws IllegalStateException until
 * it has been set.
 */
package com.fentafen.gua.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Hook that will retrieve Android Application objects/resources. Needs to be configured with the Application before use!
 */
public class FrameworkHook {

    public static final String GUA_PREFERENCES_KEY = "GUAPreferences";
    private static FrameworkHook instance;

    private Application app;

    private FrameworkHook() {
    }

    /**
     * The instance is created on the first call and later calls return the same object, so a
     * configuration made by one caller is seen by all.
     */
    public static FrameworkHook getInstance() {
        if (instance == null) {
            instance = new FrameworkHook();
        }
        return instance;
    }

    /**
     * Calling this again replaces the stored Application, and passing null makes the accessors
     * throw again.
     */
    public void configureHook(Application app) {

        this.app = app;
    }

    public Application getApplication() {

        if (this.app == null) {
            throw new IllegalStateException("Framework hook not configured properly!");
        }

        return app;
    }

    public String getString(int resId) {
        if (this.app == null) {
            throw new IllegalStateException("Framework hook not configured properly!");
        }

        return app.getString(resId);
    }

    public SharedPreferences getSharedPreferences() {
        if (this.app == null) {
            throw new IllegalStateException("Framework hook not configured properly!");
        }

        // MODE_PRIVATE keeps the preference file to this app, and every call opens the same named
        // file.
        return app.getSharedPreferences(GUA_PREFERENCES_KEY, Context.MODE_PRIVATE);
    }
}
