/*
 * Small I/O helpers for the cache: closing streams quietly, checking whether a file on disk has a
 * video track, and splitting an HTTP Range value into start and end offsets.
 */
package com.dalneno.corelib.cache;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.dalneno.corelib.util.FileUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;

public class IoUtils {

	private static int sLastStatus = -1;
	private static boolean sEnabled = true;

	/**
	 * Closes 'closeable', ignoring any checked exceptions. Does nothing if
	 * 'closeable' is null.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (RuntimeException rethrown) {
				throw rethrown;
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * 判断路径是否视频文件
	 */
	public static boolean isVideoFile(String videoPath) {
		MediaMetadataRetriever mmr = null;
		FileInputStream inputStream = null;
		boolean isVideo = false;
		try {
			if (FileUtils.exists(videoPath)) {
				File videoFile = new File(videoPath);
				inputStream = new FileInputStream(videoFile);
				mmr = new MediaMetadataRetriever();
				// The retriever reads through the open file descriptor; both it and the stream are
				// released in finally, and any failure, including a missing file, yields false.
				mmr.setDataSource(inputStream.getFD());
				String hasVideo = mmr
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
				// The has-video metadata key holds "yes" when a video track exists; any other
				// value yields false.
				if ("yes".equalsIgnoreCase(hasVideo)) {
					isVideo = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mmr != null) {
				try {
					mmr.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			closeQuietly(inputStream);
		}
		return isVideo;
	}

	/**
	 * 解析断点续传的请求头中的参数
	 * 
	 * @param rangeParam
	 *            http请求头中参数名为“range”的参数值，数组的第0位是start，第1位是end
	 */
	public static long[] parseRange(String rangeParam) {
		// 值小于0的默认就不是range
		long[] rangeValue = { -1, -1 };
		if (TextUtils.isEmpty(rangeParam)) {
			return rangeValue;
		}
		// range=bytes=startPos-endPos
		String values = rangeParam.trim().replace("bytes=", "");
		// For example "bytes=100-199" gives {100, 199}; "bytes=100-" splits to just ["100"]
		// because trailing empty strings are dropped, giving {100, -1}; "bytes=-500" fails on the
		// empty start and gives {-1, 500}.
		String valueStrings[] = values.split("-");
		if (valueStrings != null && valueStrings.length > 0) {
			try {
				rangeValue[0] = Long.valueOf(valueStrings[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (valueStrings.length > 1) {
				try {
					rangeValue[1] = Long.valueOf(valueStrings[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return rangeValue;
	}

}
