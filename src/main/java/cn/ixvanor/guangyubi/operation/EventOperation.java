/*
 * Records events through a new EventDao on each call and stamps them with the current time in
 * milliseconds.
 */
package cn.ixvanor.guangyubi.operation;

import android.content.Context;

import cn.ixvanor.guangyubi.dao.EventDao;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class EventOperation {

	public static EventOperation mIncidentOperation;

	private static EventDao dao;

	public static void onEvent(Context context, String eventId,
			Map<String, String> values) {
		dao = new EventDao(context);

		// A single timestamp for all pairs lets EventDao.queryAll regroup them as one event, and
		// an empty map writes no rows.
		long time = System.currentTimeMillis();
		Set<String> keys = values.keySet();

		Iterator<String> iterator = keys.iterator();
		while (iterator.hasNext()) {
			String incidentName = iterator.next();
			String incidentValue = values.get(incidentName);
			dao.add(eventId, incidentName, incidentValue, Long.toString(time));

		}
	}

	public static void onEvent(Context context, String eventId) {

		dao = new EventDao(context);
		dao.add(eventId, String.valueOf(System.currentTimeMillis()));

	}

	/**
	 * Deletes every stored event, and it is called after a successful upload.
	 */
	public static void clearEvent(Context context) {
		dao = new EventDao(context);
		dao.clearEvent();
	}

}
