package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK, which cannot be had here: no platform is connected.
 */
public class ShareSDK {

	/**
	 * Empty here, unlike ShareSDK, which sets itself up for the app.
	 */
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform();
	}
}
