package com.igexin.sdk;

import android.content.Context;

/**
 * Stand-in for the Getui push SDK, which cannot be had here: it registers with no push service.
 */
public class PushManager {

	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Empty here; Getui's SDK starts its push service.
	 */
	public void initialize(Context context) {
	}
}
