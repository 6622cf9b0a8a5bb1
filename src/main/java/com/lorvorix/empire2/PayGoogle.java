/*
 * Connects the game's Payment layer to Google Play in-app billing through one shared
 * BillingDataSource. doInit obtains that source once and registers two listeners, and buyGold
 * starts a purchase. Each finished purchase goes through the purchase listener into
 * sendConsumeGold, whether it is new or returned by queryPurchaseOrder. sendConsumeGold caches the
 * purchase by order id and reports it with callPaySuccess. The purchase is consumed only when
 * consumeCallback later arrives with a cached order id, and the consume listener then drops it
 * from the cache and clears isPurchaseShow.
 */
package com.lorvorix.empire2;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.lorvorix.empire2.util.BillingDataSource;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.hcg.IF.IF;
import org.hcg.IF.Payment;

public class PayGoogle extends Payment {

	final static String Debug_Tag = "PayGoogle";
	final static boolean Debug = true;
	public BillingDataSource m_helper = null;
	public boolean m_isInitSuccess = false;
	/**
	 * Static, so every PayGoogle shares it. It becomes true in buyGold and turns false only when a
	 * purchase result is not OK or a consume completes.
	 */
	public static boolean isPurchaseShow = false;
	/**
	 * Holds purchases that were reported but not yet consumed, keyed by order id. It is static, so
	 * one cache serves all instances, and a repeated order id replaces the earlier entry.
	 */
	static Map<String, Purchase> m_toBeConsumed = new HashMap<String, Purchase>();
	public PayGoogle(Activity activity) {
		super(activity);
	}

	public void debugLog(String str) {
        if (Debug)
            Log.d(Debug_Tag, str);
    }

	/** 初始化 googleplay 支付，只执行一次 */
	@Override
	public void doInit() {
		// BillingDataSource.getInstance keeps the listeners from its first call, so this guard
		// also keeps the registered listeners tied to the first PayGoogle that initialises.
		if (!m_isInitSuccess) {
			debugLog("Creating BillingDataSource.");
			// 创建、启动商品消耗项
			m_helper = BillingDataSource.getInstance(m_activity.get(), mBillingPurchaseFinishedListener,
					mConsumeFinishedListener);
			if (m_helper != null) {
				debugLog("Creating m_helper success");
			}
			m_isInitSuccess = true;
		}
	}

	private void setWaitScreen(boolean set) {
        isPurchaseShow = set;
    }

	/** 在googleplay上进行支付 */
    @Override
    public void buyGold(String productId, String groupId, String itemId, String playerid) {
        // 进行支付流程，会打开googleplay支付界面
		debugLog("buyGold");
        setWaitScreen(true);
        // 打开googleplay支付
		String devPayload = playerid + "_" + groupId;
		// Any exception is only printed, including the one thrown when m_helper is still null
		// before doInit, and isPurchaseShow then stays true.
		try {
			m_helper.launchBillingFlow(m_activity.get(), productId, BillingClient.SkuType.INAPP, devPayload, itemId);
		}catch (Exception e){
			e.printStackTrace();
		}

    }

	private void sendConsumeGold(Purchase purchase) {
		debugLog("sendConsumeGold");
		// requireNonNull throws NullPointerException if the purchase carries no account
		// identifiers. Only the first product id of the purchase is reported.
		String account = Objects.requireNonNull(purchase.getAccountIdentifiers()).getObfuscatedAccountId();
		String itemId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
		String orderId = purchase.getOrderId();
		String packageName = purchase.getPackageName();
		String productId = purchase.getSkus().get(0);
		String token = purchase.getPurchaseToken();
		String signature = purchase.getSignature();
		String time = Long.toString(purchase.getPurchaseTime());
        debugLog("Start consume purchase: "
                + "\n orderId: " + orderId
                + "\n packageName: " + packageName
                + "\n productId: " + productId
                + "\n token: " + token
                + "\n signature: " + signature);

		// The purchase is cached before callPaySuccess so that a consumeCallback for this order id
		// can find it.
		m_toBeConsumed.put(orderId, purchase);
		callPaySuccess(orderId, time, productId, purchase.getOriginalJson(), signature,account,itemId);
	}

	/** 通知SDK服务器已经通知了直接进行消费 */
    @Override
    public void consumeCallback(String orderId, int paymentLocation) {
        // Only order ids still in the cache are consumed; an unknown or already consumed id is
        // logged and ignored. Every paymentLocation value, matched or not, is only logged.
        if (!m_toBeConsumed.isEmpty() && m_toBeConsumed.get(orderId) != null) {
            switch (paymentLocation) {
                case 1:
                    debugLog("Consume callback : consume state:"
                            + paymentLocation);
                    break;
                case 2:
                    debugLog("Consume callback : consume state:"
                            + paymentLocation);
                    break;
                case 3:
                    debugLog("Consume callback : consume state:"
                            + paymentLocation);
                    break;
                default:
                    debugLog("Consume callback : consume state:"
                            + paymentLocation);
                    break;
            }

			IF.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Reads the cache again when the Runnable runs, and only
						// IllegalStateException is caught.
						m_helper.consumePurchase(Objects.requireNonNull(m_toBeConsumed.get(orderId)));
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
			});
        } else {
            debugLog("Consume callback error : cache purchase not match! orderId: "
                    + orderId);
        }

    }

    /** 查询 未成功发货的订单 */
    @Override
    public void queryPurchaseOrder() {
		Log.d(Debug_Tag, "queryPurchaseOrder()");

		// Does nothing before doInit or while the client is not ready. Results come back through
		// mBillingPurchaseFinishedListener exactly like new purchases.
		if (m_helper != null && m_helper.isReady()) {
			m_helper.queryPurchasesAsync();
		}
    }

	/**
	 * native中的回调
	 */
	public static native void nativeCallPayInfo(String strValue);

	/** google play消费商品流程监听 */
	BillingDataSource.OnBillingPurchaseFinishedListener mBillingPurchaseFinishedListener = (result, purchase) -> {
		debugLog("purchaseFininished 1");
		if (m_helper == null)
			return;

		debugLog("purchaseFininished 2");

		// A non-OK code, for example a user cancel, reports failure and clears the wait flag. An
		// OK result with a null purchase does nothing.
		if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
			callPayFailed(result.getResponseCode(), result.getDebugMessage());
			setWaitScreen(false);
		} else {
			debugLog("purchaseFininished 3");
			if (purchase != null) {
				sendConsumeGold(purchase);
			}
		}

	};

	/** 商品消耗流程监听 */
	BillingDataSource.OnConsumeFinishedListener mConsumeFinishedListener = (result, purchase) -> {
		debugLog("consumeFininished 1");
		if (m_helper == null)
			return;
		debugLog("consumeFininished 2");
		// Once the order id is removed, a later consumeCallback for the same order is only logged.
		m_toBeConsumed.remove(purchase.getOrderId());

		debugLog("consumeFininished 3");
		setWaitScreen(false);

	};

}
