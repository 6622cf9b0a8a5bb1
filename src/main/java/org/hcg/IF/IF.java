package org.hcg.IF;

import android.app.Activity;
import android.os.Bundle;

import com.lorvorix.empire2.PayGoogle;

/** The game's Activity and the app's start. */
public class IF extends Activity {

	private static IF sInstance;
	/** The payment channel, where the game reaches it. */
	public Payment m_payment;

	public static IF getInstance() {
		return sInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sInstance = this;
		m_payment = new PayGoogle(this);
		m_payment.doInit();
	}
}
