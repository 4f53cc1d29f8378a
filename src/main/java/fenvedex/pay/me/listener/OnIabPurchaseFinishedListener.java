/*
 * Callback invoked with the result and the purchase data when a purchase flow finishes.
 */
package fenvedex.pay.me.listener;

import fenvedex.pay.me.IabResult;
import fenvedex.pay.me.model.Purchase;

public interface OnIabPurchaseFinishedListener {
	public void onIabPurchaseFinished(IabResult result, Purchase info);
}
