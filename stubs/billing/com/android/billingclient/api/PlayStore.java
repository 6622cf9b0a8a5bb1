/*
 * Stand-in for the Play Store behind the billing library stand-in. Its state outlives one
 * BillingClient, as the store's does across app starts: the product catalogue that a test or run
 * fills, whether the user pays, and the purchases owned and not yet consumed. It answers unpaid
 * until a test's own call sets it to pay.
 */
package com.android.billingclient.api;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PlayStore {
	/** Products by id. */
	public static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
	/** Purchases owned and not yet consumed, by purchase token. */
	public static final Map<String, Purchase> owned = new LinkedHashMap<>();
	static boolean pays = false;
	static int orderCount = 0;

	private PlayStore() {
	}

	public static void addProduct(String productId, String productType, String formattedPrice, String priceCurrencyCode) {
		catalogue.put(productId, new ProductDetails(productId, productType, formattedPrice, priceCurrencyCode));
	}

	public static void setPays(boolean userPays) {
		pays = userPays;
	}

	/** Empties the store and sets it back to unpaid. */
	public static void reset() {
		catalogue.clear();
		owned.clear();
		pays = false;
	}
}
