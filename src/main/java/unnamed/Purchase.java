/*
 * Parses a purchase JSON string into fields and keeps the raw text, the caller's item type and the
 * separate signature; toString shows the type and the raw JSON.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class Purchase {
	private int purchaseState;
	private long purchaseTime;
	String token;
	private String orderId;
	private String packageName;
	private String signature;
	private String developerPayload;
	public String productId;
	private String json;
	String itemType;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature)
			throws JSONException {
		this.itemType = itemType;
		json = jsonPurchaseInfo;
		// Malformed JSON throws JSONException here; absent fields read as empty strings or zero
		// through the opt getters.
		var jsonObj = new JSONObject(json);
		orderId = jsonObj.optString("orderId");
		packageName = jsonObj.optString("packageName");
		productId = jsonObj.optString("productId");
		purchaseTime = jsonObj.optLong("purchaseTime");
		purchaseState = jsonObj.optInt("purchaseState");
		developerPayload = jsonObj.optString("developerPayload");
		// Prefers "token", falls back to "purchaseToken", and yields an empty string if neither
		// exists.
		token = jsonObj.optString("token", jsonObj.optString("purchaseToken"));
		this.signature = signature;
	}

	@Override
	public final String toString() {
		return "PurchaseInfo(type:" + itemType + "):" + json;
	}
}
