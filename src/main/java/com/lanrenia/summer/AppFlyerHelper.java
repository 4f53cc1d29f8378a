/*
 * Starts AppsFlyer tracking for the game activity and forwards named events to it. initConext must
 * run first, because it stores the activity that trackEvent later passes to the tracker.
 * trackEvent turns a JSON array of id and value pairs into the event's value map.
 */
package com.lanrenia.summer;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.utils.PSNative;
import org.ngames.xmdmlrj.AppActivity;

public class AppFlyerHelper {
	
	private static final String APPKEY = "YOUR_APPSFLYER_DEV_KEY";
	
	private static AppActivity mContext;
	
	public static void initConext(Context context) {
		mContext = (AppActivity)context;
		AppsFlyerLib.getInstance().startTracking(mContext.getApplication(), APPKEY);
		AppsFlyerLib.getInstance().setImeiData(PSNative.getIMEI(mContext));
		AppsFlyerLib.getInstance().setAndroidIdData(PSNative.getOpenUDID());
	}
	
	public static void trackEvent(String event, String eventValues) {
		try {
			JsonArray array = Json.parse(eventValues).asArray();
			Map<String, Object> eventValue = new HashMap<String, Object>();
			for (JsonValue value : array) {
				JsonObject obj = value.asObject();
				// A repeated id overwrites the earlier value. A non-string value or a missing key
				// throws, and then the whole event is dropped and only the message is printed.
				eventValue.put(obj.get("id").asString(), obj.get("value").asString());
			}
			AppsFlyerLib.getInstance().trackEvent(mContext, event, eventValue);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
}
