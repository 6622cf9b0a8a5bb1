/*
 * Stand-in for the Play billing library (not served here): only the members that this project
 * calls. The client answers each call later on the main thread, as the store's service does, from
 * the state that PlayStore keeps.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {

	public interface SkuType {
		String INAPP = "inapp";
		String SUBS = "subs";
	}

	public interface ProductType {
		String INAPP = SkuType.INAPP;
		String SUBS = SkuType.SUBS;
	}

	public interface FeatureType {
		String PRODUCT_DETAILS = "fff";
	}

	public interface BillingResponseCode {
		int OK = 0;
		int USER_CANCELED = 1;
		int DEVELOPER_ERROR = 5;
		int ITEM_ALREADY_OWNED = 7;
		int ITEM_NOT_OWNED = 8;
	}

	private static final BillingResult OK = new BillingResult(BillingResponseCode.OK, "");
	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private PurchasesUpdatedListener listener;
	private boolean ready = false;

	private BillingClient(Context context) {
		this.context = context;
	}

	/** The client is its own builder: newBuilder() and build() hand back the one object. */
	public static BillingClient newBuilder(Context context) {
		return new BillingClient(context);
	}

	public BillingClient setListener(PurchasesUpdatedListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * This stub ignores the call, whereas the library uses it to allow pending purchases; this
	 * stub never produces a pending purchase.
	 */
	public BillingClient enablePendingPurchases() {
		return this;
	}

	public BillingClient build() {
		return this;
	}

	public void startConnection(BillingClientStateListener stateListener) {
		// Setup always succeeds after one turn of the main looper, and
		// onBillingServiceDisconnected is never called. The real service, by contrast, can fail to
		// connect or drop the connection.
		mainHandler.post(() -> {
			ready = true;
			stateListener.onBillingSetupFinished(OK);
		});
	}

	public boolean isReady() {
		return ready;
	}

	public BillingResult isFeatureSupported(String feature) {
		// Answers OK for any feature string, whereas the library answers according to what the
		// device's store supports.
		return OK;
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
		List<ProductDetails> found = new ArrayList<>();
		for (QueryProductDetailsParams.Product product : params.productList) {
			ProductDetails details = PlayStore.catalogue.get(product.productId);
			if (details != null && details.getProductType().equals(product.productType)) {
				found.add(details);
			}
		}
		mainHandler.post(() -> responseListener.onProductDetailsResponse(OK, found));
	}

	/** Owned and unconsumed: already owned; else unpaid: canceled; else paid: a new purchase, kept as owned. */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		// The activity is ignored and no purchase screen is shown. The returned result is always
		// OK, even for a refused purchase; the real outcome reaches only the listener.
		ProductDetails product = params.productDetailsParamsList.get(0).productDetails;
		final BillingResult result;
		final List<Purchase> purchases;
		if (ownedPurchases(null, product.getProductId()).size() > 0) {
			result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned");
			purchases = null;
		} else if (!PlayStore.pays) {
			result = new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled");
			purchases = null;
		} else {
			Purchase purchase = newPurchase(product.getProductId(), params);
			PlayStore.owned.put(purchase.getPurchaseToken(), purchase);
			result = OK;
			purchases = Collections.singletonList(purchase);
		}
		mainHandler.post(() -> listener.onPurchasesUpdated(result, purchases));
		return OK;
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
		List<Purchase> found = ownedPurchases(params.productType, null);
		mainHandler.post(() -> responseListener.onQueryPurchasesResponse(OK, found));
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
		BillingResult result = PlayStore.owned.remove(params.purchaseToken) != null ? OK
				: new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned");
		mainHandler.post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
	}

	/** The owned purchases of the given product type and product id; null matches any. */
	private static List<Purchase> ownedPurchases(String productType, String productId) {
		List<Purchase> found = new ArrayList<>();
		for (Purchase purchase : PlayStore.owned.values()) {
			String id = purchase.getSkus().get(0);
			ProductDetails details = PlayStore.catalogue.get(id);
			if ((productId == null || productId.equals(id))
					&& (productType == null || details != null && productType.equals(details.getProductType()))) {
				found.add(purchase);
			}
		}
		return found;
	}

	private Purchase newPurchase(String productId, BillingFlowParams params) {
		try {
			String json = new JSONObject()
					.put("orderId", "GPA.0000-" + (++PlayStore.orderCount))
					.put("packageName", context.getPackageName())
					.put("productIds", new JSONArray().put(productId))
					.put("purchaseTime", System.currentTimeMillis())
					.put("purchaseToken", UUID.randomUUID().toString())
					.put("obfuscatedAccountId", params.obfuscatedAccountId)
					.put("obfuscatedProfileId", params.obfuscatedProfileId)
					.toString();
			// The store's signing key is not here: the signature is a digest of the purchase's JSON.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8"));
			return new Purchase(json, Base64.encodeToString(digest, Base64.NO_WRAP));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
