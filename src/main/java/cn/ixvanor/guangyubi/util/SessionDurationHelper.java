/*
 * Records each ended session as a SessionBean in the JSON session file kept by JsonUtils. Each
 * save reads the list back, appends one entry and rewrites the file whole. The saved list is
 * combined with every EventDao row to form the upload body.
 */
package cn.ixvanor.guangyubi.util;

import android.content.Context;

import cn.ixvanor.guangyubi.bean.SessionBean;
import cn.ixvanor.guangyubi.dao.EventDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps ended sessions in JsonUtils' session file and builds the upload body from them and the
 * stored events.
 */
public class SessionDurationHelper {

	private static SessionDurationHelper mSessionDurationHelper;
	private Context context;

	private SessionDurationHelper(Context c) {
		context = c.getApplicationContext();
	}

	public static synchronized SessionDurationHelper getInstance(Context c) {
		if (mSessionDurationHelper == null) {
			mSessionDurationHelper = new SessionDurationHelper(c);
		}
		return mSessionDurationHelper;
	}

	/**
	 * Appends the session that has just ended (EventManager already started the next one): its
	 * id, start, the time until the last pause, and a device snapshot.
	 */
	public void saveSessionJson() {
		PreferencesHelper prefs = PreferencesHelper.getInstance(context);
		List<SessionBean> list = getSessions();
		SessionBean sb = new SessionBean();
		// The last values are used because setSessionID and setSessionTime have already moved the
		// ended session's id and start time into them.
		sb.sessionId = prefs.getLastSessionID();
		sb.sessionTime = prefs.getLastSessionTime();
		// Example: a session that started at 1000 ms and was last paused at 61000 ms lasts 60000
		// ms.
		sb.sessionDuration = prefs.getAppExitDate() - sb.sessionTime;
		sb.deviceList.add(DeviceUtil.getDeviceInfo(context, sb));
		list.add(sb);
		JsonUtils jsonUtils = JsonUtils.getInstance(context);
		jsonUtils.saveSessions(jsonUtils.getSessionJson(list));
	}

	/**
	 * The upload body: {"data":{"session":[...],"event":[...]}}.
	 */
	public String getSessionData() {
		return JsonUtils.getEvent(getSessions(), new EventDao(context).queryAll());
	}

	private List<SessionBean> getSessions() {
		List<SessionBean> list = SessionBean.parseJson(JsonUtils.getInstance(context)
				.getSessionJson());
		// A null parse result is treated as no saved sessions, so the first save starts a new
		// list.
		return list == null ? new ArrayList<SessionBean>() : list;
	}
}
