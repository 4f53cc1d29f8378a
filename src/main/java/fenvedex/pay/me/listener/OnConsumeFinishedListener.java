/*
 * Callback that receives the purchase and its result once a single consume finishes.
 */
package fenvedex.pay.me.listener;

import fenvedex.pay.me.IabResult;
import fenvedex.pay.me.model.Purchase;

public interface OnConsumeFinishedListener {
	public void onConsumeFinished(Purchase purchase, IabResult result);
}
