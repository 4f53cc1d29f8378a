package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.eclipsesource.json.Json;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play's in-app billing service (not rebuilt here). It supports billing and
 * holds no purchase. Its buy screen answers every buy as unpaid (User canceled); only a test's own
 * call makes it answer the next buy as paid or hold an owned purchase. Purchases are signed with a
 * key pair of its own.
 */
public class PlayBillingStandIn extends IInAppBillingService.Stub {

	private static final int OK = 0, USER_CANCELED = 1, ITEM_NOT_OWNED = 8;

	private final Context mContext;
	private final KeyPair mKeys;
	private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>(); // token -> {type, json, signature}
	private String[] mLastBuy; // sku, type, payload
	private boolean mPayNext;
	private int mOrders;

	public PlayBillingStandIn(Context context) throws GeneralSecurityException {
		mContext = context;
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		mKeys = generator.generateKeyPair();
	}

	/** The public key, base64, that verifies what this service signs. */
	public String publicKey() {
		return Base64.encodeToString(mKeys.getPublic().getEncoded(), Base64.NO_WRAP);
	}

	/** A test's call: the next buy is paid. */
	public void payNextBuy() {
		mPayNext = true;
	}

	/** A test's call: the user owns this product; gives {json, signature}. */
	public String[] own(String sku, String type, String payload) {
		String token = "token." + (++mOrders);
		String json = Json.object().add("orderId", "GPA." + mOrders).add("packageName", mContext.getPackageName())
				.add("productId", sku).add("purchaseTime", System.currentTimeMillis()).add("purchaseState", 0)
				.add("developerPayload", payload).add("purchaseToken", token).toString();
		String[] purchase = {type, json, sign(json)};
		mOwned.put(token, purchase);
		return new String[] {json, purchase[2]};
	}

	/** What the buy screen hands back for the last buy. */
	public Intent checkout() {
		Intent data = new Intent();
		if (!mPayNext) return data.putExtra("RESPONSE_CODE", USER_CANCELED);
		mPayNext = false;
		String[] purchase = own(mLastBuy[0], mLastBuy[1], mLastBuy[2]);
		return data.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", purchase[0])
				.putExtra("INAPP_DATA_SIGNATURE", purchase[1]);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return OK;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		mLastBuy = new String[] {sku, type, developerPayload};
		Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", OK);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, buyScreen, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<String>(), signatures = new ArrayList<String>();
		for (String[] purchase : mOwned.values()) {
			if (purchase[0].equals(type)) {
				data.add(purchase[1]);
				signatures.add(purchase[2]);
			}
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", OK);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return mOwned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
	}

	private String sign(String data) {
		try {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(mKeys.getPrivate());
			signature.update(data.getBytes());
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
