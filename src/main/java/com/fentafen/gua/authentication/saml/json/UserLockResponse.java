package com.fentafen.gua.authentication.saml.json;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;

import com.fentafen.gua.util.FrameworkHook;

import org.json.JSONObject;

/**
 * The NewApi lint warning is suppressed because apply() is only called behind the SDK_INT check in
 * setSalting.
 */
@SuppressLint("NewApi")
public class UserLockResponse {
    /**
     * Flag representing a locked account.
     */
    private boolean accountLock;

    /**
     * Response code returned from request.
     */
    private int status;

    /**
     * Errors returned from the server.
     */
    private String errors;

    /**
     * Transforms the given JSON string into a UserLockResponse object.
     *
     * @param jsonString an JSON string containing user lock response
     * @return a UserLockResponse object mapping the JSON string
     */
    public static UserLockResponse fromJSON(String jsonString) {
        // A body that is not JSON or lacks one of the lock response keys throws, and the salting
        // preference is then not written.
        UserLockResponse object = new UserLockResponse();
        try {
            JSONObject jObj = new JSONObject(jsonString).getJSONObject("userLockResponse");
            object.setAccountLock(jObj.getBoolean("accountLock"));
            object.setStatus(jObj.getInt("status"));
            object.setErrors(jObj.getString("errors"));

            // A missing "salting" key writes false, so every parse that gets this far overwrites
            // the stored flag.
            if(jObj.has("salting")) {
                object.setSalting(jObj.getBoolean("salting"));
            }
            else {
                object.setSalting(false);
            }
        }
        catch(Exception ex) {
            throw new IllegalArgumentException("Malformed user lock response", ex);
        }

        return object;
    }

    /**
     * @return flag representing a locked account.
     */
    public boolean isAccountLock() {
        return accountLock;
    }

    private void setAccountLock(boolean accountLock) {
        this.accountLock = accountLock;
    }

    /**
     * @return response code returned from request.
     */
    public int getStatus() {
        return status;
    }

    private void setStatus(int status) {
        this.status = status;
    }

    /**
     * @return errors returned from the server.
     */
    public String getErrors() {
        return errors;
    }

    private void setErrors(String errors) {
        this.errors = errors;
    }

    /**
     * Stores the salting flag in the shared preferences.
     *
     * @param salting whether or not salting should take place on created credentials
     */
    private void setSalting(boolean salting) {
        // Side effect: the flag is persisted in the framework's shared preferences under
        // "gua_salting", not kept on this object.
        FrameworkHook hook = FrameworkHook.getInstance();
        SharedPreferences pref = hook.getSharedPreferences();
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean("gua_salting", salting);
        // apply() exists from API level 9 and writes asynchronously; older devices fall back to
        // the synchronous commit().
        if (Build.VERSION.SDK_INT >= 9) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
}
