/*
 * Stores the current and previous session id and start time, plus the exit and start times, in a
 * private preferences file. Each setter commits synchronously before it returns.
 */
package cn.ixvanor.guangyubi.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Session state of the analytics library. Starting a new session keeps the previous session's
 * id and start time, so the ended session can still be saved after EventManager replaced them.
 */
public class PreferencesHelper {

	private static PreferencesHelper mPreferencesHelper;
	private Context context;
	private SharedPreferences sp;

	private PreferencesHelper(Context c) {
		context = c.getApplicationContext();
		sp = context.getSharedPreferences("guangyubi_session", Context.MODE_PRIVATE);
	}

	public static synchronized PreferencesHelper getInstance(Context c) {
		if (mPreferencesHelper == null) {
			mPreferencesHelper = new PreferencesHelper(c);
		}
		return mPreferencesHelper;
	}

	public String getSessionID() {
		return sp.getString("sessionId", null);
	}

	public void setSessionID(String id) {
		// getSessionID is read before the put, so lastSessionId receives the outgoing id. On the
		// first call that id is null, which removes the key and leaves getLastSessionID at its
		// empty default.
		sp.edit().putString("lastSessionId", getSessionID()).putString("sessionId", id).commit();
	}

	public String getLastSessionID() {
		return sp.getString("lastSessionId", "");
	}

	public long getAppExitDate() {
		// Stays 0 until setAppExitDate has run once.
		return sp.getLong("appExitDate", 0);
	}

	public void setAppExitDate() {
		sp.edit().putLong("appExitDate", System.currentTimeMillis()).commit();
	}

	public void setAppStartDate() {
		sp.edit().putLong("appStartDate", System.currentTimeMillis()).commit();
	}

	public void setSessionTime() {
		// The same shift for times: the old sessionTime, which is 0 on the first call, becomes
		// lastSessionTime before the current time is stored.
		sp.edit().putLong("lastSessionTime", sp.getLong("sessionTime", 0))
				.putLong("sessionTime", System.currentTimeMillis()).commit();
	}

	public long getLastSessionTime() {
		return sp.getLong("lastSessionTime", 0);
	}

	/**
	 * Empties the session file that JsonUtils keeps, once the sessions have been uploaded.
	 */
	public void clearSessions() {
		JsonUtils.getInstance(context).saveSessions("");
	}
}
