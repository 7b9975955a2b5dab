/*
 * Bean for a create-user request. It holds user, device and application credentials, login options
 * and a tax type.
 */
package com.fentafen.gua.networking.pusl.json.account;

public class CreateUserRequest {

    /**
     * Starts as null and must be set, while the device, application and login parts start as empty
     * default instances.
     */
    private UserCredentials userCredentials;
    private DeviceCredentials deviceCredentials = new DeviceCredentials();
    private ApplicationCredentials applicationCredentials = new ApplicationCredentials();
    private LoginOptions loginOptions = new LoginOptions();


    /**
     * Null unless set, so a request can carry no tax type.
     */
    private TaxType taxType;

    public UserCredentials getUserCredentials() {
        return userCredentials;
    }

    public void setUserCredentials(UserCredentials userCredentials) {
        this.userCredentials = userCredentials;
    }

    public DeviceCredentials getDeviceCredentials() {
        return deviceCredentials;
    }

    public void setDeviceCredentials(DeviceCredentials deviceCredentials) {
        this.deviceCredentials = deviceCredentials;
    }

    public ApplicationCredentials getApplicationCredentials() {
        return applicationCredentials;
    }

    public void setApplicationCredentials(ApplicationCredentials applicationCredentials) {
        this.applicationCredentials = applicationCredentials;
    }

    public LoginOptions getLoginOptions() {
        return loginOptions;
    }

    public void setLoginOptions(LoginOptions loginOptions) {
        this.loginOptions = loginOptions;
    }

    public TaxType getTaxType() {
        return taxType;
    }

    public void setTaxType(TaxType taxType) {
        this.taxType = taxType;
    }

    /**
     * Each constant carries a display name that toString returns. Only TCL differs: toString gives
     * "Basic" while name() still gives "TCL", and every other constant's display name matches its
     * own name.
     */
    public enum TaxType {
        TCL("Basic"), OPP("OPP"), TCD("TCD"), OTP("OTP"), TCF("TCF"), SIG("SIG"), TIP("TIP"), TFM("TFM"), TPM("TPM");

        private String typeName;

        private TaxType(String typeName) {
            this.typeName = typeName;
        }

        public String toString() {
            return typeName;
        }
    }
}
