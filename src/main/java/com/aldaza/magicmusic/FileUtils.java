/*
 * Copies a URL's content into a file under external storage, and checks whether a file exists
 * there; both resolve paths against the storage root read when the object is made.
 * write2SDFromInput opens the stream and creates the file on the caller's thread. It then copies
 * on a new thread, reporting the start, each chunk and the end to
 * RingTone.nativeOnDownLoadListener, so the returned path may name a file that is still filling.
 */
package com.aldaza.magicmusic;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	private File sdPath = Environment.getExternalStorageDirectory();

	public boolean isFileExist(String fileName) {
		return new File(sdPath, fileName).exists();
	}

	/**
	 * 将url的内容写入SD卡上的dirPath/fileName，在另一个线程中下载
	 * 
	 * @return 文件的路径，无法开始下载时返回null
	 */
	public String write2SDFromInput(String url, String dirPath, String fileName, final String ringId) throws IOException {
		final InputStream input = RingTone.getInputStreamFromURL(url);
		if (input == null) {
			return null;
		}
		final int total = RingTone.fileSize;
		File dir = new File(sdPath, dirPath);
		// Creates any missing folders; if they can't be made, the failure shows up only as the
		// IOException from the FileOutputStream below.
		dir.mkdirs();
		final File file = new File(dir, fileName);
		final OutputStream output = new FileOutputStream(file);
		new Thread(new Runnable() {

			@Override
			public void run() {
				int size = 0;
				RingTone.nativeOnDownLoadListener(ringId, RingTone.DOWNLOAD_STATE_BEGIN, size, total);
				try {
					byte[] buffer = new byte[4 * 1024];
					int n;
					while ((n = input.read(buffer)) != -1) {
						output.write(buffer, 0, n);
						size += n;
						RingTone.nativeOnDownLoadListener(ringId, RingTone.DOWNLOAD_STATE_ING, size, total);
					}
				} catch (IOException e) {
					e.printStackTrace();
					// 下载中断：删除不完整的文件，不报告下载完成
					file.delete();
					return;
				} finally {
					// Also runs after the return in the catch, so both streams close whether the
					// copy ended or broke.
					try {
						output.close();
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				RingTone.nativeOnDownLoadListener(ringId, RingTone.DOWNLOAD_STATE_END, size, total);
			}
		}).start();
		return file.getPath();
	}
}
