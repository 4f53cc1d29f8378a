package org.ngames.xmdmlrj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.vending.billing.PlayBillingStandIn;
import com.lanrenia.summer.AppFlyerHelper;
import com.lanrenia.summer.PlatformAPI;
import com.lanrenia.summer.SummerPaySDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Android (Robolectric) launches AppActivity on a device with Play's billing, and the
 * game's Lua script makes a few calls. What Lua receives is printed (tag "Lua").
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	@Test
	public void play() throws Exception {
		ShadowLog.stream = System.out;
		PlayBillingStandIn billing = Device.installBilling();
		ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
		SummerPaySDK.addScriptListener(1);
		System.out.println("canMakePurchases: " + SummerPaySDK.canMakePurchases());

		PlatformAPI.showLoginView("10001");
		ShadowDialog.getLatestDialog().findViewById(com.weldavel.game321sdk.R.id.btn_guest).performClick();
		AppFlyerHelper.trackEvent("login", "[{\"id\":\"level\",\"value\":\"3\"}]");
		PlatformAPI.shareFaceBook("{\"share\":\"text\",\"title\":\"Summer\",\"linkUrl\":\"https://game.example/\"}");

		SummerPaySDK.purchage("gem.100", "consumer");
		Activity activity = game.get();
		shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
				Activity.RESULT_OK, billing.checkout());
		shadowOf(Looper.getMainLooper()).idle();
		game.destroy();
	}
}
