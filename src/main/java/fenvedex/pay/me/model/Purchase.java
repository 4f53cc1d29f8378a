/*
 * Parses the purchase JSON once, in the constructor, into order id, SKU, developer payload and
 * token, and keeps the raw JSON and the signature unchanged. A missing field becomes an empty
 * string, which is how IabHelper's consume recognises a missing token.
 */
package fenvedex.pay.me.model;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

/**
 * A purchase as the billing service reports it: its JSON and the signature of that JSON.
 * Text that is not a JSON object throws.
 */
public class Purchase {

	private final ItemType mItemType;
	private final String mOrderId;
	private final String mSku;
	private final String mDeveloperPayload;
	private final String mToken;
	private final String mOriginalJson;
	private final String mSignature;

	public Purchase(ItemType itemType, String jsonPurchaseInfo, String signature) {
		JsonObject o = Json.parse(jsonPurchaseInfo).asObject();
		mItemType = itemType;
		mOrderId = o.getString("orderId", "");
		// The SKU comes from the "productId" field, and Inventory keys purchases by it.
		mSku = o.getString("productId", "");
		mDeveloperPayload = o.getString("developerPayload", "");
		mToken = o.getString("purchaseToken", "");
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
	}

	public ItemType getItemType() {
		return mItemType;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getToken() {
		return mToken;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
	}
}
