/*
 * Robolectric test that drives one game session end to end, printing the whole log to standard
 * output. Its two static helpers, which register the billing service and read the script's last
 * answer, are also used by GameTest.
 */
package org.ngames.xmdmlrj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import java.util.List;

import com.android.vending.billing.PlayBillingStandIn;
import com.lanrenia.summer.PlatformAPI;
import com.lanrenia.summer.SummerPaySDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric launches AppActivity with Play's billing; Lua's calls follow, and what
 * Lua receives is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	/** Play's billing, installed as a device has it. */
	public static PlayBillingStandIn installBilling() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		PlayBillingStandIn billing = new PlayBillingStandIn(app);
		// The same explicit intent IabHelper builds, so its isIabServiceAvailable query and its
		// bindService both resolve to the billing object registered here.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
		// Without this resolve entry the package manager query comes back empty and IabHelper's
		// setup reports no billing service.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
		// Binding with this intent hands back billing as the service binder, which IabHelper wraps
		// with IInAppBillingService.Stub.asInterface.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), billing);
		return billing;
	}

	/** What Lua received last, once the GL thread has run. */
	public static String lua() {
		// Running the main looper first delivers posted work, such as IabHelper's async answers,
		// before the log is read.
		shadowOf(Looper.getMainLooper()).idle();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Lua");
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void play() throws Exception {
		ShadowLog.stream = System.out;
		PlayBillingStandIn billing = installBilling();
		ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
		SummerPaySDK.addScriptListener(1);
		System.out.println("canMakePurchases: " + SummerPaySDK.canMakePurchases());

		PlatformAPI.showLoginView("10001");
		ShadowDialog.getLatestDialog().findViewById(com.weldavel.game321sdk.R.id.btn_guest).performClick();
		PlatformAPI.shareFaceBook("{\"share\":\"text\",\"title\":\"Summer\",\"linkUrl\":\"https://game.example/\"}");

		SummerPaySDK.purchage("gem.100", "consumer");
		Activity activity = game.get();
		// The buy screen's answer is fed back by hand, with the request code the activity last
		// sent and billing.checkout() as the result intent.
		shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
				Activity.RESULT_OK, billing.checkout());
		lua();
		game.destroy();
	}
}
