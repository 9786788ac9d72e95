/*
 * Turns an INIT_FINISH message into a call to initShow with msg.obj cast to a String; it ignores
 * every other message code.
 */
package com.aldaza.magicmusic;

import android.os.Handler;
import android.os.Message;

public class SMSIAPHandler extends Handler {

	public static final int INIT_FINISH = 10000;
	public static final int BILL_FINISH = 10001;
	public static final int QUERY_FINISH = 10002;
	public static final int UNSUB_FINISH = 10003;

	private MagicMusic context;

	public SMSIAPHandler(MagicMusic context) {
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		String showMsg = "";
		// Only INIT_FINISH is handled; BILL_FINISH, QUERY_FINISH and UNSUB_FINISH reach no case.
		switch (msg.what) {
		case INIT_FINISH:
			showMsg = (String) msg.obj;
			initShow(showMsg);
			break;
		}
	}

	private void initShow(String message) {
	}
}
