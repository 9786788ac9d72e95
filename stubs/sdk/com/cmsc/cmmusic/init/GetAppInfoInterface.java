/*
 * Stand-in for China Mobile's music SDK, which isn't here: the app's information, read from
 * the Context, and the app id and token that InitCmmInterface.initCmmEnv issued (null before).
 */
package com.cmsc.cmmusic.init;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.math.BigInteger;
import java.security.MessageDigest;

public class GetAppInfoInterface {

	public static String getAppid(Context context) {
		return InitCmmInterface.prefs(context).getString("appid", null);
	}

	public static String getToken(Context context) {
		return InitCmmInterface.prefs(context).getString("token", null);
	}

	public static String getSDKVersion() {
		return "1.0";
	}

	public static String getIMSI(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getSubscriberId();
	}

	public static String getIMSI2(String songCode, Context context) {
		return getIMSI(context);
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getNetMode(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null) {
			return null;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
	}

	public static String getSign(Context context) {
		try {
			Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			byte[] md5 = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
			return String.format("%032x", new BigInteger(1, md5));
		} catch (Exception e) {
			return null;
		}
	}
}
