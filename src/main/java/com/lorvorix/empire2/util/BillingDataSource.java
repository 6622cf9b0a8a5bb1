/*
 * Wraps a Google Play BillingClient as a process-wide singleton that connects on creation and
 * fetches product details for a fixed list of one-time products. It reports purchases and
 * consumptions to two listeners supplied by the first getInstance call. Purchases reach
 * mPurchaseListener by two paths: purchasesUpdatedListener for flows started by launchBillingFlow,
 * and queryPurchasesAsync for purchases still owned, which runs after each successful connection
 * and on request. consumePurchase consumes by purchase token and reports success to
 * mSingleListener. The price getters read skuDetailsMap, which the setup query fills
 * asynchronously.
 */
package com.lorvorix.empire2.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.LifecycleObserver;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingDataSource implements LifecycleObserver {

    private static final String TAG = "NEWBILLING";
	static final String SKU_GOLD_1 = "gold_1";
	static final String SKU_GOLD_2 = "gold_2";
	static final String SKU_GOLD_3 = "gold_3";
	static final String SKU_GOLD_4 = "gold_4";
	static final String SKU_GOLD_5 = "gold_5";
	static final String SKU_GOLD_6 = "gold_6";
	static final String SKU_GOLD_8 = "gold_8";
	static final String SKU_GOLD_9 = "gold_9";
	static final String SKU_GOLD_10 = "gold_10";
	static final String SKU_PROME_CODE_1 = "gold_101";
	static final String SKU_PROME_CODE_2 = "gold_102";
    static final String SKU_PROME_CODE_3 = "gold_103";
	static final String SKU_PROME_CODE_4 = "gold_106";
	static final String SKU_PROME_CODE_5 = "gold_107";
	/** 商品列表 */
	static final String[] INAPP_SKUS = { SKU_GOLD_1, SKU_GOLD_2, SKU_GOLD_3, SKU_GOLD_4, SKU_GOLD_5, SKU_GOLD_6,
			SKU_GOLD_8, SKU_GOLD_9, SKU_GOLD_10,
			SKU_PROME_CODE_1, SKU_PROME_CODE_2,SKU_PROME_CODE_3, SKU_PROME_CODE_4
			,SKU_PROME_CODE_5};

	Context mContext;
	/**
	 * Volatile, so the double-checked creation in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile BillingDataSource sInstance;
	private BillingClient billingClient = null;
    // 购买完成监听
	OnBillingPurchaseFinishedListener mPurchaseListener;
    // 商品消耗监听
	OnConsumeFinishedListener mSingleListener;
	/**
	 * Maps product id to details and is filled only by the callback in setSkuDetailsInfo. It stays
	 * empty until that query returns, so the price getters return an empty string before then.
	 */
	private final Map<String, ProductDetails> skuDetailsMap = new HashMap<>();


	private BillingDataSource(Context context, OnBillingPurchaseFinishedListener purchaseListener,
			OnConsumeFinishedListener singleListener) {
		mPurchaseListener = purchaseListener;
		mSingleListener = singleListener;
		// Keeps the application context rather than the one passed in, so the singleton does not
		// hold on to an Activity.
		mContext = context.getApplicationContext();

		// The connection starts from the constructor, so it begins as soon as the first
		// getInstance call creates the instance.
		initGooglePay();
	}

	public static BillingDataSource getInstance(Context context, OnBillingPurchaseFinishedListener purchaseListener,
			OnConsumeFinishedListener singleListener) {
		Log.d(TAG, "getInstance()");
		// Only the first call creates the instance. Later calls return it and ignore their context
		// and listeners.
		if (null == sInstance) {
				synchronized (BillingDataSource.class) {
					if (null == sInstance) {
						sInstance = new BillingDataSource(context, purchaseListener, singleListener);
					}
				}
		}
		return sInstance;
	}

	private void initGooglePay() {
		Log.d(TAG, "initGooglePay()");
        // 初始化googleplay
        // 初始化支付的监听
        billingClient = BillingClient
                .newBuilder(mContext)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

		if (billingClient != null) {
			// Setup finishes asynchronously. Until it succeeds isReady is false, so the query and
			// launch methods return early.
			billingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					// On success the product-detail cache is filled and owned purchases are
					// replayed, so purchases left unconsumed earlier are reported again at each
					// connection.
					if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK){
						// The billing client is ready. You can query purchases here.
						Log.d(TAG, "onBillingSetupFinished() succ");
						// 查询商品详情
						setSkuDetailsInfo();
						// 查询消费订单
						queryPurchasesAsync();
					} else {
						Log.d(TAG, "onBillingSetupFinished() failed! errCode=" + billingResult.getResponseCode());
					}

				}
				@Override
				public void onBillingServiceDisconnected() {
					// A lost connection is only logged, and the public methods then return early
					// because isReady is false.
					Log.d(TAG, "onBillingServiceDisconnected()");
				}
			});
		}
	}

	// 查询商品详情
	private void setSkuDetailsInfo() {
		Log.d(TAG, "setSkuDetailsInfo()");
		// isReady is checked first because isSupport dereferences billingClient. launchBillingFlow
		// and queryPurchasesAsync keep the same order.
		if (!isReady() || !isSupport()) {
			return;
		}
		List<QueryProductDetailsParams.Product> productList = new ArrayList<QueryProductDetailsParams.Product>();
		// All 14 ids in INAPP_SKUS go into one request as one-time products.
		for (String productId : INAPP_SKUS) {
			productList.add(
					QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build()
			);
		}
		QueryProductDetailsParams queryProductDetailsParams =
				QueryProductDetailsParams.newBuilder()
						.setProductList(productList)
						.build();

		billingClient.queryProductDetailsAsync(queryProductDetailsParams,
				(billingResult, list) -> {
					Log.d(TAG, "onProductDetailsResponse() code=" + billingResult.getResponseCode());
					// Ids the store does not return stay absent from the map, and a failed query
					// leaves the map as it was.
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
						for (int i = 0; i < list.size(); i++) {
							ProductDetails productDetails = list.get(i);
							skuDetailsMap.put(productDetails.getProductId(), productDetails);
						}
					}
				}
		);
	}

	public boolean isReady() {
	    return billingClient != null && billingClient.isReady();
	}

	public boolean isSupport() {
	    // Asks the installed Play Store whether it supports the product details API that
	    // setSkuDetailsInfo and launchBillingFlow rely on.
	    BillingResult initialSubResult = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
        return initialSubResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
	}

	/** 调起支付界面，开始支付
	 * */
	public void launchBillingFlow(Activity activity, String productId, String productType, String accountIdentifiers, String profileIdentifiers) {
        Log.d(TAG, "launchBillingFlow() productId=" + productId + "，accountId="
                + accountIdentifiers + ", developerPayload=" + profileIdentifiers);
        // Returns with no callback when not ready, so the caller gets no failure notice.
        if (!isReady() || !isSupport()) {
            return;
        }
		// Details are fetched again for this one product instead of being read from skuDetailsMap,
		// so a launch does not depend on the setup query having returned.
		List<QueryProductDetailsParams.Product> productList = new ArrayList<QueryProductDetailsParams.Product>();
		productList.add(
                QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build()
		);
		QueryProductDetailsParams queryProductDetailsParams =
				QueryProductDetailsParams.newBuilder()
						.setProductList(productList)
						.build();

		billingClient.queryProductDetailsAsync(queryProductDetailsParams,
				(billingResult, list) -> {
					Log.d(TAG, "onProductDetailsResponse() code=" + billingResult.getResponseCode());
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
						for (int i = 0; i < list.size(); i++) {
							ProductDetails productDetails = list.get(i);

							// Only a details entry whose id equals productId launches a flow. If
							// the store returns none, nothing is launched and only the response
							// code is logged.
							if (productId.equals(productDetails.getProductId())) {
								ImmutableList productDetailsParamsList;
								// A subscription needs an offer token, and the first subscription
								// offer is used. One-time products pass their details alone.
								if (productType.equals(BillingClient.SkuType.SUBS)) {
									Log.d(TAG, "订阅支付弹窗");
									String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
                                    Log.d(TAG, "offerToken" + offerToken);
									productDetailsParamsList = ImmutableList.of(
											BillingFlowParams.ProductDetailsParams.newBuilder()
													.setProductDetails(productDetails)
													.setOfferToken(offerToken)
													.build()
									);
								} else {
									Log.d(TAG, "支付弹窗");
									productDetailsParamsList = ImmutableList.of(
											BillingFlowParams.ProductDetailsParams.newBuilder()
													.setProductDetails(productDetails)
													.build()
									);
								}

                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(productDetailsParamsList)
                                        .setObfuscatedAccountId(accountIdentifiers)
                                        .setObfuscatedProfileId(profileIdentifiers).build();

                                billingClient.launchBillingFlow(activity, billingFlowParams);
							}
						}
					}else{
						// Reached for any non-OK response or a null list.
						Log.d(TAG, "商品ID无效");
					}
				}
		);
	}

	/**
	 * Receives the result of every purchase flow started on this client.
	 */
	private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
			int responseCode = billingResult.getResponseCode();
			Log.d(TAG, "onPurchasesUpdated() code=" + responseCode);
			String message = "";
			// With OK and a list, each purchase is forwarded with the OK result and the method
			// returns, so no toast or error log follows.
			if (responseCode == BillingClient.BillingResponseCode.OK) {
				if (purchases != null) {
					for (Purchase purchase : purchases) {
						if (mPurchaseListener != null) {
							mPurchaseListener.onBillingPurchaseFinished(billingResult, purchase);
						}
					}
					return;
				}else {
					// Falls through with an empty message, so the listener gets an OK result with
					// a null purchase and no toast is shown.
					Log.d(TAG, "Null Purchase List Returned from OK response!");
				}
			} else if (responseCode == BillingClient.BillingResponseCode.DEVELOPER_ERROR){
				message = "Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.";
			}else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED){
				message = "User canceled the purchase";
			}else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
				message = "The user already owns this item";
			} else {
				message = "BillingResult ["+billingResult.getResponseCode()+"]: " + billingResult.getDebugMessage();
			}
			// Every path that did not return reports once with a null purchase, and PayGoogle
			// turns a non-OK result into callPayFailed.
			if (mPurchaseListener != null) {
				mPurchaseListener.onBillingPurchaseFinished(billingResult, null);
			}
			// The toast shows for every failure, including a user cancel.
			if (responseCode != BillingClient.BillingResponseCode.OK) {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
			Log.e(TAG, message);
		}
	};

    /** 查询之前未执行的消耗订单，用于订单消耗失败后重新补偿 */
	public void queryPurchasesAsync() {
		Log.d(TAG, "queryPurchasesAsync()");
		// Unlike setSkuDetailsInfo and launchBillingFlow, these early returns show a toast to the
		// user.
		if (!isReady()) {
			Toast.makeText(mContext, "BillingClient is not ready!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!isSupport()) {
			Toast.makeText(mContext, "Please Update PlayStore app!", Toast.LENGTH_SHORT).show();
			return;
		}
		billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
						.setProductType(BillingClient.SkuType.INAPP)
						.build(),
				(billingResult, list) -> {
					Log.d(TAG, "PurchasesResponseListener() code=" + billingResult.getResponseCode());
					// Each owned purchase is forwarded with this query's OK result, so the
					// listener handles it on the same path as a new purchase. An empty list
					// forwards nothing.
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						if (list != null && list.size() > 0) {
							for (Purchase purchase : list) {
								if (mPurchaseListener != null) {
									mPurchaseListener.onBillingPurchaseFinished(billingResult, purchase);
								}
							}
						}
					} else {
						Log.d(TAG, "PurchasesResponseListener failed");
					}
				}
		);


	}

	/** 消耗商品
     *
     * */
	public void consumePurchase(final Purchase purchase) {
	    Log.d(TAG, "consumePurchase()");

		ConsumeParams consumeParams =
				ConsumeParams.newBuilder()
						.setPurchaseToken(purchase.getPurchaseToken())
						.build();
		// The listener captures the original Purchase, so mSingleListener gets it rather than only
		// the token. A failed consume is only logged and no listener hears of it.
		ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				if (mSingleListener != null) {
					mSingleListener.onConsumeFinished(billingResult, purchase);
				}
			} else {
				Log.d(TAG, "onConsumeResponse（）code= " + billingResult.getResponseCode());
			}
		};

		// Unlike the other public methods, this does not check isReady. The request is handed to
		// the client whenever one exists.
		if (billingClient != null) {
			Log.d(TAG, "consumeAsync");
			billingClient.consumeAsync(consumeParams, listener);
		}
	}

    public final String getPriceByProductId(String productId) {
        final ProductDetails details = skuDetailsMap.get(productId);
        // Returns an empty string when no details were fetched, the product is not a one-time
        // product, or it has no one-time offer. Otherwise it returns the store's formatted price.
        if (details == null || !BillingClient.SkuType.INAPP.equals(details.getProductType())
                || details.getOneTimePurchaseOfferDetails() == null) {
            return "";
        }
        return details.getOneTimePurchaseOfferDetails().getFormattedPrice();
    }

	public final String getPriceCurrencyCodeByProductId(String productId) {
		final ProductDetails details = skuDetailsMap.get(productId);
		// Uses the same checks as getPriceByProductId and returns the currency code of the
		// one-time offer instead.
		if (details == null || !BillingClient.SkuType.INAPP.equals(details.getProductType())
				|| details.getOneTimePurchaseOfferDetails() == null) {
			return "";
		}
		return details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
	}

    // 购买完成监听
    public interface OnBillingPurchaseFinishedListener {

        // 购买完成的消息处理
        void onBillingPurchaseFinished(BillingResult result, Purchase purchase);
    }

    // 商品消耗监听
	public interface OnConsumeFinishedListener {

        // 消耗成功的消息处理
		void onConsumeFinished(BillingResult result, Purchase purchase);
	}

}
