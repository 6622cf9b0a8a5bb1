/* Stand-in for the Play billing library (not served here): only the members that this project calls. */
package com.android.billingclient.api;

import java.util.List;

/** Each class here is its own builder: newBuilder() and build() hand back the one object. */
public class BillingFlowParams {
	List<ProductDetailsParams> productDetailsParamsList;
	String obfuscatedAccountId;
	String obfuscatedProfileId;

	public static BillingFlowParams newBuilder() {
		return new BillingFlowParams();
	}

	public BillingFlowParams setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
		this.productDetailsParamsList = productDetailsParamsList;
		return this;
	}

	public BillingFlowParams setObfuscatedAccountId(String obfuscatedAccountId) {
		this.obfuscatedAccountId = obfuscatedAccountId;
		return this;
	}

	public BillingFlowParams setObfuscatedProfileId(String obfuscatedProfileId) {
		this.obfuscatedProfileId = obfuscatedProfileId;
		return this;
	}

	public BillingFlowParams build() {
		return this;
	}

	public static class ProductDetailsParams {
		ProductDetails productDetails;
		String offerToken;

		public static ProductDetailsParams newBuilder() {
			return new ProductDetailsParams();
		}

		public ProductDetailsParams setProductDetails(ProductDetails productDetails) {
			this.productDetails = productDetails;
			return this;
		}

		public ProductDetailsParams setOfferToken(String offerToken) {
			this.offerToken = offerToken;
			return this;
		}

		public ProductDetailsParams build() {
			return this;
		}
	}
}
