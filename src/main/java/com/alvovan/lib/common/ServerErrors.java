package com.alvovan.lib.common;

/**
 * Server Error Codes
 */
public class ServerErrors {

    /**
     * Username or Email doesn't exist
     */
    public static final int LOGIN_FAILED_REASON_EMAIL_OR_USERNAME_DOESNT_EXIST = 0;
    /**
     * Password don't match to Username or Email
     */
    public static final int LOGIN_FAILED_REASON_PASSWORD_DONT_MATCH = 1;
    /**
     * General login error
     */
    public static final int LOGIN_FAILED_REASON_ERROR = 2;
    /**
     * Registered Facebook User
     */
    public static final int LOGIN_FAILED_REASON_FACEBOOK_REGISTERED_USER = 3;
}
