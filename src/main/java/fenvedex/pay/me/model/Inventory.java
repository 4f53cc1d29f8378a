/*
 * Collects purchases keyed by SKU in insertion order; a second purchase with the same SKU replaces
 * the first but keeps its place, and getAllPurchases returns a new list on each call.
 */
package fenvedex.pay.me.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

	private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchaseMap.values());
	}

	public void addPurchase(Purchase purchase) {
		mPurchaseMap.put(purchase.getSku(), purchase);
	}

	@Override
	public String toString() {
		return "Inventory: " + mPurchaseMap.keySet();
	}
}
