/* Stand-in for the Play billing library (not served here): only the members that this project calls. */
package com.android.billingclient.api;

import java.util.List;

/** Each class here is its own builder: newBuilder() and build() hand back the one object. */
public class QueryProductDetailsParams {
	List<Product> productList;

	public static QueryProductDetailsParams newBuilder() {
		return new QueryProductDetailsParams();
	}

	public QueryProductDetailsParams setProductList(List<Product> productList) {
		this.productList = productList;
		return this;
	}

	public QueryProductDetailsParams build() {
		return this;
	}

	public static class Product {
		String productId;
		String productType;

		public static Product newBuilder() {
			return new Product();
		}

		public Product setProductId(String productId) {
			this.productId = productId;
			return this;
		}

		public Product setProductType(String productType) {
			this.productType = productType;
			return this;
		}

		public Product build() {
			return this;
		}
	}
}
