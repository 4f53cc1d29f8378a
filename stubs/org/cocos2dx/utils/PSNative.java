package org.cocos2dx.utils;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * Stand-in for the engine's PSNative device helper (not rebuilt here): the device id stands for
 * the IMEI, and the OpenUDID is made once per run.
 */
public class PSNative {

	private static final String OPEN_UDID = UUID.randomUUID().toString();

	public static String getIMEI(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getOpenUDID() {
		return OPEN_UDID;
	}
}
