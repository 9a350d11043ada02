/*
 * Fixes the download folder under external storage. It provides storage checks, free space, file
 * paths and size text for the download code and lists.
 */
package cn.ixvanor.guangyulol.download;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * The download folder on external storage and sizes as the download lists show them.
 */
public class StorageUtils {

	/**
	 * Computed once when the class loads, and ends with a slash so file names are appended
	 * directly.
	 */
	public static final String FILE_ROOT = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/guangyulol/download/";

	public static boolean isSDCardPresent() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isSdCardWritable() {
		return isSDCardPresent() && Environment.getExternalStorageDirectory().canWrite();
	}

	public static void mkdir() throws IOException {
		File dir = new File(FILE_ROOT);
		// An existing folder passes; otherwise mkdirs must succeed, or the download fails with
		// IOException.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + FILE_ROOT);
		}
	}

	/** Free bytes where the downloads are stored. */
	public static long getAvailableStorage() {
		return new File(FILE_ROOT).getUsableSpace();
	}

	/**
	 * "812B", "3.5K" or "12.4M" (also above a gigabyte): the lists parse the number back before
	 * the K or M, or before the last character.
	 */
	public static String size(long size) {
		// Locale.US keeps the decimal point a dot, so the lists can parse the number back: 1536
		// gives "1.5K", and 3 GB gives "3072.0M".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.1fK", size / 1024f);
		}
		return String.format(Locale.US, "%.1fM", size / 1024f / 1024f);
	}

	public static String getApkPath(String url) {
		return FILE_ROOT + NetworkUtils.getFileNameFromUrl(url);
	}

	/** Deletes the download of url, finished or not. */
	public static void deletewithurl(String url) {
		String path = getApkPath(url);
		new File(path).delete();
		new File(path + ".download").delete();
	}
}
