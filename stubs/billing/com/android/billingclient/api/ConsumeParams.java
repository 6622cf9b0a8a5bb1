/* Stand-in for the Play billing library (not served here): only the members that this project calls. */
package com.android.billingclient.api;

/** Its own builder: newBuilder() and build() hand back the one object. */
public class ConsumeParams {
	String purchaseToken;

	public static ConsumeParams newBuilder() {
		return new ConsumeParams();
	}

	public ConsumeParams setPurchaseToken(String purchaseToken) {
		this.purchaseToken = purchaseToken;
		return this;
	}

	public ConsumeParams build() {
		return this;
	}
}
