package com.aldatia.authclient_three;

/**
 * 以下為Auth 與 GW 間的 Command Type
 * 此處的定義千萬不能變!!
 * {@hide}
 */
public enum AuthCommandType {
    OpenIDLogin(0),
    GuestLogin(1),

    QueryOpenID(2),
    BindingOpenID(3),
    GetAccTransferToken(4),

    TransferTokenQuery(5),
    UseAccountMigrate(7),
    DeactiveAccount(6),

    QALogin(8),
    SwitchOpenID(9),

    AccountMigrateLogin(10),
	//intagent
    GetHelmetInfo(11),
    GetToolListState(12),
    GetToolListBookmark(13),
	
	//fb
	QueryFBConnection(14),
	FBBinding(15),
	FBSwitch(16),
	FBLogin(17),
	QuerySwitchOpenID(18),
	
	SendDebugLog(19),
	
	QueryVIP(20);


    private final int AuthTypevalue;

    private AuthCommandType(int value) {
        AuthTypevalue = value;
    }

    public int getIntValue() {
        return AuthTypevalue;
    }
}
