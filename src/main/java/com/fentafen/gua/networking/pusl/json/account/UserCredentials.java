/*
 * Holds the values of a new account, filled through setters. isValid only checks that the four
 * string fields are non-null, so empty strings pass. The int fields are never checked and stay 0
 * when not set. Only the user name and password can be read back.
 */
package com.fentafen.gua.networking.pusl.json.account;

/**
 * The credentials of a new account.
 */
public class UserCredentials {

    private String userName;
    private String password;
    private String emailId;
    /**
     * When setSecurityQuestionId is never called this stays 0, and isValid takes no account of it.
     */
    private int securityQuestionId;
    private String securityAnswer;
    private int userChannel;

    /**
     * True when the user name, password, email and security answer are all given.
     */
    public boolean isValid() {
        return userName != null && password != null && emailId != null && securityAnswer != null;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setSecurityQuestionId(int securityQuestionId) {
        this.securityQuestionId = securityQuestionId;
    }

    public void setSecurityAnswer(String securityAnswer) {
        this.securityAnswer = securityAnswer;
    }

    public void setUserChannel(int userChannel) {
        this.userChannel = userChannel;
    }
}
