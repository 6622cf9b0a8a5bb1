/*
 * Stand-in for the game engine's native library: a Robolectric shadow of Payment's native methods,
 * registered in robolectric.properties. It logs each call and keeps what it received, for a run or
 * test to read.
 */
package org.hcg.IF;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(Payment.class)
public class ShadowPayment {
	/** Each call received: the native method's name, then its arguments. */
	public static final List<List<Object>> calls = new ArrayList<>();

	@Implementation
	protected static void nativeCallPaySuccess(String orderId, String purchaseTime, String productId,
			String originalJson, String signature, String account, String itemId) {
		receive("nativeCallPaySuccess", orderId, purchaseTime, productId, originalJson, signature, account, itemId);
	}

	@Implementation
	protected static void nativeCallPayFailed(int code, String msg) {
		receive("nativeCallPayFailed", code, msg);
	}

	private static void receive(Object... call) {
		Log.d("ShadowPayment", Arrays.toString(call));
		calls.add(Arrays.asList(call));
	}
}
