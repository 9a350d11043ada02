/*
 * Decides on each resume whether the app continues the current session or starts a new one, using
 * the session id, start time and exit time held by PreferencesHelper. A new id is DeviceHelper.md5
 * of the app key, a time value and the device id.
 */
package cn.ixvanor.guangyubi.util;

import android.content.Context;

import cn.ixvanor.guangyulol.util.LogUtil;

public class EventManager {

	private static EventManager mEventManager;
	/**
	 * The constructor sets this field, and getInstance constructs only once, so the first caller's
	 * context stays in use.
	 */
	private static Context context;

	public EventManager(Context c) {
		context = c;
	}

	public static EventManager getInstance(Context c) {
		if (null == mEventManager) {
			mEventManager = new EventManager(c);
		}
		return mEventManager;
	}

	public boolean IsSession() {
		boolean issession = true;
		final long curTime_resume = System.currentTimeMillis();
		String curSession = PreferencesHelper.getInstance(context).getSessionID();
		long pausetime = PreferencesHelper.getInstance(context).getAppExitDate();
		if (null == curSession || "".equals(curSession)) {
														
			PreferencesHelper.getInstance(context).setAppStartDate();
			PreferencesHelper.getInstance(context).setSessionID(generateSession());
			PreferencesHelper.getInstance(context).setSessionTime();

		} else {
			// A gap of more than ten seconds starts a new session and returns false. For example,
			// a pause at 1000 ms and a resume at 12000 ms gives 11000, which is over 10000.
			if (curTime_resume - pausetime > 10 * 1000) {
				PreferencesHelper.getInstance(context).setSessionID(generateSession());
				PreferencesHelper.getInstance(context).setSessionTime();
				issession = false;
			} else {
					
			}			
		}
		return issession;
	}

	private static String generateSession() {

		String curSession = "";
		String appKey = DeviceHelper.getInstance(context).getAppKey();
		if (appKey != null) {
		} else {
			
			LogUtil.e("MobclickAgent",
					"protocol Header need Appkey or Device ID ,Please check AndroidManifest.xml ");
			// An empty id gets stored, so the next call treats it as if no session existed.
			return "";
		}
		appKey += String.valueOf(DeviceHelper.getInstance(context).getTime())
				+ DeviceHelper.getInstance(context).getDeviceID();
		curSession = DeviceHelper.getInstance(context).md5(appKey);
		LogUtil.i("MobclickAgent: ", "Start new session :"
				+ curSession);
		return curSession;
	}
	
	public String getSessionId() {
		return PreferencesHelper.getInstance(context).getSessionID();
	}

}
