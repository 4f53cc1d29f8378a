/*
 * Writes debug logs only while the static debug switch is on.
 */
package com.weldavel.game321sdk.tools;

import android.util.Log;

public class LogUtil {

	/** Set by NGamesAgent.setDebugMode. */
	public static boolean debug = false;

	public static void d(String tag, String msg) {
		if (debug) Log.d(tag, msg);
	}
}
