package org.hcg.IF;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Base of the game's payment channels. A channel does the store's work in its four methods and hands
 * each result to the game, whose logic is native code, through callPaySuccess and callPayFailed.
 */
public abstract class Payment {

	protected WeakReference<Activity> m_activity;

	public Payment(Activity activity) {
		m_activity = new WeakReference<Activity>(activity);
	}

	public abstract void doInit();

	public abstract void buyGold(String productId, String groupId, String itemId, String playerid);

	public abstract void consumeCallback(String orderId, int paymentLocation);

	public abstract void queryPurchaseOrder();

	/** Reports a paid order, which the game has its server check before it calls consumeCallback. */
	protected void callPaySuccess(String orderId, String purchaseTime, String productId, String originalJson,
			String signature, String account, String itemId) {
		nativeCallPaySuccess(orderId, purchaseTime, productId, originalJson, signature, account, itemId);
	}

	protected void callPayFailed(int code, String msg) {
		nativeCallPayFailed(code, msg);
	}

	public static native void nativeCallPaySuccess(String orderId, String purchaseTime, String productId,
			String originalJson, String signature, String account, String itemId);

	public static native void nativeCallPayFailed(int code, String msg);
}
