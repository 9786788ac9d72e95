/*
 * Activity that starts the app's helpers and bridges SMS billing. It forwards its pause and resume
 * to RingTone, turns the billing SDK's init callback into a message for SMSIAPHandler, and reports
 * each order's paid or unpaid result to SMSPay.
 */
package com.aldaza.magicmusic;

import android.app.Activity;
import android.os.Bundle;

import com.sms.billing.SMSBilling;

public class MagicMusic extends Activity implements SMSBilling.Listener {
	private SMSIAPHandler iapHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RingTone.init(this);
		RingTone_Common.init(this);
		SMSPay.init(this);

		// Made before SMSBilling.init, because init may call onInitFinish at once, and that uses
		// iapHandler.
		iapHandler = new SMSIAPHandler(this);
		SMSBilling.init(this, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		RingTone.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		RingTone.onResume();
	}

	public void smsPayOrder(String paycode, String uid) {
		SMSBilling.order(this, paycode, this);
	}

	@Override
	public void onInitFinish(String result) {
		iapHandler.obtainMessage(SMSIAPHandler.INIT_FINISH, result).sendToTarget();
	}

	@Override
	public void onBillingFinish(boolean paid, String paycode) {
		if (paid) {
			SMSPay.paySucc(0, paycode, "支付成功");
		} else {
			SMSPay.payFail(0, paycode, "支付失败");
		}
	}
}
