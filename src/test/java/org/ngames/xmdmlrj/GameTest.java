/*
 * Robolectric tests of the game's Java side: each test starts AppActivity with billing registered
 * through GameExample.installBilling and script listener 5, then checks what reaches the script's
 * log, toasts, dialogs and the AppsFlyer records. The game's own billing setup rejects the billing
 * object's signatures, so paid buys and restores fail, while an IabHelper built with
 * billing.publicKey() accepts them.
 */
package org.ngames.xmdmlrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingStandIn;
import com.appsflyer.AppsFlyerLib;
import com.lanrenia.summer.AppFlyerHelper;
import com.lanrenia.summer.PlatformAPI;
import com.lanrenia.summer.SummerPaySDK;
import com.weldavel.game321sdk.R;
import com.weldavel.game321sdk.view.RechargeDialog;

import fenvedex.pay.me.IabHelper;
import fenvedex.pay.me.model.ItemType;
import fenvedex.pay.me.model.Purchase;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	private PlayBillingStandIn billing;
	private ActivityController<AppActivity> game;
	private AppActivity activity;

	@Before
	public void start() throws Exception {
		billing = GameExample.installBilling();
		game = Robolectric.buildActivity(AppActivity.class).setup();
		activity = game.get();
		// Clears any listener and runs the looper before listener 5 is added, so payment answers
		// in these tests name function 5.
		SummerPaySDK.removeScriptListener();
		idle();
		SummerPaySDK.addScriptListener(5);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Fills both fields of the newest dialog, clicks the given button and returns the script's
	 * last log line; the guest button takes empty fields.
	 */
	private static String enter(String account, String password, int button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.et_account)).setText(account);
		((TextView) dialog.findViewById(R.id.et_password)).setText(password);
		dialog.findViewById(button).performClick();
		return GameExample.lua();
	}

	/**
	 * Buys "gem" and answers the buy screen with billing.checkout(); unless payNextBuy came first,
	 * this ends as User canceled.
	 */
	private String buy() throws Exception {
		SummerPaySDK.purchage("gem", "consumer");
		shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
				Activity.RESULT_OK, billing.checkout());
		return GameExample.lua();
	}

	@Test
	public void startTracksAndRefusesBillingWithoutTheService() {
		List<String> records = AppsFlyerLib.getInstance().records;
		assertTrue(records.contains("startTracking org.ngames.xmdmlrj YOUR_APPSFLYER_DEV_KEY"));
		AppFlyerHelper.trackEvent("buy", "[{\"id\":\"sku\",\"value\":\"gem\"},{\"id\":\"price\",\"value\":\"1\"}]");
		// The JSON list of id and value pairs reaches the tracker as one event with sku and price.
		assertEquals("event buy {price=1, sku=gem}", records.get(records.size() - 1));
		assertEquals(1, SummerPaySDK.canMakePurchases());
		// With the resolve entry gone, the second activity built below finds no billing service,
		// so its setup fails and purchases get an error answer.
		shadowOf(activity.getPackageManager()).removeResolveInfosForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				"com.android.vending");
		Robolectric.buildActivity(AppActivity.class).setup();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Problem setting up in-app billing"));
		SummerPaySDK.purchage("gem", "consumer");
		assertEquals("function 5 <- {\"state\":\"error\",\"msg\":\"service not available\"}", GameExample.lua());
	}

	@Test
	public void signInBindAndAccountSignIn() {
		PlatformAPI.showLoginView("10001");
		String guest = enter("", "", R.id.btn_guest);
		assertTrue(guest, guest.matches(".*\"userType\":\"guest\".*\"code\":\"login\",\"state\":\"success\"}"));
		// The guest's numeric id is pulled from the answer so the bind and the later sign-ins can
		// be compared with it.
		String id = guest.replaceAll(".*\"userId\":\"(\\d+)\".*", "$1");
		PlatformAPI.ngamesBindAccount();
		// An empty password is refused by LoginDialog's own check, before any server call.
		enter("ann", "", R.id.btn_login);
		assertEquals("Enter an account and a password.", ShadowToast.getTextOfLatestToast());
		assertTrue(enter("ann", "pw", R.id.btn_login).contains(id + "\",\"username\":\"ann\",\"userType\":\"account\""));
		PlatformAPI.showLoginView("10001");
		// A wrong password gets the refusal toast and leaves the dialog open for the next enter.
		enter("ann", "bad", R.id.btn_login);
		assertEquals("Refused: check the account and password.", ShadowToast.getTextOfLatestToast());
		// Signing in with the bound name and password returns the guest's id, so the account and
		// the guest are one user.
		assertTrue(enter("ann", "pw", R.id.btn_login).contains(id + "\",\"username\":\"ann\",\"userType\":\"account\""));
	}

	@Test
	public void floatButtonOpensTheTopUpAndShutdownReleasesAll() {
		PlatformAPI.setLanguage("zh-tw");
		PlatformAPI.showFloatButton("{\"userId\":\"42\",\"userType\":\"Guest\",\"serverId\":\"7\",\"playerName\":\"Ann\"}");
		ViewGroup content = activity.findViewById(android.R.id.content);
		View button = content.getChildAt(content.getChildCount() - 1);
		button.performClick();
		WebView web = ShadowDialog.getShownDialogs().get(0).findViewById(R.id.recharge_web_view);
		// The URL carries the user type lowercased, "Guest" becoming "guest", and the language as
		// zh_tw.
		assertEquals("https://www.topup.example/charge/mobile?app_id=10001&userid=42&sid=7&username=Ann&user_type=guest&lang=zh_tw",
				((ShadowWebView) Shadow.extract(web)).getLastLoadedUrl());
		game.destroy();
		// Destroying the activity removes the float button and unbinds the billing connection
		// once.
		assertNull(button.getParent());
		assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void topUpPageEventsAndLinks() {
		RechargeDialog dialog = RechargeDialog.recharge(activity, "9", "1", "2", "Ann", "guest");
		// The spinner is the newest dialog right after recharge, so it is fetched before anything
		// else opens one.
		Dialog spinner = ShadowDialog.getLatestDialog();
		WebView web = dialog.findViewById(R.id.recharge_web_view);
		ShadowWebView shadow = Shadow.extract(web);
		WebViewClient client = shadow.getWebViewClient();
		View close = dialog.findViewById(R.id.btn_topbar_close);
		assertEquals(View.INVISIBLE, web.getVisibility() | close.getVisibility());
		client.onPageFinished(web, "https://pay.example/");
		// VISIBLE is 0, so the OR is VISIBLE only when both views are visible; one hidden view
		// (INVISIBLE, 4) gives 4.
		assertEquals(View.VISIBLE, web.getVisibility() | close.getVisibility());
		assertFalse(spinner.isShowing());

		// tel and sms start dial and send-to activities, the https link loads in the page, and
		// market starts nothing.
		for (String url : new String[] {"tel:1", "sms:2", "https://pay.example/2", "market://x"}) {
			client.shouldOverrideUrlLoading(web, url);
		}
		assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
		assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("https://pay.example/2", shadow.getLastLoadedUrl());

		// With history to go back to, the title callback and the back click leave the back button
		// visible and call goBack once.
		shadow.setCanGoBack(true);
		shadow.getWebChromeClient().onReceivedTitle(web, "Pay");
		View back = dialog.findViewById(R.id.btn_topbar_back);
		back.performClick();
		assertEquals(View.VISIBLE, back.getVisibility());
		assertEquals(1, shadow.getGoBackInvocations());

		SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
		client.onReceivedSslError(web, handler, null);
		assertTrue(shadowOf(handler).wasCancelCalled());
		close.performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void facebookSharesAnswerTheGame() throws Exception {
		File photo = File.createTempFile("shot", ".png");
		Files.write(photo.toPath(), new byte[] {1, 2});
		// Each case pairs a share request with the tail of the expected answer, isSuccess 1 or 0,
		// with type invite for invitations; a text share without a link, a missing image file and
		// an invite without an app link fail.
		String[][] cases = {
				{"{\"share\":\"text\",\"linkUrl\":\"https://game.example\"}", "1\",\"state"},
				{"{\"share\":\"text\",\"title\":\"no link\"}", "0\",\"state"},
				{"{\"share\":\"image\",\"imagePath\":\"" + photo + "\"}", "1\",\"state"},
				{"{\"share\":\"image\",\"imagePath\":\"/missing.png\"}", "0\",\"state"},
				{"{\"share\":\"invite\",\"appLink\":\"https://fb.me/game\"}", "1\",\"type\":\"invite\",\"state"},
				{"{\"share\":\"invite\"}", "0\",\"type\":\"invite\",\"state"}};
		for (String[] c : cases) {
			PlatformAPI.shareFaceBook(c[0]);
			assertEquals(c[0], "function 0 <- {\"isSuccess\":\"" + c[1] + "\":\"share\"}", GameExample.lua());
		}
		assertEquals(1, PlatformAPI.isFaceBookInstalled());
	}

	@Test
	public void purchaseEndsUnpaidOrIsRefusedAtTheSignatureCheck() throws Exception {
		assertEquals("function 5 <- {\"state\":\"error\",\"msg\":\"User canceled\"}", buy());
		billing.payNextBuy();
		// A paid buy signed by the billing object fails the game's signature check and is reported
		// with that Response's description.
		assertEquals("function 5 <- {\"state\":\"error\",\"msg\":\"Purchase signature verification failed\"}", buy());
	}

	@Test
	public void restoreRefusesPurchasesSignedWithAnotherKey() throws Exception {
		SummerPaySDK.restore();
		idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		billing.own("gem", "inapp");
		SummerPaySDK.restore();
		idle();
		// One owned item whose signature fails turns the whole restore into an error toast
		// carrying the inventory's IabResult text.
		assertEquals("pay initial Error: Failed to query inventory: IabResult: Inventory (response: Purchase signature verification failed)",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void finishTransactionConsumesOnlyWhatIsOwned() throws Exception {
		String[] owned = billing.own("gem", "inapp");
		// The first call consumes the owned purchase and answers the script with owned[1]; the
		// second finds it gone, and the service answers Item not owned.
		SummerPaySDK.finishTransaction(owned[0], owned[1]);
		assertTrue(GameExample.lua().endsWith(owned[1] + "\",\"state\":\"consume\"}"));
		SummerPaySDK.finishTransaction(owned[0], owned[1]);
		idle();
		assertEquals("pay initial Error: Error while consuming: IabResult: Consume gem (response: Item not owned)",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newListenerReplacesAndReleasesTheOld() throws Exception {
		SummerPaySDK.addScriptListener(6);
		assertEquals("release function 5", GameExample.lua());
		assertEquals("function 6 <- {\"state\":\"error\",\"msg\":\"User canceled\"}", buy());
	}

	@Test
	public void helperWithTheServiceKeyVerifiesQueriesAndConsumes() throws Exception {
		// Built with the billing object's own key, so signatures pass here, unlike in the game's
		// helper.
		IabHelper helper = new IabHelper(activity, billing.publicKey());
		helper.startSetup(result -> {});
		idle();
		List<String> got = new ArrayList<String>();
		billing.payNextBuy();
		helper.launchPurchaseFlow(activity, "gem", ItemType.INAPP, 9, (result, p) -> got.add(result + " " + p.getSku()), "");
		helper.handleActivityResult(9, Activity.RESULT_OK, billing.checkout());
		// Purchases built with an empty signature still consume, because consume reads only the
		// token, the item type and the SKU.
		Purchase coin = new Purchase(ItemType.INAPP, billing.own("coin", "inapp")[0], "");
		Purchase vip = new Purchase(ItemType.SUBS, billing.own("vip", "subs")[0], "");
		helper.queryInventoryAsync((result, inventory) -> got.add(result + " " + inventory));
		idle();
		// coin twice, then vip: the first coin consumes, the second gets Item not owned from the
		// service, and the SUBS purchase vip stays Invalid consumption attempt without a service
		// call.
		helper.consumeAsync(Arrays.asList(coin, coin, vip), (purchases, results) -> got.add(results.toString()));
		idle();
		// The inventory order gem, coin, vip follows insertion, with INAPP purchases queried
		// before SUBS.
		assertEquals(Arrays.asList("IabResult: Purchase (response: OK) gem",
				"IabResult: Inventory (response: OK) Inventory: [gem, coin, vip]",
				"[IabResult: Consume coin (response: OK), IabResult: Consume coin (response: Item not owned), "
						+ "IabResult: Consume vip (response: Invalid consumption attempt)]"), got);
	}

	@Test
	public void itemTypesMatchTheirLowercaseNameExactly() {
		assertEquals("subs", ItemType.SUBS.toString());
		// fromString matches only the exact lowercase name; other text, and null, give UNKNOWN.
		assertEquals(ItemType.INAPP, ItemType.fromString("inapp"));
		assertEquals(ItemType.UNKNOWN, ItemType.fromString("INAPP"));
		assertEquals(ItemType.UNKNOWN, ItemType.fromString(null));
	}
}
