package unnamed;

import android.app.Activity;
import android.content.Intent;

/**
 * Holds the activity's billing helper and whether a billing operation (setup, purchase or
 * inventory refresh) is still running. prepare marks one as started without waiting; the
 * operation's listener calls finish when it has recorded the outcome.
 */
public final class BillingManager {
	public Activity activity;
	public IabHelper.SetupFinishedListener listener;
	public IabHelper iabHelper;
	IabHelper.PurchaseFinishedListener purchaseListener;
	IabHelper.InventoryListener inventoryListener;
	int requestCode;
	// Outcome of setup, then of each purchase (MenuScreen state 51 reads it).
	BillingResult setupResult;
	// Outcome of each inventory refresh (MenuScreen state 61 reads it).
	BillingResult purchaseResult;
	private volatile boolean busy;

	public BillingManager(Activity activity) {
		this.activity = activity;
		// The app carries no public key, so SignatureVerifier refuses every purchase.
		iabHelper = new IabHelper(activity, "");
	}

	public final void prepare() {
		busy = true;
	}

	/**
	 * Ends the running operation, including the helper's async operation whichever path it
	 * ended on, so the next purchase or refresh can start.
	 */
	final void finish() {
		if (iabHelper != null)
			iabHelper.finishAsync();
		busy = false;
	}

	public final boolean isBusy() {
		return busy;
	}

	public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return iabHelper != null && iabHelper.handleActivityResult(requestCode, resultCode, data);
	}
}
