package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the Umeng update SDK, which cannot be had here: it never finds an update. The
 * app's own check lives in the settings screen.
 */
public class UmengUpdateAgent {

	/**
	 * Empty here; Umeng's SDK asks its server for a newer version and offers it.
	 */
	public static void update(Context context) {
	}
}
