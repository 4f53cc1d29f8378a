package org.ngames.xmdmlrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.vending.billing.PlayBillingStandIn;
import com.lanrenia.summer.SummerPaySDK;

import fenvedex.pay.me.IabHelper;
import fenvedex.pay.me.model.ItemType;
import fenvedex.pay.me.model.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	private PlayBillingStandIn billing;
	private AppActivity activity;

	@Before
	public void start() throws Exception {
		billing = Device.installBilling();
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		SummerPaySDK.removeScriptListener();
		idle();
		SummerPaySDK.addScriptListener(5);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String buy() throws Exception {
		SummerPaySDK.purchage("gem", "consumer");
		shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
				Activity.RESULT_OK, billing.checkout());
		idle();
		return Device.lua();
	}

	@Test
	public void purchaseEndsUnpaidOrIsRefusedAtTheSignatureCheck() throws Exception {
		assertEquals(1, SummerPaySDK.canMakePurchases());
		assertEquals("function 5 <- {\"state\":\"error\",\"msg\":\"User canceled\"}", buy());
		billing.payNextBuy();
		assertEquals("function 5 <- {\"state\":\"error\",\"msg\":\"Purchase signature verification failed\"}", buy());
	}

	@Test
	public void restoreRefusesPurchasesSignedWithAnotherKey() throws Exception {
		SummerPaySDK.restore();
		idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		billing.own("gem", "inapp", "");
		SummerPaySDK.restore();
		idle();
		assertEquals("pay initial Error: Failed to query inventory: IabResult: Inventory (response: Purchase signature verification failed)",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void finishTransactionConsumesOnlyWhatIsOwned() throws Exception {
		String[] owned = billing.own("gem", "inapp", "");
		SummerPaySDK.finishTransaction(owned[0], owned[1]);
		idle();
		assertEquals("function 5 <- {\"productId\":\"gem\",\"orderId\":\"GPA.token.1\",\"purchaseToken\":\"token.1\",\"responseData\":"
				+ com.eclipsesource.json.Json.value(owned[0]) + ",\"signature\":\"" + owned[1] + "\",\"state\":\"consume\"}", Device.lua());
		SummerPaySDK.finishTransaction(owned[0], owned[1]);
		idle();
		assertEquals("pay initial Error: Error while consuming: IabResult: Consume gem (response: Item not owned)",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newListenerReplacesAndReleasesTheOld() throws Exception {
		SummerPaySDK.addScriptListener(6);
		idle();
		assertEquals("release function 5", Device.lua());
		assertEquals("function 6 <- {\"state\":\"error\",\"msg\":\"User canceled\"}", buy());
	}

	@Test
	public void helperWithTheServiceKeyVerifiesQueriesAndConsumes() throws Exception {
		IabHelper helper = new IabHelper(activity, billing.publicKey());
		helper.startSetup(result -> {});
		idle();
		List<String> got = new ArrayList<String>();
		billing.payNextBuy();
		helper.launchPurchaseFlow(activity, "gem", ItemType.INAPP, 9, (result, p) -> got.add(result + " " + p.getSku()), "");
		helper.handleActivityResult(9, Activity.RESULT_OK, billing.checkout());
		Purchase coin = new Purchase(ItemType.INAPP, billing.own("coin", "inapp", "")[0], "");
		Purchase vip = new Purchase(ItemType.SUBS, billing.own("vip", "subs", "")[0], "");
		helper.queryInventoryAsync((result, inventory) -> got.add(result + " " + inventory));
		idle();
		helper.consumeAsync(Arrays.asList(coin, coin, vip), (purchases, results) -> got.add(results.toString()));
		idle();
		assertEquals(Arrays.asList("IabResult: Purchase (response: OK) gem",
				"IabResult: Inventory (response: OK) Inventory: [gem, coin, vip]",
				"[IabResult: Consume coin (response: OK), IabResult: Consume coin (response: Item not owned), "
						+ "IabResult: Consume vip (response: Invalid consumption attempt)]"), got);
	}

	@Test
	public void itemTypesMatchTheirLowercaseNameExactly() {
		assertEquals("subs", ItemType.SUBS.toString());
		assertEquals(ItemType.INAPP, ItemType.fromString("inapp"));
		assertEquals(ItemType.UNKNOWN, ItemType.fromString("INAPP"));
		assertEquals(ItemType.UNKNOWN, ItemType.fromString(null));
	}
}
