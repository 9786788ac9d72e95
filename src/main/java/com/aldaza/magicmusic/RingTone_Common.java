/*
 * Holds the same bridge between native code and Android as RingTone, with a few differences. init
 * runs the SDK environment setup and check synchronously on the calling thread and then logs each
 * SDK value, masking the sign, IMSI and token. startPrelisten dispatches by type rather than
 * playing a URL, and there is no JSON init string or song download. The static context and player
 * set by init are shared by all other methods.
 */
package com.aldaza.magicmusic;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.cmsc.cmmusic.init.GetAppInfoInterface;
import com.cmsc.cmmusic.init.InitCmmInterface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class RingTone_Common {
	public static final String TAG = "RingTone Java";
	public static final int DOWNLOAD_STATE_BEGIN = 0;
	public static final int DOWNLOAD_STATE_ING = 1;
	public static final int DOWNLOAD_STATE_END = 2;

	/**
	 * Its Handler is created when the class loads, on the loading thread's looper.
	 */
	static RingTone_Common ringtone = new RingTone_Common();
	static Context context;
	public ToastHandler mUIHandler = new ToastHandler();
	static Player_Common player;

	private static native void nativeOnPrelistenListener(int type, int duration, int cur, int state, String song_code, String prelistening_type);

	public static native void nativeOnDownLoadListener(String ringid, int state, int loadedsize, int allsize);

	/**
	 * The results of initCmmEnv and initCheck are discarded; the getter calls that follow only log
	 * values, and each one reads the static context just set.
	 */
	public static void init(Context context) {
		RingTone_Common.context = context;
		player = new Player_Common(ringtone);
		InitCmmInterface.initCmmEnv(context);
		InitCmmInterface.initCheck(context);

		Log.i(TAG, "appid:" + getAppid(context));
		Log.i(TAG, "sign:" + (getSign(context) == null ? "null" : "***"));
		Log.i(TAG, "IMSI:" + (getIMSI(context) == null ? "null" : "***"));
		Log.i(TAG, "packageName:" + getPackageName(context));
		Log.i(TAG, "sdkVersion:" + getSDKVersion());
		Log.i(TAG, "netMode:" + getNetWork(context));
		// the token, like the sign and the IMSI, is kept out of the log
		Log.i(TAG, "token:" + (getToken(context) == null ? "null" : "***"));
	}

	public static RingTone_Common getInstance() {
		return ringtone;
	}

	/**
	 * Adds filePath to the MediaStore as a ringtone, sets it as the default ringtone, and posts a
	 * success toast through mUIHandler.
	 */
	public static void setMyRingtone(String filePath) {
		File file = new File(filePath);

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, file.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
		Uri newUri = context.getContentResolver().insert(uri, values);

		RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);

		Message m = new Message();
		m.obj = "设置来电铃声成功！";
		ringtone.mUIHandler.sendMessage(m);
	}

	public static String startPrelistenRing(String ringId) {
		return "fail";
	}

	/**
	 * type 0 takes the ringtone path and any other value takes the music path; both return values
	 * are discarded.
	 */
	public static void startPrelisten(String songCode, int type) {
		if (type == 0) {
			startPrelistenRing(songCode);
		} else {
			startPrelistenMusic(songCode);
		}
	}

	/**
	 * Throws a NullPointerException if init has not created the player yet.
	 */
	public static void pausePrelisten() {
		MyLog.i(TAG, "java pausePrelisten");
		player.pause();
	}

	public static void resumePrelisten() {
		MyLog.i(TAG, "java resumePrelisten");
		player.play();
	}

	public static void stopPrelisten() {
		MyLog.i(TAG, "java stopPrelisten");
		player.stop();
	}

	public static String startPrelistenMusic(String songCode) {
		return "fail";
	}

	/**
	 * The joined path is dirPath + fileName with no separator added. An existing file, a null path
	 * or an exception each map to a fixed status message.
	 */
	public static String downFile(final String url, String ringId, String dirPath, String fileName) {
		String ret = "错误";
		try {
			boolean isExist = false;
			FileUtils fileUtils = new FileUtils();
			isExist = fileUtils.isFileExist(dirPath + fileName);
			if (isExist) {
				ret = "文件已存在，无需下载。";
			} else {
				String path = fileUtils.write2SDFromInput(url, dirPath, fileName, ringId);
				if (path == null) {
					ret = "下载失败。";
				} else {
					ret = "开始下载。";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = "下载失败。";
		}
		return ret;
	}

	/**
	 * Progress event to native code: type 0, state 0, prelistening type "s".
	 */
	public void updatePreListenProgress(String songCode, int duration, int cur) {
		MyLog.i(TAG, "updatePreListenProgress " + duration + " " + cur);
		nativeOnPrelistenListener(0, duration, cur, 0, songCode, "s");
	}

	/**
	 * State event to native code: type 1, with duration and cur sent as 0.
	 */
	public void updatePreListenState(String songCode, int state) {
		MyLog.i(TAG, "updatePreListenState " + state);
		nativeOnPrelistenListener(1, 0, 0, state, songCode, "s");
	}

	public static void sendRing(String songCode, String songname) {

	}

	public static void buyRing(String songCode) {

	}

	public static void downloadFullSong(String songid) {

	}

	public static String getIMSI2(String songCode) {
		return GetAppInfoInterface.getIMSI2(songCode, context);
	}

	/**
	 * Each getter in this group ignores its Context argument and uses the static context.
	 */
	public static String getAppid(Context context) {
		return GetAppInfoInterface.getAppid(RingTone_Common.context);
	}

	public static String getSDKVersion() {
		return GetAppInfoInterface.getSDKVersion();
	}

	public static String getIMSI(Context context) {
		return GetAppInfoInterface.getIMSI(RingTone_Common.context);
	}

	public static String getPackageName(Context context) {
		return GetAppInfoInterface.getPackageName(RingTone_Common.context);
	}

	public static String getSign(Context context) {
		return GetAppInfoInterface.getSign(RingTone_Common.context);
	}

	public static String getNetWork(Context context) {
		return GetAppInfoInterface.getNetMode(RingTone_Common.context);
	}

	public static String getToken(Context context) {
		return GetAppInfoInterface.getToken(RingTone_Common.context);
	}

	/**
	 * Casts msg.obj to String and toasts it; a non-String obj throws ClassCastException.
	 */
	public class ToastHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String info = (String) msg.obj;
			Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
		}
	}

	public static String setDefaultCrbt(String songid) {

		return "0";
	}

	public static String getCrbtBox() {

		return "0";
	}

	/**
	 * Attaches the image only for a non-null, non-empty path; the new-task flag lets a
	 * non-Activity context start the chooser.
	 */
	public static void share(String content, String imgpath) {
		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("image/*");
		if (imgpath != null && !imgpath.equals("")) {
			Uri uri = Uri.fromFile(new File(imgpath));
			intent.putExtra(Intent.EXTRA_STREAM, uri);
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, content);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(intent, "大明星"));
	}

	/**
	 * 根据URL地址，返回一个InputStream输入流
	 * 
	 * @param urlStr
	 *            远程服务器的URL地址
	 * @return
	 */
	public static InputStream getInputStreamFromURL(String urlStr) {
		// Returns the open response stream, or null when the URL is malformed or the connection
		// fails; the caller must close it.
		HttpURLConnection urlConn = null;
		InputStream inputStream = null;
		try {
			URL url = new URL(urlStr);

			urlConn = (HttpURLConnection) url.openConnection();

			inputStream = urlConn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}
}
