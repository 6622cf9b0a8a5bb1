package com.lorvorix.empire2;

import static com.lorvorix.empire2.IFTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.PlayStore;
import com.lorvorix.empire2.util.BillingDataSource;

import org.hcg.IF.ShadowPayment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayGoogleTest {

	private PayGoogle pay;

	@Before
	public void startApp() throws Exception {
		IFTest.openStore();
		pay = IFTest.start();
	}

	/**
	 * A recorded call is the native method's name followed by its arguments. For
	 * nativeCallPaySuccess, index 1 is orderId, 3 is productId, 6 is account and 7 is itemId.
	 */
	private static List<Object> lastCall() {
		return ShadowPayment.calls.get(ShadowPayment.calls.size() - 1);
	}

	private void buyGold1() {
		pay.buyGold("gold_1", "7", "item9", "player3");
		idle();
	}

	/** Buys gold_1 with the store set to pay; returns the reported orderId. */
	private String buyPaid() {
		PlayStore.setPays(true);
		buyGold1();
		return (String) lastCall().get(1);
	}

	@Test
	public void paidPurchaseIsReportedAndKeptForConsumption() {
		String orderId = buyPaid();
		List<Object> call = lastCall();
		assertEquals("nativeCallPaySuccess", call.get(0));
		assertEquals(PlayStore.owned.values().iterator().next().getOrderId(), orderId);
		assertEquals(Arrays.asList("gold_1"), call.subList(3, 4));
		// The expected account argument is the player id and the group id joined by an underscore:
		// player3 and 7 give player3_7.
		assertEquals(Arrays.asList("player3_7", "item9"), call.subList(6, 8));
		assertTrue(PayGoogle.m_toBeConsumed.containsKey(orderId));
		assertTrue(PayGoogle.isPurchaseShow);
	}

	@Test
	public void unpaidOrAlreadyOwnedPurchaseFails() {
		buyGold1();
		assertEquals(Arrays.asList("nativeCallPayFailed", BillingResponseCode.USER_CANCELED, "User canceled"), lastCall());
		assertEquals("User canceled the purchase", ShadowToast.getTextOfLatestToast());
		assertFalse(PayGoogle.isPurchaseShow);

		buyPaid();
		// gold_1 is still owned and unconsumed from buyPaid, so a second purchase of it is refused
		// with ITEM_ALREADY_OWNED.
		buyGold1();
		assertEquals(Arrays.asList("nativeCallPayFailed", BillingResponseCode.ITEM_ALREADY_OWNED), lastCall().subList(0, 2));
		assertEquals("The user already owns this item", ShadowToast.getTextOfLatestToast());
		assertFalse(PayGoogle.isPurchaseShow);
	}

	@Test
	public void consumeCallbackConsumesOnlyAReportedOrder() {
		String orderId = buyPaid();
		// An order id that was never reported must leave both the store's purchase and the pending
		// map untouched.
		pay.consumeCallback("GPA.never-reported", 1);
		idle();
		assertEquals(1, PlayStore.owned.size());
		assertTrue(PayGoogle.m_toBeConsumed.containsKey(orderId) && PayGoogle.isPurchaseShow);

		pay.consumeCallback(orderId, 1);
		idle();
		assertTrue(PlayStore.owned.isEmpty() && PayGoogle.m_toBeConsumed.isEmpty());
		assertFalse(PayGoogle.isPurchaseShow);
	}

	@Test
	public void unconsumedPurchaseIsReportedAgainByQueryAndNextStart() throws Exception {
		String orderId = buyPaid();
		ShadowPayment.calls.clear();
		pay.queryPurchaseOrder();
		idle();
		assertEquals(Arrays.asList("nativeCallPaySuccess", orderId), lastCall().subList(0, 2));

		ShadowPayment.calls.clear();
		// A fresh start keeps PlayStore.owned, so start-up finds the unconsumed purchase again and
		// reports it without any queryPurchaseOrder call.
		IFTest.start();
		assertEquals(Arrays.asList("nativeCallPaySuccess", orderId), lastCall().subList(0, 2));
	}

	@Test
	public void pricesOnlyForLoadedProducts() {
		BillingDataSource billing = pay.m_helper;
		assertEquals("US$0.99", billing.getPriceByProductId("gold_1"));
		assertEquals("USD", billing.getPriceCurrencyCodeByProductId("gold_1"));
		// gold_7 is in the store but not in INAPP_SKUS; gold_2 is in INAPP_SKUS but not in the store.
		assertEquals("", billing.getPriceByProductId("gold_7"));
		assertEquals("", billing.getPriceCurrencyCodeByProductId("gold_2"));
	}
}
