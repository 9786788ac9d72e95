/*
 * Starts an SMS payment and routes its result back to native code. init must store the MagicMusic
 * activity first. pay records pay_id, reports a charge request to TalkingGame with the name and
 * amount looked up from the pay code, and then either fails at once when no SIM is present or
 * hands the order to MagicMusic.smsPayOrder. paySucc later reports the stored pay_id as charged
 * before notifying native code.
 */
package com.aldaza.magicmusic;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

public class SMSPay {
	private static final String TAG = "SMSPay";

	static MagicMusic magicmusic;

	static SMSPay ringtone = new SMSPay();
	/**
	 * Only the latest pay call's id is kept, so a second pay before paySucc replaces the id that
	 * paySucc reports.
	 */
	private static String pay_id;

	public static void init(MagicMusic context) {
		magicmusic = context;
	}

	/**
	 * A null paycode throws a NullPointerException in the lookups below, before any SIM check.
	 */
	public static void pay(String paycode, String uid, String pay_id) {
		Log.d(TAG, "paycode = " + paycode);
		Log.d(TAG, "uid = " + uid);
		Log.d(TAG, "payId = " + pay_id);
		
		SMSPay.pay_id = pay_id;
        TalkingGame.onChargeRequest(pay_id, getNameByPayCode(paycode),getMoneyByPayCode(paycode) , "CNY", 0,"");
        
		TelephonyManager telephonyManager = (TelephonyManager) magicmusic.getSystemService(Context.TELEPHONY_SERVICE);
		// Only an absent SIM counts as unavailable; any other SIM state goes on to smsPayOrder.
		boolean available = (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT);
		if (!available) {
			nativePayFail(0, paycode, "支付失败");
		} else {
			magicmusic.smsPayOrder(paycode, uid);
		}
	}

	public static native void nativePayFail(int type, String code, String error);
	public static native void nativePaySucc(int type, String code, String error);
	public static native void nativeType(int type);
	public static native void nativeMusic(int type);

	/**
	 * Reports the stored pay_id to TalkingGame before forwarding the result to native code.
	 */
	public static void paySucc(int type, String code, String error) {
        TalkingGame.onChargeSuccess(pay_id);
		nativePaySucc(type, code, error);
	}

	public static void payFail(int type, String code, String error) {
		nativePayFail(type, code, error);
	}
	
	/**
	 * Maps each of twelve pay codes to a display name; for example "30000887605304" gives
	 * "1300钻石", and an unknown code gives "".
	 */
	static String getNameByPayCode(String payCode) {
		String name = "";
		if (payCode.equals("30000887605301")) {
			name = "200钻石";
		} else if (payCode.equals("30000887605302")) {
			name = "400钻石";
		} else if (payCode.equals("30000887605303")) {
			name = "800钻石";
		} else if (payCode.equals("30000887605304")) {
			name = "1300钻石";
		} else if (payCode.equals("30000887605305")) {
			name = "2000钻石";
		} else if (payCode.equals("30000887605314")) {
			name = "限时礼包购买";
		} else if (payCode.equals("30000887605315")) {
			name = "解锁歌曲难度";
		} else if (payCode.equals("30000887605312")) {
			name = "超级复活";
		} else if (payCode.equals("30000887605313")) {
			name = "逆袭复活";
		} else if (payCode.equals("30000887605316")) {
			name = "金币大礼包";
		} else if (payCode.equals("30000887605317")) {
			name = "技能大礼包";
		} else if (payCode.equals("30000887605318")) {
			name = "道具大礼包";
		}

		return name;
	}
	
	/**
	 * Returns the amount for the same twelve codes, in the same order of checks; for example
	 * "30000887605304" gives 10, and an unknown code gives 0.
	 */
	static int getMoneyByPayCode(String payCode) {
		int money = 0;
		if (payCode.equals("30000887605301")) {
			money = 2;
		} else if (payCode.equals("30000887605302")) {
			money = 4;
		} else if (payCode.equals("30000887605303")) {
			money = 6;
		} else if (payCode.equals("30000887605304")) {
			money = 10;
		} else if (payCode.equals("30000887605305")) {
			money = 15;
		} else if (payCode.equals("30000887605314")) {
			money = 20;
		} else if (payCode.equals("30000887605315")) {
			money = 6;
		} else if (payCode.equals("30000887605312")) {
			money = 2;
		} else if (payCode.equals("30000887605313")) {
			money = 2;
		}else if (payCode.equals("30000887605316")) {
			money = 18;
		} else if (payCode.equals("30000887605317")) {
			money = 28;
		} else if (payCode.equals("30000887605318")) {
			money = 22;
		}

		return money;
	}
}
