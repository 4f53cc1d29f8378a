/*
 * Callback that reports the result once billing setup finishes.
 */
package fenvedex.pay.me.listener;

import fenvedex.pay.me.IabResult;

public interface OnIabSetupFinishedListener {
	public void onIabSetupFinished(IabResult result);
}
