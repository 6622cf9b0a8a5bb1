package com.lorvorix.empire2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.lorvorix.empire2.util.BillingDataSource;

import org.hcg.IF.IF;
import org.hcg.IF.ShadowPayment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class IFTest {

	/** An empty, unpaid store whose catalogue holds gold_1 (in INAPP_SKUS) and gold_7 (not in it). */
	static void openStore() {
		PlayStore.reset();
		PlayStore.addProduct("gold_1", BillingClient.ProductType.INAPP, "US$0.99", "USD");
		PlayStore.addProduct("gold_7", BillingClient.ProductType.INAPP, "US$6.99", "USD");
		// The recorded native calls are kept in a static list, so they are dropped here; otherwise
		// lastCall could read a call left over from an earlier test.
		ShadowPayment.calls.clear();
	}

	/** Starts the app as a new process, from the launch intent that the manifest declares. */
	static PayGoogle start() throws Exception {
		// Clears the static state that a new process would not carry over: the billing object held
		// in sInstance, and PayGoogle's pending-consumption map and flag. PlayStore is left as it
		// is, so owned purchases survive a start, as they do in the store.
		Field instance = BillingDataSource.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		PayGoogle.m_toBeConsumed.clear();
		PayGoogle.isPurchaseShow = false;

		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(IF.class.getName(), launch.getComponent().getClassName());
		IF activity = Robolectric.buildActivity(IF.class, launch).setup().get();
		idle();
		return (PayGoogle) activity.m_payment;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launcherStartsGooglePlayPaymentWithPrices() throws Exception {
		openStore();
		PayGoogle pay = start();
		assertEquals("com.lorvorix.empire2", RuntimeEnvironment.getApplication().getPackageName());
		assertTrue(pay == IF.getInstance().m_payment && pay.m_helper.isReady());
		assertEquals("US$0.99", pay.m_helper.getPriceByProductId("gold_1"));
	}
}
