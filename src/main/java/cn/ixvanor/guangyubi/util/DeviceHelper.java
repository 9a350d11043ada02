/*
 * Answers device and app facts as strings for the analytics library: network state, the app's
 * device ID, version name, manifest meta-data, last network location, hardware names and an MD5
 * hex digest. One shared instance holds the application context. Every getter queries the system
 * again on each call, and nothing is cached.
 */
package cn.ixvanor.guangyubi.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

import cn.ixvanor.guangyulol.LOLApplication;

import java.security.MessageDigest;

/**
 * Device and app facts for sessions and the device snapshot. Every DeviceInfo getter answers a
 * non-null string, since a missing key makes the stored session file unreadable.
 */
public class DeviceHelper {

	private static DeviceHelper mDeviceHelper;
	private Context context;

	private DeviceHelper(Context c) {
		// The application context outlives any activity passed in, and getDeviceID relies on it
		// being the application object.
		context = c.getApplicationContext();
	}

	public static synchronized DeviceHelper getInstance(Context c) {
		if (mDeviceHelper == null) {
			mDeviceHelper = new DeviceHelper(c);
		}
		return mDeviceHelper;
	}

	/**
	 * "none" when offline, otherwise "wifi" or "mobile".
	 */
	public String getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one that is not yet connected, both count as offline.
		if (info == null || !info.isConnected()) {
			return "none";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	public String getDeviceID() {
		// Throws ClassCastException unless the app's Application class is LOLApplication.
		return ((LOLApplication) context).getDeviceID();
	}

	public String getCurVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The app key from the manifest's meta-data; null when it is missing. */
	public String getAppKey() {
		// Unlike the other meta-data getters, this one defaults to null rather than an empty
		// string.
		return getMetaData("JALVERO_APPKEY", null);
	}

	public String getChannel() {
		return getMetaData("JALVERO_CHANNEL", "");
	}

	public String getPiciNo() {
		return getMetaData("JALVERO_PICINO", "");
	}

	private String getMetaData(String key, String def) {
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			if (meta != null && meta.get(key) != null) {
				// toString turns non-string meta-data, such as an integer value, into its text
				// form.
				return meta.get(key).toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return def;
	}

	public String getLongitude() {
		Location location = getLocation();
		return location == null ? "" : String.valueOf(location.getLongitude());
	}

	public String getLatitude() {
		Location location = getLocation();
		return location == null ? "" : String.valueOf(location.getLatitude());
	}

	private Location getLocation() {
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		try {
			return lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			return null;
		}
	}

	public String getCpuName() {
		return Build.HARDWARE;
	}

	public String getFactory() {
		return Build.MANUFACTURER;
	}

	public String getModel() {
		return Build.MODEL;
	}

	public long getTime() {
		return System.currentTimeMillis();
	}

	/** Lower-case hex MD5 of the UTF-8 bytes of s. */
	public String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps each byte in 0..255, so every byte gives exactly two
				// digits and the 16-byte digest gives 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
