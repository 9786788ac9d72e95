/*
 * Robolectric tests of song downloads against a local HTTP server on a free port. Any path ending
 * in .mp3 gets a 10000-byte song, cut.mp3 breaks halfway, and anything else gets 404; requests
 * counts every hit. The tests check the messages downFile returns, the listener calls NativeGame
 * records, the bytes written to external storage, and the DownloadManager request made by
 * downloadFullSong.
 */
package com.aldaza.magicmusic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * serve fills each byte with its index cast to byte, so 300 becomes 44; a shifted or shortened
	 * copy then fails the array comparison.
	 */
	static final byte[] SONG = new byte[10000];

	HttpServer server;
	String base;
	AtomicInteger requests = new AtomicInteger();

	@Before
	public void serve() throws Exception {
		for (int i = 0; i < SONG.length; i++) {
			SONG[i] = (byte) i;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			if (exchange.getRequestURI().getPath().endsWith("cut.mp3")) {
				// the connection breaks halfway through the song
				exchange.sendResponseHeaders(200, 0);
				exchange.getResponseBody().write(SONG, 0, SONG.length / 2);
				exchange.getResponseBody().flush();
				throw new IOException("cut");
			}
			boolean found = exchange.getRequestURI().getPath().endsWith(".mp3");
			// -1 tells HttpServer to send no body, as a 404 needs none.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? SONG.length : -1);
			if (found) {
				exchange.getResponseBody().write(SONG);
			}
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// Clears the recorded calls and starts MagicMusic, so RingTone.init has run before any
		// download.
		MagicMusicTest.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	static File sdFile(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	@Test
	public void downFileTwoFilesInTurn() throws Exception {
		assertEquals("开始下载。", RingTone.downFile(base + "a.mp3", "r1", "ring/", "a.mp3"));
		// State 2 with 10000 of 10000 is the end report; waiting for it keeps the two downloads
		// from overlapping.
		NativeGame.await("RingTone.nativeOnDownLoadListener[r1, 2, 10000, 10000]");
		assertEquals("开始下载。", RingTone_Common.downFile(base + "b.mp3", "r2", "ring/", "b.mp3"));
		NativeGame.await("RingTone.nativeOnDownLoadListener[r2, 2, 10000, 10000]");

		for (String ringId : new String[] { "r1", "r2" }) {
			// State 0 at size 0 is the start report; the sizes in progress reports (state 1)
			// depend on how the reads split, so only the prefix is matched.
			assertTrue(NativeGame.calls.contains("RingTone.nativeOnDownLoadListener[" + ringId + ", 0, 0, 10000]"));
			assertTrue(NativeGame.calls.stream().anyMatch(call -> call.startsWith("RingTone.nativeOnDownLoadListener[" + ringId + ", 1, ")));
		}
		assertArrayEquals(SONG, Files.readAllBytes(sdFile("ring/a.mp3").toPath()));
		assertArrayEquals(SONG, Files.readAllBytes(sdFile("ring/b.mp3").toPath()));
	}

	@Test
	public void downFileOfAFileAlreadyThere() throws Exception {
		sdFile("ring").mkdirs();
		sdFile("ring/a.mp3").createNewFile();
		assertEquals("文件已存在，无需下载。", RingTone.downFile(base + "a.mp3", "r1", "ring/", "a.mp3"));
		// No request shows that the existing file is detected before any connection is made.
		assertEquals(0, requests.get());
	}

	@Test
	public void downFileThatFails() throws Exception {
		assertEquals("下载失败。", RingTone.downFile(base + "missing", "r1", "ring/", "a.mp3"));
		int port;
		// A port freed right after binding most likely has no listener, so this connection is
		// refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		assertEquals("下载失败。", RingTone.downFile("http://127.0.0.1:" + port + "/a.mp3", "r1", "ring/", "a.mp3"));
		assertFalse(sdFile("ring/a.mp3").exists());

		assertEquals("开始下载。", RingTone.downFile(base + "cut.mp3", "r3", "ring/", "cut.mp3"));
		// Waits up to 200 times 50 ms for the copying thread to delete the file.
		for (int i = 0; i < 200 && sdFile("ring/cut.mp3").exists(); i++) {
			Thread.sleep(50);
		}
		// a download cut halfway leaves no file behind and is not reported as finished
		assertFalse(sdFile("ring/cut.mp3").exists());
		assertFalse(NativeGame.calls.stream().anyMatch(call -> call.startsWith("RingTone.nativeOnDownLoadListener[r3, 2, ")));
	}

	@Test
	public void downloadFullSong() throws Exception {
		// as on a device, the public directories lie in external storage
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		JSONObject out = new JSONObject(RingTone.downloadFullSong("123", base + "123.mp3", "小星星"));
		assertEquals("000000", out.getString("resCode"));

		Context context = RingTone.context;
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(out.getLong("downloadId")));
		assertEquals("大明星下载歌曲:小星星", request.getTitle().toString());
		assertEquals("歌曲名称:小星星", request.getDescription().toString());
		File song = sdFile("Download/cn.magicbirds.magicmusic/download/123.mp3");
		assertEquals(Uri.fromFile(song), request.getDestination());

		// An existing destination makes the repeated call answer 999001.
		song.createNewFile();
		out = new JSONObject(RingTone.downloadFullSong("123", base + "123.mp3", "小星星"));
		assertEquals("999001", out.getString("resCode"));
		assertEquals("已下载此歌曲。", out.getString("resMsg"));
	}
}
