/*
 * Robolectric tests of MagicMusic's start-up, SMS payment, the SDK info getters, setting a
 * ringtone and sharing, through both RingTone and RingTone_Common. start prepares a device with an
 * IMSI and a package signature, clears what NativeGame and TalkingGame recorded, and sets the
 * activity up through resume; the download and prelisten tests reuse it. Results are read from the
 * recorded native calls, the shadow content resolver, toasts and started intents.
 */
package com.aldaza.magicmusic;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.cmsc.cmmusic.init.GetAppInfoInterface;
import com.sms.billing.SMSBilling;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MagicMusicTest {
	/**
	 * The pay code used as an order; the tests expect TalkingGame to record it as 800钻石 for 6 CNY.
	 */
	static final String DIAMONDS = "30000887605303";

	/** Starts MagicMusic as the device does, with a SIM and a signed package, and nothing yet told to the game. */
	static ActivityController<MagicMusic> start() {
		NativeGame.calls.clear();
		TalkingGame.orders.clear();
		Context app = RuntimeEnvironment.getApplication();
		// The IMSI the getters are expected to return.
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// getSign hashes the first signature, so the package needs at least one.
		info.signatures = new Signature[] { new Signature("0102") };
		return Robolectric.buildActivity(MagicMusic.class).setup();
	}

	@Test
	public void startsAndBillingReportsInitFinish() {
		// After create alone, the INIT_FINISH message sent in onCreate is still queued; idling the
		// main looper delivers it.
		ActivityController<MagicMusic> controller = Robolectric.buildActivity(MagicMusic.class).create();
		SMSIAPHandler handler = ReflectionHelpers.getField(controller.get(), "iapHandler");
		assertTrue(handler.hasMessages(SMSIAPHandler.INIT_FINISH));
		shadowOf(getMainLooper()).idle();
		assertFalse(handler.hasMessages(SMSIAPHandler.INIT_FINISH));
	}

	@Test
	public void payWithoutSimFails() {
		MagicMusic activity = start().get();
		// Set after start, so only the payment sees no SIM: the charge request is still recorded,
		// but the payment fails.
		shadowOf(activity.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		SMSPay.pay(DIAMONDS, "uid", "p1");
		assertEquals("[request p1 800钻石 6 CNY]", TalkingGame.orders.toString());
		assertEquals("[SMSPay.nativePayFail[0, 30000887605303, 支付失败]]", NativeGame.calls.toString());
	}

	@Test
	public void payGoesThroughBilling() {
		start();
		SMSPay.pay(DIAMONDS, "uid", "p2");
		// With billing left unpaid, the order fails and no success reaches TalkingGame.
		assertEquals("[SMSPay.nativePayFail[0, 30000887605303, 支付失败]]", NativeGame.calls.toString());
		assertFalse(TalkingGame.orders.contains("success p2"));

		NativeGame.calls.clear();
		// paying is static, so the finally resets it to keep later payments unpaid.
		SMSBilling.setPaying(true);
		try {
			SMSPay.pay(DIAMONDS, "uid", "p3");
		} finally {
			SMSBilling.setPaying(false);
		}
		assertEquals("[SMSPay.nativePaySucc[0, 30000887605303, 支付成功]]", NativeGame.calls.toString());
		assertTrue(TalkingGame.orders.contains("success p3"));
	}

	@Test
	public void miguInitStrBeforeAndAfterTheSdkInit() throws Exception {
		RingTone.context = RuntimeEnvironment.getApplication();
		// Before start the SDK has not been initialised, and the answer is the 999013 error JSON.
		assertEquals("{\"resCode\":\"999013\",\"resMsg\":\"【OPEN】未完成初始化\"}", RingTone.getMiguInitStr());

		MagicMusic activity = start().get();
		JSONObject json = new JSONObject(RingTone.getMiguInitStr());
		assertEquals("000000", json.getString("resCode"));
		assertEquals("460001234567890", json.getString("IMSI"));
		assertEquals("com.aldaza.magicmusic.jzdr.js", json.getString("packageName"));
		// Compared with the SDK's own getters, so the test holds whatever values they compute.
		assertEquals(GetAppInfoInterface.getSDKVersion(), json.getString("sdkVersion"));
		assertEquals(GetAppInfoInterface.getNetMode(activity), json.getString("netMode"));
		assertEquals(GetAppInfoInterface.getToken(activity), json.getString("token"));
		assertEquals(GetAppInfoInterface.getSign(activity), json.getString("sign"));
		// the IMSI and the sign stay out of the log, here and in RingTone_Common.init
		String sign = json.getString("sign");
		assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("460001234567890") || log.msg.contains(sign)));
	}

	@Test
	public void infoGettersReturnTheSdkValues() {
		MagicMusic activity = start().get();
		// With null as the argument, the getters still give the SDK's values for the activity.
		assertNotNull(RingTone.getAppid(null));
		assertEquals(GetAppInfoInterface.getAppid(activity), RingTone.getAppid(null));
		assertEquals(GetAppInfoInterface.getSign(activity), RingTone.getSign(null));
		assertEquals("460001234567890", RingTone.getIMSI(null));
		assertEquals("460001234567890", RingTone.getIMSI2("song"));
		assertEquals("com.aldaza.magicmusic.jzdr.js", RingTone.getPackageName(null));
		assertEquals("1.0", RingTone.getSDKVersion());
		// Robolectric's default active network is mobile, so the mode reads MOBILE.
		assertEquals("MOBILE", RingTone.getNetWork(null));
		assertNotNull(RingTone.getToken(null));
	}

	/**
	 * Checks that the first media-store insert holds the given path, flagged as a ringtone and not
	 * as music, that the default ringtone points into the same table, and that the success toast
	 * was shown; idling first runs anything the call posted.
	 */
	static void assertRingtoneSet(Context context, String path) {
		shadowOf(getMainLooper()).idle();
		ShadowContentResolver resolver = shadowOf(context.getContentResolver());
		ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
		assertEquals(path, values.getAsString(MediaStore.MediaColumns.DATA));
		assertTrue(values.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
		assertFalse(values.getAsBoolean(MediaStore.Audio.Media.IS_MUSIC));
		Uri table = resolver.getInsertStatements().get(0).getUri();
		// removeId drops the trailing row id, so the default ringtone URI compares with the table
		// that was inserted into.
		assertEquals(table, ContentUris.removeId(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE)));
		assertEquals("设置来电铃声成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void setMyRingtone() {
		MagicMusic activity = start().get();
		RingTone.setMyRingtone("/sdcard/ring/song.mp3");
		assertRingtoneSet(activity, "/sdcard/ring/song.mp3");
	}

	/**
	 * Takes the next started activity, which must be a chooser titled 大明星 wrapping an ACTION_SEND
	 * intent, and returns that inner intent.
	 */
	static Intent sharedIntent() {
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("大明星", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	@Test
	public void shareWithAndWithoutImage() {
		MagicMusic activity = start().get();
		RingTone.share("我的成绩", "/sdcard/shot.png");
		Intent send = sharedIntent();
		assertEquals("我的成绩", send.getStringExtra(Intent.EXTRA_TEXT));
		// A path becomes a file URI in EXTRA_STREAM; the empty path below gives none.
		assertEquals(Uri.parse("file:///sdcard/shot.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));

		RingTone.share("我的成绩", "");
		assertNull(sharedIntent().getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void ringToneCommonDoesTheSame() {
		MagicMusic activity = start().get();
		assertEquals(RingTone.getToken(null), RingTone_Common.getToken(null));
		assertEquals("460001234567890", RingTone_Common.getIMSI(null));
		RingTone_Common.setMyRingtone("/sdcard/ring/common.mp3");
		assertRingtoneSet(activity, "/sdcard/ring/common.mp3");
		RingTone_Common.share("分享", "");
		assertEquals("分享", sharedIntent().getStringExtra(Intent.EXTRA_TEXT));
	}
}
