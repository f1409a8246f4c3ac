/*
 * Defines the integer result codes reported to listener callbacks, such as
 * NPFBLogInDialogFragment's onEvent, each constant carrying a fixed int value. getValue converts a
 * constant to its code, and valueOf(int) maps a code back to its constant, returning null when no
 * constant matches.
 */
package com.aldatia.authclient_three;

public enum NPCallBackKeys {
	PermissionsDenied(-2), 
	SignInError(-1), 
	GooglePlaySignOutSuccess(0), 
	NPSignInSuccess(1), 
	NotSigned(2), 
	SuccessfullyCompletedQuest(3), 
	QuestReturnJson(4), 
	GooglePlaySignInSuccess(10), 
	Bind(22), 
	Unbind(23), 
	BindindSuccess(24), 
	SwitchAccountSuccess(25), 
	AccountTransferSuccess(35), 
	SwitchAccountError(-25), 
	SwitchBindDialogClose(-26), 
	AccountTransferDialogClose(-35), 
	NetworkError(-500);

	private int value;

	private NPCallBackKeys(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Overloads the enum's built-in valueOf(String). Each case must mirror a constructor value, so
	 * a new constant also needs a new case here; an unknown code such as 5 returns null.
	 */
	public static NPCallBackKeys valueOf(int value) {
		switch (value) {
		case -2:
			return PermissionsDenied;
		case -1:
			return SignInError;
		case 0:
			return GooglePlaySignOutSuccess;
		case 1:
			return NPSignInSuccess;
		case 2:
			return NotSigned;
		case 3:
			return SuccessfullyCompletedQuest;
		case 4:
			return QuestReturnJson;
		case 10:
			return GooglePlaySignInSuccess;
		case 22:
			return Bind;
		case 23:
			return Unbind;
		case 24:
			return BindindSuccess;
		case 25:
			return SwitchAccountSuccess;
		case 35:
			return AccountTransferSuccess;
		case -25:
			return SwitchAccountError;
		case -26:
			return SwitchBindDialogClose;
		case -35:
			return AccountTransferDialogClose;
		case -500:
			return NetworkError;
		}
		return null;
	}

}
