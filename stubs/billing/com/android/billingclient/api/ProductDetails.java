/* Stand-in for the Play billing library (not served here): only the members that this project calls. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** A product of the stand-in store's catalogue: an INAPP one has a one-time offer, a SUBS one a single offer. */
public class ProductDetails {
	private final String productId;
	private final String productType;
	private final String formattedPrice;
	private final String priceCurrencyCode;

	ProductDetails(String productId, String productType, String formattedPrice, String priceCurrencyCode) {
		this.productId = productId;
		this.productType = productType;
		this.formattedPrice = formattedPrice;
		this.priceCurrencyCode = priceCurrencyCode;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductType() {
		return productType;
	}

	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
		return BillingClient.ProductType.INAPP.equals(productType) ? new OneTimePurchaseOfferDetails() : null;
	}

	public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
		return BillingClient.ProductType.SUBS.equals(productType)
				? Collections.singletonList(new SubscriptionOfferDetails()) : null;
	}

	public class OneTimePurchaseOfferDetails {
		public String getFormattedPrice() {
			return formattedPrice;
		}

		public String getPriceCurrencyCode() {
			return priceCurrencyCode;
		}
	}

	public class SubscriptionOfferDetails {
		public String getOfferToken() {
			return "offer-" + productId;
		}
	}
}
