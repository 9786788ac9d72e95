/*
 * Bridges native code to Android services for ringtones, song previews, downloads, sharing and an
 * init string for an SDK whose package starts with "com.cmsc". init must run first: it stores the
 * Context and creates the Player that the preview methods use, and most other static methods read
 * that Context. Preview progress and state come back through the instance methods, which forward
 * them to native code. Download status is returned as plain strings or JSON strings. A Handler on
 * the singleton turns messages into toasts.
 */
package com.aldaza.magicmusic;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.cmsc.cmmusic.init.GetAppInfoInterface;
import com.cmsc.cmmusic.init.InitCmmInterface;
import com.aldaza.magicmusic.jzdr.js.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

public class RingTone {
	public static final String TAG = "RingTone Java";
	public static final int DOWNLOAD_STATE_BEGIN = 0;
	public static final int DOWNLOAD_STATE_ING = 1;
	public static final int DOWNLOAD_STATE_END = 2;

	/**
	 * Created when the class is loaded, so mUIHandler (built by the no-argument Handler
	 * constructor) is bound to the looper of whichever thread loads this class first.
	 */
	static RingTone ringtone = new RingTone();
	/**
	 * Null until init runs, and every method that uses it throws a NullPointerException before
	 * that.
	 */
	static Context context;
	public ToastHandler mUIHandler = new ToastHandler();
	static Player player;
	/**
	 * Set by getInputStreamFromURL to the response's content length, which is -1 when the server
	 * sends none; it holds only the most recent request.
	 */
	static int fileSize;

	/**
	 * type 0 reports progress (duration, cur) and type 1 reports a state; prelistening_type is
	 * always "s" from this class.
	 */
	private static native void nativeOnPrelistenListener(int type, int duration, int cur, int state, String song_code, String prelistening_type);

	public static native void nativeOnDownLoadListener(String ringid, int state, int loadedsize, int allsize);

	/**
	 * Returns at once: the SDK environment setup runs on a background thread, so a caller cannot
	 * assume it has finished when init returns.
	 */
	public static void init(Context context) {
		RingTone.context = context;
		player = new Player(ringtone);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Hashtable<String, String> resultnew = InitCmmInterface.initCmmEnv(RingTone.context);
				// Each key and value of the result map is only logged; toString would throw on a
				// null value.
				Iterator it = resultnew.keySet().iterator();
				
				while(it.hasNext()){
					Object key = it.next();
					Object value = resultnew.get(key);
					MyLog.i(TAG, "initCmmEnv:" + key.toString() +":"+ value.toString());
				}
						
			}
		}).start();
		
	}

	public static RingTone getInstance() {
		return ringtone;
	}

	public static void onPause() {
		player.onPause();
	}

	public static void onResume() {
		player.onResume();
	}

	/**
	 * Registers filePath as a ringtone-only audio entry in the MediaStore, makes that entry the
	 * phone's default ringtone, and then shows a success toast.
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
		// insert can return null, and that null is then passed on as the new default ringtone URI.
		Uri newUri = context.getContentResolver().insert(uri, values);

		RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);

		// The toast goes through mUIHandler so that it is shown on that handler's looper thread,
		// not on the calling thread.
		Message m = new Message();
		m.obj = "设置来电铃声成功！";
		ringtone.mUIHandler.sendMessage(m);
	}

	public static String startPrelistenRing(String ringId) {
		return "fail";
	}

	/**
	 * player.playUrl runs on a new thread for each call, and type is not passed on.
	 */
	public static void startPrelisten(final String songCode, final String playUrl, final int type) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				player.playUrl(songCode, playUrl);
			}
		}).start();
	}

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

	public static void stopAllPrelisten() {
		MyLog.i(TAG, "java stopAllPrelisten");
		player.stopAll();
	}

	public static String startPrelistenMusic(String songCode) {
		return "fail";
	}

	/**
	 * Returns a status message, not a path: an existing file, a null result from
	 * write2SDFromInput, or any exception each give a fixed message.
	 */
	public static String downFile(final String url, String ringId, String dirPath, String fileName) {
		String ret = "错误";
		try {
			boolean isExist = false;
			FileUtils fileUtils = new FileUtils();
			// The two parts are joined with no separator, so dirPath must end with one; for
			// example "/sdcard/ring/" + "a.mp3".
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
	 * Sends a progress event (type 0, state 0) to native code, with duration and cur as given.
	 */
	public void updatePreListenProgress(String songCode, int duration, int cur) {
		MyLog.i(TAG, "updatePreListenProgress " + duration + " " + cur);
		nativeOnPrelistenListener(0, duration, cur, 0, songCode, "s");
	}

	/**
	 * Sends a state event (type 1, with duration and cur set to 0) to native code.
	 */
	public void updatePreListenState(String songCode, int state) {
		MyLog.i(TAG, "updatePreListenState " + state);
		nativeOnPrelistenListener(1, 0, 0, state, songCode, "s");
	}

	public static void sendRing(String songCode, String songname) {

	}

	public static void buyRing(String songCode) {

	}

	public static String getIMSI2(String songCode) {
		return GetAppInfoInterface.getIMSI2(songCode, context);
	}

	/**
	 * Like the getters after it, this ignores its Context parameter and passes the static context
	 * set by init.
	 */
	public static String getAppid(Context context) {
		return GetAppInfoInterface.getAppid(RingTone.context);
	}

	public static String getSDKVersion() {
		return GetAppInfoInterface.getSDKVersion();
	}

	public static String getIMSI(Context context) {
		return GetAppInfoInterface.getIMSI(RingTone.context);
	}

	public static String getPackageName(Context context) {
		return GetAppInfoInterface.getPackageName(RingTone.context);
	}

	public static String getSign(Context context) {
		return GetAppInfoInterface.getSign(RingTone.context);
	}

	public static String getNetWork(Context context) {
		return GetAppInfoInterface.getNetMode(RingTone.context);
	}

	public static String getToken(Context context) {
		return GetAppInfoInterface.getToken(RingTone.context);
	}

	/**
	 * Shows msg.obj, which must be a String, as a short toast using the static context.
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
	 * Builds the JSON string that native code reads at start-up. It uses the SDK values only when
	 * initCheck reports success; otherwise it returns a fixed error object.
	 */
	public static String getMiguInitStr() {
		String result = "";
		boolean check_ret = InitCmmInterface.initCheck(context);

		String appid = null;
		String sign = null;
		String imsi = null;
		String packageName = null;
		String sdkVersion = null;
		String netMode = null;
		String token = null;

		if (check_ret) {

			// appid is fetched and logged here but is not put into the JSON below.
			appid = getAppid(context);
			Log.i(TAG, "appid:" + appid);

			sign = getSign(context);
			Log.i(TAG, "sign:" + (sign == null ? "null" : "***"));

			imsi = getIMSI(context);
			Log.i(TAG, "IMSI:" + (imsi == null ? "null" : "***"));

			packageName = getPackageName(context);
			Log.i(TAG, "packageName:" + packageName);

			sdkVersion = getSDKVersion();
			Log.i(TAG, "sdkVersion:" + sdkVersion);

			netMode = getNetWork(context);
			Log.i(TAG, "netMode:" + netMode);

			token = getToken(context);
			// the token, like the sign and the IMSI, is kept out of the log
			Log.i(TAG, "token:" + (token == null ? "null" : "***"));

			try {
				JSONObject json = new JSONObject();
				json.put("resCode", "000000");
				json.put("sign", sign);
				json.put("IMSI", imsi);
				json.put("packageName", packageName);
				json.put("sdkVersion", sdkVersion);
				json.put("netMode", netMode);
				json.put("token", token);
				// If any put throws, result stays the empty string.
				result = json.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			MyLog.i(TAG, "getMiguInitStr done");
		} else {
			result = "{\"resCode\":\"999013\",\"resMsg\":\"【OPEN】未完成初始化\"}";
		}
		return result;
	}

	/**
	 * Opens a share chooser with the text and, when imgpath is non-empty, the image file attached
	 * as a stream.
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
		// Required because context may not be an Activity, and Android rejects startActivity from
		// a non-Activity context without a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(intent, "大明星"));
	}

	/**
	 * Queues a Wi-Fi-only download of url into the public Downloads folder as song + ".mp3" and
	 * returns JSON with resCode and, on success, the downloadId.
	 */
	public static String downloadFullSong(String song, String url, String name) {
		String ret = "{\"resCode\":\"000000\"}";
		
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
	
		final String PATH = "cn.magicbirds.magicmusic/download";
		final String filename = song + ".mp3";
		// Creates the target folder ahead of time so the DownloadManager destination exists.
		File di = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), PATH);
		if (!(di.exists() && di.isDirectory())) {
			di.mkdirs();
		}
		
		//不重复下载
		boolean isExist = false;
		FileUtils fileUtils = new FileUtils();
		isExist = fileUtils.isFileExist(Environment.DIRECTORY_DOWNLOADS+"/"+PATH+"/"+filename);
		// When the file is found, the method returns resCode "999001" and the request built above
		// is never enqueued.
		if(isExist)
		{
			JSONObject out = new JSONObject();
			try {
				out.put("resCode", "999001");
				out.put("resMsg",  "已下载此歌曲。");
			} catch (Exception e) {
				e.printStackTrace();
			}
			ret = out.toString();
			return ret;
		}
		
		request.allowScanningByMediaScanner();
		request.setTitle(context.getString(R.string.app_name) + "下载歌曲:" + name);
		request.setDescription("歌曲名称:" + name);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, PATH+"/"+filename);
		// With only NETWORK_WIFI allowed, the download waits in the queue while the device has no
		// Wi-Fi.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		long id = manager.enqueue(request);
		
		JSONObject out = new JSONObject();
		try {
			out.put("resCode", "000000");
			out.put("downloadId", id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ret = out.toString();
		return ret;
	}
	/**
	 * 根据URL地址，返回一个InputStream输入流
	 * 
	 * @param urlStr
	 *            远程服务器的URL地址
	 * @return
	 */
	public static InputStream getInputStreamFromURL(String urlStr) {
		// Opens the connection, records its content length in fileSize, and returns the response
		// stream, or null on a bad URL or an I/O error; the caller must close the stream.
		HttpURLConnection urlConn = null;
		InputStream inputStream = null;
		try {
			URL url = new URL(urlStr);

			urlConn = (HttpURLConnection) url.openConnection();

			// 获得文件的总大小
			fileSize = urlConn.getContentLength();

			inputStream = urlConn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}
}
