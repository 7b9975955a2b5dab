/*
 * Bean for the create-user reply: a numeric status, a list of error code strings and a
 * fingerprint. ServerMessage maps each code string to a constant. errorsAsEnums converts the list,
 * and the query methods rebuild that list on every call and scan it for particular constants.
 */
package com.fentafen.gua.networking.pusl.json.account;

import android.util.Log;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateUserResponse {

    private static final String TAG = CreateUserResponse.class.getName();

    /**
     * Each constant's errCode is the string the server puts in the errors list, for example "306"
     * for USERNAME_ALREADY_TAKEN.
     */
    public enum ServerMessage {
        USER_CREATED_SUCCESSFULLY("1"), USERNAME_NOT_VALID("301"), PASSWORD_NOT_VALID("302"), EMAIL_NOT_VALID("303"), SEC_QUESTION_NOT_VALID("304"),
        SEC_ANSWER_NOT_VALID("305"), USERNAME_ALREADY_TAKEN("306"), JSON_NOT_VALID("307"), RUNTIME_EXCEPTION("308"), USER_CHANNEL_INVALID("309"),
        TAX_TYPE_INVALID("310");

        private String errCode;
        /**
         * Filled by the static block after all constants exist, keyed by errCode.
         */
        private static final Map<String, ServerMessage> lookup = new HashMap<String, ServerMessage>();
        static{
            for (ServerMessage s : EnumSet.allOf(ServerMessage.class)) {
                lookup.put(s.getErrCode(), s);
            }
        }

        ServerMessage(String errCode) {
            this.errCode = errCode;
        }

        public String getErrCode() {
            return errCode;
        }

        /**
         * Returns null for any code not in the table, such as "999".
         */
        public static ServerMessage get(String errCode) {
            return lookup.get(errCode);
        }
    }

    /**
     * CreateUserResponseEnvelope treats a status of 1 as success.
     */
    private int status;
    private List<String> errors;
    private String fingerPrint;

    /**
     * Only five codes count as validation errors. SEC_QUESTION_NOT_VALID, JSON_NOT_VALID,
     * RUNTIME_EXCEPTION, USER_CHANNEL_INVALID and TAX_TYPE_INVALID do not, so an error list of
     * ["310"] returns false.
     */
    public boolean hasValidationErrors() {
        for (ServerMessage aMessage : errorsAsEnums()) {
            switch (aMessage) {
                case USERNAME_NOT_VALID:
                case PASSWORD_NOT_VALID:
                case EMAIL_NOT_VALID:
                case SEC_ANSWER_NOT_VALID:
                case USERNAME_ALREADY_TAKEN:
                    return true;
            }
        }

        return false;
    }

    /**
     * Each is* check calls errorsAsEnums again, so it re-parses the list and logs any unknown
     * codes again each time.
     */
    public boolean isUsernameInvalid() {
        for (ServerMessage aMessage : errorsAsEnums()) {
            if (aMessage == ServerMessage.USERNAME_NOT_VALID) {
                return true;
            }
        }

        return false;
    }

    public boolean isUsernameAlreadyTaken() {
        for (ServerMessage aMessage : errorsAsEnums()) {
            if (aMessage == ServerMessage.USERNAME_ALREADY_TAKEN) {
                return true;
            }
        }

        return false;
    }

    public boolean isPasswordInvalid() {
        for (ServerMessage aMessage : errorsAsEnums()) {
            if (aMessage == ServerMessage.PASSWORD_NOT_VALID) {
                return true;
            }
        }

        return false;
    }

    public boolean isEmailInvalid() {
        for (ServerMessage aMessage : errorsAsEnums()) {
            if (aMessage == ServerMessage.EMAIL_NOT_VALID) {
                return true;
            }
        }

        return false;
    }

    public boolean isSecurityAnswerInvalid() {
        for (ServerMessage aMessage : errorsAsEnums()) {
            if (aMessage == ServerMessage.SEC_ANSWER_NOT_VALID) {
                return true;
            }
        }

        return false;
    }

    /**
     * Requires errors to be set, because it iterates getErrors() with no null check. Unknown codes
     * are logged and dropped, so ["306","999"] yields [USERNAME_ALREADY_TAKEN].
     */
    public List<ServerMessage> errorsAsEnums(){
        List<ServerMessage> messages = new ArrayList<ServerMessage>();
        for (String errCode : getErrors()){
            ServerMessage message = ServerMessage.get(errCode);
            if(message != null){
                messages.add(message);
            }else {
                Log.e(TAG, "CreateUserResponse contains unrecognized error code: " + errCode);
            }

        }
        return messages;
    }


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<String> getErrors() {
        return errors;
    }

    public void setErrors(List<String> errors) {
        this.errors = errors;
    }

    public String getFingerPrint() {
        return fingerPrint;
    }

    public void setFingerPrint(String fingerPrint) {
        this.fingerPrint = fingerPrint;
    }

    @Override
    public String toString() {
        return "CreateUserResponse{" +
                "status=" + status +
                ", errors=" + errors +
                ", fingerPrint='" + fingerPrint + '\'' +
                '}';
    }
}
