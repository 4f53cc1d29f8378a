/*
 * Immutable record of one sign-in or bind answer, built by LoginDialog and handed to the game
 * through NGamesAgent.onLogin; every field is set once in the constructor.
 */
package com.weldavel.game321sdk.util;

/**
 * A signed-in user; the message type tells a sign-in ("login") from a bind ("bind").
 */
public class UserInfo {

	private final String mId;
	private final String mUserName;
	private final String mUserType;
	private final String mServiceToken;
	private final String mMessageType;

	public UserInfo(String id, String userName, String userType, String serviceToken, String messageType) {
		mId = id;
		mUserName = userName;
		// LoginDialog sets "guest" for the device-id sign-in and "account" for name and password.
		mUserType = userType;
		mServiceToken = serviceToken;
		mMessageType = messageType;
	}

	public String getId() {
		return mId;
	}

	public String getUserName() {
		return mUserName;
	}

	public String getUserType() {
		return mUserType;
	}

	public String getServiceToken() {
		return mServiceToken;
	}

	public String getMessageType() {
		return mMessageType;
	}
}
