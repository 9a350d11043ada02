package com.baidu.mobstat;

import android.content.Context;

/**
 * Stand-in for the Baidu statistics SDK, which cannot be had here: it records nothing.
 */
public class StatService {

	/**
	 * Empty here; Baidu's SDK starts timing the page.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
