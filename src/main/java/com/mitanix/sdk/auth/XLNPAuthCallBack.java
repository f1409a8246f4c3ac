/*
 * Result codes and the single callback through which login, account switch, transfer and binding
 * outcomes reach the caller.
 */
package com.mitanix.sdk.auth;

public interface XLNPAuthCallBack {

    int LOGIN_SUCCESS = 0;
    int LOGIN_FAIL = 1;
    int SWITCH_ACCOUNT_SUCCESS = 2;
    int SWITCH_ACCOUNT_ERROR = 3;
    int ACCOUNT_TRANSFER_SUCCESS = 4; //帐号转移
    int BINDING_SUCCESS = 5;


    public void onCallBack(int type, String userId, String userToken, String error);
}
