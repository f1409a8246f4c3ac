package com.aldatia.authclient_three;

/** Keys of the Bundle that NPPlayGameSDK hands its listener. */
public enum NPPlayGameKeys {
	NPGameUid,
	TOKEN,
	IsGooglePlayBinding,
	ICONIMAGEURL,
	DISPLAYNAME
}
