package org.ngames.xmdmlrj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.android.vending.billing.PlayBillingStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * What the example and the tests share: Play's billing service installed as a device has it,
 * and what Lua last received.
 */
public class Device {

	public static PlayBillingStandIn installBilling() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PlayBillingStandIn billing = new PlayBillingStandIn(app);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), billing);
		return billing;
	}

	/** The last line the Lua bridge stand-in logged. */
	public static String lua() {
		String last = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Lua")) {
			last = item.msg;
		}
		return last;
	}
}
