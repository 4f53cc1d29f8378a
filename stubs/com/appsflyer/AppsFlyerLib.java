package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer attribution SDK (served only as a proprietary AAR that talks to its
 * own servers): the four calls AppFlyerHelper makes; it records what it is given.
 */
public class AppsFlyerLib {

	private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

	public final List<String> records = new ArrayList<String>();

	public static AppsFlyerLib getInstance() {
		return INSTANCE;
	}

	public void startTracking(Application application, String devKey) {
		record("startTracking " + application.getPackageName() + " " + devKey);
	}

	public void setImeiData(String imei) {
		record("imei " + imei);
	}

	public void setAndroidIdData(String androidId) {
		record("androidId " + androidId);
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		record("event " + eventName + " " + eventValues);
	}

	private void record(String what) {
		records.add(what);
		Log.i("AppsFlyer", what);
	}
}
