/* Stand-in for the Play billing library (not served here): only the members that this project calls. */
package com.android.billingclient.api;

/** Its own builder: newBuilder() and build() hand back the one object. */
public class QueryPurchasesParams {
	String productType;

	public static QueryPurchasesParams newBuilder() {
		return new QueryPurchasesParams();
	}

	public QueryPurchasesParams setProductType(String productType) {
		this.productType = productType;
		return this;
	}

	public QueryPurchasesParams build() {
		return this;
	}
}
