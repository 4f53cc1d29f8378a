package com.weldavel.game321sdk.tools;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The SDK's settings: the app id and the MyCard switch from the manifest's meta-data, and the
 * language that NGamesAgent.setConfigLang stored.
 */
public class NGameDefinition {

	private static final String PREFS = "com_weldavel_game321sdk";

	public static String getNGameAppID(Context context) {
		return getMetaData(context, "ngame_app_id");
	}

	public static String getNGameMyCard(Context context) {
		return getMetaData(context, "ngame_mycard");
	}

	public static String getNGameLang(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("lang", "en");
	}

	public static void setNGameLang(Context context, String lang) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("lang", lang).apply();
	}

	// aapt stores "true" or a number as such, so the value is read as an object and given as text
	private static String getMetaData(Context context, String key) {
		try {
			return String.valueOf(context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.get(key));
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
