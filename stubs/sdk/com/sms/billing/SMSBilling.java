/*
 * Stand-in for the operator's SMS billing SDK, which isn't here. It is ready at once, and
 * answers every order unpaid unless a test's own call to setPaying has set it to pay.
 */
package com.sms.billing;

import android.content.Context;

public class SMSBilling {

	public interface Listener {
		void onInitFinish(String result);

		void onBillingFinish(boolean paid, String paycode);
	}

	private static boolean paying;

	/** For tests only. */
	public static void setPaying(boolean paying) {
		SMSBilling.paying = paying;
	}

	public static void init(Context context, Listener listener) {
		listener.onInitFinish("初始化成功");
	}

	public static void order(Context context, String paycode, Listener listener) {
		listener.onBillingFinish(paying, paycode);
	}
}
