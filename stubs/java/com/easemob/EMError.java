// Stand-in for the EaseMob chat SDK's error codes.
package com.easemob;

public class EMError {
    /** No such user, or the password differs from the account's. */
    public static final int WRONG_USER_OR_PASSWORD = -1005;
}
