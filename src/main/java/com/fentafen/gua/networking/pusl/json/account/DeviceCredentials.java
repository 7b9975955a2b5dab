/*
 * Carries the client's remote IP address inside a create-user request.
 */
package com.fentafen.gua.networking.pusl.json.account;

public class DeviceCredentials {

    private String remoteIP;

    public String getRemoteIP() {
        return remoteIP;
    }

    public void setRemoteIP(String remoteIP) {
        this.remoteIP = remoteIP;
    }

}
