// Stand-in for the EaseMob chat SDK's error codes.
package com.easemob;

public class EMError {
    public static final int USER_NOT_FOUND = -1005;
}
