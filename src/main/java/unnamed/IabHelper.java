package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of the Play in-app billing service (API version 3). delusionvoice binds the service
 * and BillingServiceConnection finishes the setup; MenuScreen launches the purchase flow;
 * RefreshTask queries the inventory. Every purchase it reports is checked by SignatureVerifier
 * against the public key; one that fails the check is never reported as owned.
 */
public final class IabHelper {
	public interface SetupFinishedListener {
		void onSetupFinished(BillingResult result);
	}

	public interface PurchaseFinishedListener {
		void onPurchaseFinished(BillingResult result, Purchase purchase);
	}

	public interface InventoryListener {
		void onInventoryReceived(BillingResult result, Inventory inventory);
	}

	public boolean setupDone;
	boolean subscriptionsSupported;
	public Context context;
	public IInAppBillingService billingService;
	public ServiceConnection serviceConnection;
	int requestCode;
	public PurchaseFinishedListener pendingListener;
	String purchasingItemType;
	private final String publicKey;
	private boolean asyncInProgress;
	private String asyncOperation;

	public IabHelper(Context ctx, String base64PublicKey) {
		context = ctx;
		publicKey = base64PublicKey;
		asyncOperation = "";
	}

	/**
	 * Text for a response code, "code:description". Codes 0..8 come from the service, negative
	 * codes from this helper.
	 */
	public static String responseText(int code) {
		String text;
		switch (code) {
		case 0: text = "OK"; break;
		case 1: text = "User canceled"; break;
		case 2: text = "Service unavailable"; break;
		case 3: text = "Billing unavailable"; break;
		case 4: text = "Item unavailable"; break;
		case 5: text = "Developer error"; break;
		case 6: text = "Error"; break;
		case 7: text = "Item already owned"; break;
		case 8: text = "Item not owned"; break;
		case -1001: text = "Remote exception"; break;
		case -1002: text = "Bad response from the billing service"; break;
		case -1003: text = "Purchase signature verification failed"; break;
		case -1004: text = "Could not send intent"; break;
		case -1005: text = "User cancelled"; break;
		case -1006: text = "Unknown purchase response"; break;
		case -1007: text = "Missing purchase token"; break;
		case -1008: text = "Unknown error"; break;
		case -1009: text = "Subscriptions not available"; break;
		case -1010: text = "Invalid consumption attempt"; break;
		default: text = "Unknown response"; break;
		}
		return code + ":" + text;
	}

	/**
	 * "RESPONSE_CODE" of a service answer. A missing code means OK; the service sends an Integer,
	 * some versions a Long. Any other type throws.
	 */
	public static int getResponseCode(Bundle b) {
		Object o = b == null ? null : b.get("RESPONSE_CODE");
		if (o == null)
			return 0;
		if (o instanceof Integer)
			return ((Integer) o).intValue();
		if (o instanceof Long)
			return (int) ((Long) o).longValue();
		throw new RuntimeException("Unexpected type for the response code: " + o.getClass().getName());
	}

	final void checkSetup(String operation) {
		if (!setupDone)
			throw new IllegalStateException("Billing is not set up; cannot " + operation + ".");
	}

	/**
	 * Only one billing operation may run at a time.
	 */
	final synchronized void startAsync(String operation) {
		if (asyncInProgress)
			throw new IllegalStateException("Cannot " + operation + " while " + asyncOperation
					+ " is in progress.");
		asyncOperation = operation;
		asyncInProgress = true;
	}

	final synchronized void finishAsync() {
		asyncOperation = "";
		asyncInProgress = false;
	}

	/**
	 * SignatureVerifier refuses what it cannot verify. A key it cannot decode refuses everything.
	 */
	private boolean verified(String json, String signature) {
		try {
			return SignatureVerifier.verify(publicKey, json, signature);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * Ends the purchase flow MenuScreen launched with requestCode and hands the outcome to
	 * pendingListener. Returns false for any other request code.
	 */
	public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode)
			return false;
		checkSetup("handle a purchase result");
		finishAsync();

		BillingResult result;
		Purchase purchase = null;
		if (data == null) {
			result = new BillingResult(-1002, "No data in the purchase result.");
		} else {
			int code = getResponseCode(data.getExtras());
			String json = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (resultCode == Activity.RESULT_OK && code == 0) {
				if (json == null || signature == null) {
					result = new BillingResult(-1008, "The purchase result has no data or no signature.");
				} else {
					try {
						purchase = new Purchase(purchasingItemType, json, signature);
						if (verified(json, signature))
							result = new BillingResult(0, "Purchase successful.");
						else
							result = new BillingResult(-1003, "Signature verification failed for " + purchase.productId + ".");
					} catch (JSONException e) {
						result = new BillingResult(-1002, "Cannot parse the purchase data.");
					}
				}
			} else if (resultCode == Activity.RESULT_OK) {
				result = new BillingResult(code, "The purchase failed.");
			} else if (resultCode == Activity.RESULT_CANCELED) {
				result = new BillingResult(-1005, "User canceled.");
			} else {
				result = new BillingResult(-1006, "Unknown purchase result " + resultCode + ".");
			}
		}
		if (pendingListener != null)
			pendingListener.onPurchaseFinished(result, purchase);
		return true;
	}

	/**
	 * The owned items (in-app, and subscriptions when supported), each one verified. With
	 * querySkuDetails the details of the owned items and of moreSkus are fetched as well.
	 * Every failure, whatever its kind, comes out as an ApiException.
	 */
	final Inventory fetchInventory(boolean querySkuDetails, List moreSkus) throws ApiException {
		checkSetup("query the inventory");
		try {
			var inventory = new Inventory();
			int r = queryPurchases(inventory, "inapp");
			if (r != 0)
				throw new ApiException(r, "Cannot refresh the owned items.");
			if (querySkuDetails) {
				r = querySkuDetails(inventory, "inapp", moreSkus);
				if (r != 0)
					throw new ApiException(r, "Cannot refresh the item details.");
			}
			if (subscriptionsSupported) {
				r = queryPurchases(inventory, "subs");
				if (r != 0)
					throw new ApiException(r, "Cannot refresh the owned subscriptions.");
				if (querySkuDetails) {
					r = querySkuDetails(inventory, "subs", moreSkus);
					if (r != 0)
						throw new ApiException(r, "Cannot refresh the subscription details.");
				}
			}
			return inventory;
		} catch (RemoteException e) {
			throw new ApiException(-1001, "Remote exception while refreshing the inventory.", e);
		} catch (JSONException e) {
			throw new ApiException(-1002, "Cannot parse the inventory.", e);
		} catch (RuntimeException e) {
			throw new ApiException(-1002, "Bad inventory response.", e);
		}
	}

	/**
	 * Puts every verified purchase of itemType into the inventory, page by page. Returns -1003
	 * if any purchase failed verification.
	 */
	private int queryPurchases(Inventory inventory, String itemType) throws RemoteException, JSONException {
		boolean refused = false;
		String token = null;
		do {
			Bundle owned = billingService.getPurchases(3, context.getPackageName(), itemType, token);
			int r = getResponseCode(owned);
			if (r != 0)
				return r;
			ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			if (dataList == null || signatureList == null)
				return -1002;
			for (int i = 0; i < dataList.size(); i++) {
				String json = dataList.get(i);
				String signature = signatureList.get(i);
				if (verified(json, signature)) {
					var purchase = new Purchase(itemType, json, signature);
					inventory.purchaseMap.put(purchase.productId, purchase);
				} else {
					refused = true;
				}
			}
			token = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(token));
		return refused ? -1003 : 0;
	}

	/**
	 * Fills the inventory's skuMap (product id to details JSON) for the owned items of itemType
	 * and moreSkus. Nothing is asked when there are none.
	 */
	private int querySkuDetails(Inventory inventory, String itemType, List moreSkus) throws RemoteException, JSONException {
		ArrayList<String> skus = new ArrayList<String>(inventory.getProductIdsByType(itemType));
		if (moreSkus != null)
			skus.addAll(moreSkus);
		if (skus.isEmpty())
			return 0;
		var query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", skus);
		Bundle details = billingService.getSkuDetails(3, context.getPackageName(), itemType, query);
		int r = getResponseCode(details);
		if (r != 0)
			return r;
		ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");
		if (detailsList == null)
			return -1002;
		for (String json : detailsList) {
			var sku = new JSONObject(json);
			inventory.skuMap.put(sku.optString("productId"), sku);
		}
		return 0;
	}
}
