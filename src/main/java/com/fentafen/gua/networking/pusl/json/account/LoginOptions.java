/*
 * Holds one flag in a create-user request for saving the fingerprint, which is false until it is
 * set.
 */
package com.fentafen.gua.networking.pusl.json.account;

public class LoginOptions {

    private boolean saveFingerPrint;

    public boolean isSaveFingerPrint() {
        return saveFingerPrint;
    }

    public void setSaveFingerPrint(boolean saveFingerPrint) {
        this.saveFingerPrint = saveFingerPrint;
    }
}
