/*
 * Callback for a batch consume that receives the consumed purchases and their results as two
 * lists.
 */
package fenvedex.pay.me.listener;

import java.util.List;

import fenvedex.pay.me.IabResult;
import fenvedex.pay.me.model.Purchase;

public interface OnConsumeMultiFinishedListener {
	public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
}
