/*
 * Stand-in for the TalkingGame analytics SDK, which isn't here: it records each charge
 * instead of sending it.
 */
package com.aldaza.magicmusic;

import java.util.List;
import java.util.Vector;

public class TalkingGame {
	public static final List<String> orders = new Vector<String>();

	public static void onChargeRequest(String orderId, String iapId, int amount, String currency, int virtualAmount, String paymentType) {
		orders.add("request " + orderId + " " + iapId + " " + amount + " " + currency);
	}

	public static void onChargeSuccess(String orderId) {
		orders.add("success " + orderId);
	}
}
