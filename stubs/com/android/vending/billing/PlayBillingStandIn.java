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
 * Stand-in for Google Play's in-app billing service (not rebuilt here). It supports billing, holds
 * no purchase, and its buy screen answers every buy as unpaid (User canceled); only a test's own
 * call makes it answer the next buy as paid or hold an owned purchase. It signs with its own key.
 */
public class PlayBillingStandIn extends IInAppBillingService.Stub {

	private final Context mContext;
	private final KeyPair mKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
	private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>(); // token -> {type, json, signature}
	private String[] mLastBuy; // sku, type
	private boolean mPayNext;
	private int mOrders;

	public PlayBillingStandIn(Context context) throws GeneralSecurityException {
		mContext = context;
	}

	public String publicKey() {
		return Base64.encodeToString(mKeys.getPublic().getEncoded(), Base64.NO_WRAP);
	}

	/** A test's call: the next buy is paid. */
	public void payNextBuy() {
		mPayNext = true;
	}

	/** A test's call: the user owns this product. Gives {json, signature}. */
	public String[] own(String sku, String type) throws GeneralSecurityException {
		String token = "token." + (++mOrders);
		String json = Json.object().add("orderId", "GPA." + token).add("packageName", mContext.getPackageName())
				.add("productId", sku).add("purchaseToken", token).toString();
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(mKeys.getPrivate());
		signature.update(json.getBytes());
		String[] purchase = {type, json, Base64.encodeToString(signature.sign(), Base64.NO_WRAP)};
		mOwned.put(token, purchase);
		return new String[] {json, purchase[2]};
	}

	/** What the buy screen hands back for the last buy. */
	public Intent checkout() throws GeneralSecurityException {
		if (!mPayNext) return new Intent().putExtra("RESPONSE_CODE", 1);
		mPayNext = false;
		String[] purchase = own(mLastBuy[0], mLastBuy[1]);
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase[0])
				.putExtra("INAPP_DATA_SIGNATURE", purchase[1]);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return 0;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		mLastBuy = new String[] {sku, type};
		Bundle bundle = new Bundle();
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0,
				new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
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
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return mOwned.remove(purchaseToken) != null ? 0 : 8; // 8: item not owned
	}
}
