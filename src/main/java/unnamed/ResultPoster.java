/*
 * Delivers a refresh task's result and inventory to that task's listener; the inventory is null
 * after a failure, and RefreshTask posts this to the UI thread.
 */
package unnamed;

final class ResultPoster implements Runnable {
	final RefreshTask task;
	final BillingResult result;
	final Inventory inventory;

	ResultPoster(RefreshTask t, BillingResult r, Inventory i) {
		task = t;
		result = r;
		inventory = i;
	}

	@Override
	public final void run() {
		task.listener.onInventoryReceived(result, inventory);
	}
}
