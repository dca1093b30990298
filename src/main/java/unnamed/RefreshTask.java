/*
 * Calls helper.fetchInventory with checkAll true and no extra SKUs on whatever thread runs it, and
 * turns an ApiException into its error result. It then posts the result and the inventory to the
 * UI thread.
 */
package unnamed;

import com.cytezo.system.AbstractActivity;

import java.util.List;

public final class RefreshTask implements Runnable {
	final IabHelper helper;
	final boolean checkAll;
	final List moreSkus;
	final IabHelper.InventoryListener listener;

	public RefreshTask(IabHelper h, IabHelper.InventoryListener l) {
		helper = h;
		checkAll = true;
		moreSkus = null;
		listener = l;
	}

	@Override
	public final void run() {
		var result = new BillingResult(0, "Inventory refresh successful.");
		Inventory inventory = null;
		try {
			inventory = helper.fetchInventory(checkAll, moreSkus);
		} catch (ApiException ex) {
			result = ex.error;
		}
		// Runs before posting whether or not the fetch failed; after a failure inventory is still
		// null.
		helper.finishAsync();
		AbstractActivity.postToUiThread(new ResultPoster(this, result, inventory));
	}
}
