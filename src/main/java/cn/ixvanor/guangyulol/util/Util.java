/*
 * Gathers small helpers: the stored anchor preference, date formatting, download progress measured
 * against a listed size, install-count text, storage and RAM sizes in megabytes, and dp-to-pixel
 * conversion. Each call reads live system or file state, and nothing is kept between calls.
 */
package cn.ixvanor.guangyulol.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import cn.ixvanor.guangyulol.download.DownLoadUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {

	/** The home anchor the user chose; "" while none is stored. */
	public static String getAnchor(Context context) {
		// Reads the preference file "anchor" under the key "anchor"; whatever stores the value
		// must use the same names.
		return context.getSharedPreferences("anchor", Context.MODE_PRIVATE).getString("anchor", "");
	}

	/** Today as "yyyy-MM-dd", the date part of the lists' "date|time" texts. */
	public static String[] getDate() {
		return new String[] { new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) };
	}

	/** A timestamp in seconds as "yyyy-MM-dd HH:mm:ss". */
	public static String getSimpleDatatoSeconds(long time) {
		// time is in seconds and is scaled here to milliseconds; the result uses the device's
		// default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time * 1000));
	}

	/** The percent of url already downloaded, against a listed size such as "5.7M" or "800K". */
	public static int getProgress(String url, String size) {
		long done = DownLoadUtils.getTempFileSize(url);
		// Drops the last character and scales by the unit: "5.7M" is 5.7 * 1048576 bytes. An empty
		// size throws StringIndexOutOfBoundsException, and a non-numeric one throws
		// NumberFormatException.
		float total = Float.parseFloat(size.substring(0, size.length() - 1))
				* (size.endsWith("M") ? 1024 * 1024 : size.endsWith("K") ? 1024 : 1);
		// Example: 2.85M downloaded of "5.7M" gives 50. The result is capped at 100 and is 0 while
		// nothing has been downloaded.
		return done > 0 && total > 0 ? (int) Math.min(100, done * 100 / total) : 0;
	}

	/** An install count, in 万 (ten thousands) from 10000 on. */
	public static String getCountDownload(int count) {
		// Example: 9999 stays "9999", and 123456 becomes "12.3万".
		return count < 10000 ? String.valueOf(count)
				: String.format(Locale.US, "%.1f万", count / 10000f);
	}

	public static long getAvailableExternalMemorySize() {
		return megabytes(new StatFs(Environment.getExternalStorageDirectory().getPath()), true);
	}

	public static long getTotalExternalMemorySize() {
		return megabytes(new StatFs(Environment.getExternalStorageDirectory().getPath()), false);
	}

	public static long getAvailableInternalMemorySize() {
		return megabytes(new StatFs(Environment.getDataDirectory().getPath()), true);
	}

	public static long getTotalInternalMemorySize() {
		return megabytes(new StatFs(Environment.getDataDirectory().getPath()), false);
	}

	private static long megabytes(StatFs stat, boolean available) {
		// Integer division floors, so 1.9 MB free reports as 1.
		return (available ? stat.getAvailableBytes() : stat.getTotalBytes()) / 1024 / 1024;
	}

	/** Pixels for a size in dp on this screen. */
	public static int dip2px(Context context, int dp) {
		// Adding 0.5 rounds to the nearest pixel: 10 dp at density 1.5 gives 15, and 3 dp gives 5
		// (4.5 + 0.5).
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Free memory in MB. */
	public static long getAvailMemory(Context context) {
		return memoryInfo(context).availMem / 1024 / 1024;
	}

	/** All memory in MB. */
	public static long getTotalMemory(Context context) {
		return memoryInfo(context).totalMem / 1024 / 1024;
	}

	private static ActivityManager.MemoryInfo memoryInfo(Context context) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return info;
	}
}
