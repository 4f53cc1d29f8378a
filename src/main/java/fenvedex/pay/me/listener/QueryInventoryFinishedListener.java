/*
 * Callback that delivers the query result together with the fetched inventory.
 */
package fenvedex.pay.me.listener;

import fenvedex.pay.me.IabResult;
import fenvedex.pay.me.model.Inventory;

public interface QueryInventoryFinishedListener {
	public void onQueryInventoryFinished(IabResult result, Inventory inv);
}
