package com.fentafen.gua.authentication.saml;

import com.fentafen.gua.commands.CommandDelegate;

public interface IsAccountLockedDelegate extends CommandDelegate {

    /**
     * There are only two outcomes; a check that cannot complete goes to callFailed.
     */
    public enum AccountStatus { Locked, NotLocked };

    /**
     * Called when the check to see if a user's account is locked is successful.
     * @param accountStatus Indicates whether the account is locked or not.
     */
    public void accountStatus(AccountStatus accountStatus);

}
