/*
 * Stand-in for China Mobile's music SDK, which isn't here. Its initialisation issues the
 * app id and token that the real service assigns, and keeps them in the app's preferences.
 */
package com.cmsc.cmmusic.init;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Hashtable;
import java.util.UUID;

public class InitCmmInterface {

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("cmmusic", Context.MODE_PRIVATE);
	}

	public static synchronized Hashtable<String, String> initCmmEnv(Context context) {
		SharedPreferences prefs = prefs(context);
		if (!prefs.contains("token")) {
			prefs.edit().putString("appid", UUID.randomUUID().toString()).putString("token", UUID.randomUUID().toString()).commit();
		}
		Hashtable<String, String> result = new Hashtable<String, String>();
		result.put("code", "0");
		result.put("desc", "初始化成功");
		return result;
	}

	public static boolean initCheck(Context context) {
		return prefs(context).contains("token");
	}
}
