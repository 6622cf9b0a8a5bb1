/* Stand-in for the Play billing library (not served here): only the members that this project calls. */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A purchase as the store hands it over: each field is read from its JSON. */
public class Purchase {
	private final String originalJson;
	private final String signature;
	private final JSONObject json;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		this.json = new JSONObject(jsonPurchaseInfo);
	}

	public String getOrderId() {
		return json.optString("orderId");
	}

	public String getPackageName() {
		return json.optString("packageName");
	}

	/**
	 * Reads only the productIds array. The library falls back to a single productId field, but
	 * here JSON that carries only productId gives an empty list.
	 */
	public List<String> getSkus() {
		List<String> skus = new ArrayList<>();
		JSONArray ids = json.optJSONArray("productIds");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			skus.add(ids.optString(i));
		}
		return skus;
	}

	public long getPurchaseTime() {
		return json.optLong("purchaseTime");
	}

	public String getPurchaseToken() {
		return json.optString("purchaseToken");
	}

	public String getSignature() {
		return signature;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	/** Null when the purchase carries neither obfuscated id. */
	public AccountIdentifiers getAccountIdentifiers() {
		String account = json.optString("obfuscatedAccountId", null);
		String profile = json.optString("obfuscatedProfileId", null);
		return account == null && profile == null ? null : new AccountIdentifiers(account, profile);
	}

	public static class AccountIdentifiers {
		private final String obfuscatedAccountId;
		private final String obfuscatedProfileId;

		AccountIdentifiers(String obfuscatedAccountId, String obfuscatedProfileId) {
			this.obfuscatedAccountId = obfuscatedAccountId;
			this.obfuscatedProfileId = obfuscatedProfileId;
		}

		public String getObfuscatedAccountId() {
			return obfuscatedAccountId;
		}

		public String getObfuscatedProfileId() {
			return obfuscatedProfileId;
		}
	}
}
