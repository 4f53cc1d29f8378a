/*
 * Wraps Play's in-app billing service behind its AIDL interface. startSetup binds and reports
 * whether in-app billing is supported; after that, launchPurchaseFlow starts the buy screen and
 * handleActivityResult, fed from the activity's onActivityResult, finishes and verifies that
 * purchase. The service reference and the pending request code, item type and listener are state
 * shared by these calls, and dispose releases them.
 */
package fenvedex.pay.me;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fenvedex.pay.me.IabResult.Response;
import fenvedex.pay.me.listener.OnConsumeFinishedListener;
import fenvedex.pay.me.listener.OnConsumeMultiFinishedListener;
import fenvedex.pay.me.listener.OnIabPurchaseFinishedListener;
import fenvedex.pay.me.listener.OnIabSetupFinishedListener;
import fenvedex.pay.me.listener.QueryInventoryFinishedListener;
import fenvedex.pay.me.model.Inventory;
import fenvedex.pay.me.model.ItemType;
import fenvedex.pay.me.model.Purchase;

/**
 * Google Play's in-app billing service: setup, purchases, inventory and consumption. Purchases are
 * checked against the public key given; async calls answer later on the main thread.
 */
public class IabHelper {

	private static final int API_VERSION = 3;
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Work posted here runs on the main thread, so query and consume listeners are always called
	 * there.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog;

	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;

	/**
	 * The request code, item type and listener of the purchase in progress; a new launch that
	 * reaches the buy screen overwrites them, so only the latest purchase is answered.
	 */
	private int mRequestCode;
	private ItemType mPurchasingItemType;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	private static Intent serviceIntent() {
		return new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
	}

	public boolean isIabServiceAvailable(Context context) {
		return !context.getPackageManager().queryIntentServices(serviceIntent(), 0).isEmpty();
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				Response response;
				try {
					// Response.of maps any code it does not list to ERROR.
					response = Response.of(mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ItemType.INAPP.toString()));
				} catch (RemoteException e) {
					response = Response.REMOTE_EXCEPTION;
				}
				listener.onIabSetupFinished(new IabResult(response, "Setup"));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		// Either no service answers the intent or bindService returns false; the listener is then
		// told at once with BILLING_UNAVAILABLE and no connection is kept, and the short-circuit
		// skips the bind when nothing answers.
		if (!isIabServiceAvailable(mContext) || !mContext.bindService(serviceIntent(), mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(Response.BILLING_UNAVAILABLE, "No billing service"));
		}
	}

	public void dispose() {
		if (mServiceConn != null) mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		// With the listener cleared, a late activity result falls through handleActivityResult
		// unhandled.
		mPurchaseListener = null;
	}

	// The buy screen's result comes back through handleActivityResult
	public void launchPurchaseFlow(Activity act, String sku, ItemType itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		Response response;
		try {
			// extraData is sent as the developer payload, which Purchase later reads back from the
			// purchase JSON.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType.toString(), extraData);
			response = getResponse(buyIntentBundle);
			// Only on OK is the pending state stored and the buy screen started; the method then
			// returns without calling the listener, which handleActivityResult answers later.
			if (response == Response.OK) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				mRequestCode = requestCode;
				mPurchasingItemType = itemType;
				mPurchaseListener = listener;
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
		} catch (SendIntentException e) {
			response = Response.SEND_INTENT_FAILED;
		} catch (RemoteException e) {
			response = Response.REMOTE_EXCEPTION;
		}
		listener.onIabPurchaseFinished(new IabResult(response, "Buy " + sku), null);
	}

	// Results of other requests are not ours
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A matching request code with no waiting listener, e.g. a second delivery after the first
		// was handled, is also ignored.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;

		Purchase purchase = null;
		// A missing intent counts as BAD_RESPONSE; extras without RESPONSE_CODE count as OK
		// through getResponse.
		Response response = data == null ? Response.BAD_RESPONSE : getResponse(data.getExtras());
		// Cases: RESULT_OK with OK parses and verifies the purchase; RESULT_CANCELED with data
		// becomes USER_CANCELLED; any other non-OK result code with data becomes
		// UNKNOWN_PURCHASE_RESPONSE; RESULT_OK with a non-OK response keeps it, e.g. code 1 stays
		// USER_CANCELED; no data stays BAD_RESPONSE.
		if (resultCode == Activity.RESULT_OK && response == Response.OK) {
			String purchaseData = data.getStringExtra(PURCHASE_DATA);
			String signature = data.getStringExtra(DATA_SIGNATURE);
			try {
				// The purchase is built before the check, so one that fails verification still
				// reaches the listener alongside VERIFICATION_FAILED.
				purchase = new Purchase(mPurchasingItemType, purchaseData, signature);
				if (!verifyPurchase(purchaseData, signature)) response = Response.VERIFICATION_FAILED;
			} catch (RuntimeException e) {
				response = Response.BAD_RESPONSE;
			}
		} else if (resultCode == Activity.RESULT_CANCELED && data != null) {
			response = Response.USER_CANCELLED;
		} else if (resultCode != Activity.RESULT_OK && data != null) {
			response = Response.UNKNOWN_PURCHASE_RESPONSE;
		}
		listener.onIabPurchaseFinished(new IabResult(response, "Purchase"), purchase);
		return true;
	}

	// Purchases whose signature fails are left out
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// The work is posted to the main-thread handler, not run on a background thread, and the
		// listener is called at its end.
		mHandler.post(new Runnable() {
			public void run() {
				Inventory inv = new Inventory();
				Response response = Response.OK;
				try {
					// INAPP is queried before SUBS and both fill one inventory; a non-OK answer
					// for INAPP skips SUBS.
					for (ItemType itemType : new ItemType[] {ItemType.INAPP, ItemType.SUBS}) {
						response = queryPurchases(inv, itemType);
						if (response != Response.OK) break;
					}
				} catch (RemoteException e) {
					response = Response.REMOTE_EXCEPTION;
				}
				listener.onQueryInventoryFinished(new IabResult(response, "Inventory"), inv);
			}
		});
	}

	private Response queryPurchases(Inventory inv, ItemType itemType) throws RemoteException {
		Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType.toString(), null);
		Response response = getResponse(ownedItems);
		if (response != Response.OK) return response;
		ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		// The two lists are read by the same index, so the service must return them with equal
		// length and in matching order.
		for (int i = 0; i < purchaseDataList.size(); ++i) {
			if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i))) {
				inv.addPurchase(new Purchase(itemType, purchaseDataList.get(i), signatureList.get(i)));
			} else {
				// The loop keeps going and keeps the verified purchases, so the caller can get
				// VERIFICATION_FAILED together with a partly filled inventory.
				response = Response.VERIFICATION_FAILED;
			}
		}
		return response;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		consumeAsyncInternal(Collections.singletonList(purchase), listener, null);
	}

	public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
		consumeAsyncInternal(purchases, null, listener);
	}

	private void consumeAsyncInternal(final List<Purchase> purchases, final OnConsumeFinishedListener singleListener,
			final OnConsumeMultiFinishedListener multiListener) {
		mHandler.post(new Runnable() {
			public void run() {
				List<IabResult> results = new ArrayList<IabResult>();
				// Purchases are consumed one after another and the results keep their order, so
				// results.get(i) belongs to purchases.get(i).
				for (Purchase purchase : purchases) {
					results.add(consume(purchase));
				}
				if (singleListener != null) singleListener.onConsumeFinished(purchases.get(0), results.get(0));
				if (multiListener != null) multiListener.onConsumeMultiFinished(purchases, results);
			}
		});
	}

	private IabResult consume(Purchase purchase) {
		// This starting value is the answer for a purchase that has a token but is not INAPP, e.g.
		// a SUBS purchase, and no service call is made for it.
		Response response = Response.INVALID_CONSUMPTION;
		try {
			if (TextUtils.isEmpty(purchase.getToken())) {
				response = Response.MISSING_TOKEN;
			} else if (purchase.getItemType() == ItemType.INAPP) {
				response = Response.of(mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken()));
			}
		} catch (RemoteException e) {
			response = Response.REMOTE_EXCEPTION;
		}
		return new IabResult(response, "Consume " + purchase.getSku());
	}

	// The service leaves out RESPONSE_CODE when all is well
	private static Response getResponse(Bundle bundle) {
		Object o = bundle == null ? null : bundle.get(RESPONSE_CODE);
		// Anything that is not a Number, including a null bundle, counts as OK; a number goes
		// through Response.of, e.g. 7 gives ITEM_ALREADY_OWNED.
		return o instanceof Number ? Response.of(((Number) o).intValue()) : Response.OK;
	}

	// SHA1withRSA under our public key
	private boolean verifyPurchase(String signedData, String signature) {
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			if (mDebugLog) Log.d("IabHelper", "Signature check failed: " + e);
			return false;
		}
	}
}
