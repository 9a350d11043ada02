/*
 * Stores events as rows of the eventInfo table and reads them back grouped into EventBean objects.
 * A plain event is one row of type "1". An event with values is one type "2" row for each
 * name/value pair, and all its rows share one eventTime so queryAll can regroup them. The database
 * handle is kept in a field and is closed by queryAll, clearEvent and closeDB.
 */
package cn.ixvanor.guangyubi.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.ixvanor.guangyubi.bean.EventBean;
import cn.ixvanor.guangyubi.db.EventSqliteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class EventDao {

	private SQLiteDatabase db;
	private SQLiteOpenHelper helper;
	private ContentValues values;
	private Cursor cursor = null;
	private Cursor query;

	public EventDao(Context context) {
		if (helper == null)
			helper = EventSqliteOpenHelper.getInstance(context);

	}

	public void add(String eventId,String incidentName,String incidentValue,String time) {
		db = helper.getWritableDatabase();
		values = new ContentValues();
		values.put("eventId", eventId);
		values.put("eventName", incidentName);
		values.put("eventValue", incidentValue);
		// Type "2" marks one pair of a multi-value event, and callers pass the same time for every
		// pair.
		values.put("eventType", "2");
		values.put("eventTime", time);
		db.insert("eventInfo", null, values);
	}

	public void add(String eventId,String time) {
		db = helper.getWritableDatabase();
		values = new ContentValues();
		values.put("eventId", eventId);
		// A plain event stores its id as the name and "1" as the value, so it gives one row and no
		// pairs.
		values.put("eventName", eventId);
		values.put("eventValue", "1");
		values.put("eventType", "1");
		values.put("eventTime", time);
		db.insert("eventInfo", null, values);
	}
	
	public List<EventBean> queryAll() {
		db = helper.getWritableDatabase();

		List<EventBean> lists = new ArrayList<EventBean>();

		try {

			// Selecting distinct eventTime, eventId and eventType gives one row per logged event.
			// For example, three pairs logged at time T form three rows that collapse to one.
			cursor = db.query("eventInfo", new String[] { "distinct eventTime",
					" eventId", "eventType" }, null, null, null, null, null);

			while (cursor.moveToNext()) {

				EventBean sa = new EventBean();
				String eventTime = cursor.getString(0);
				String eventId = cursor.getString(1);
				String type = cursor.getString(2);
				

				sa.eventId = eventId;
				sa.type = type;
				
				// The type filter is fixed to "2", so type "1" events end up with an empty
				// incidentMap.
				query = db.query("eventInfo", new String[] {
						"eventName", "eventValue"}, "eventId = ? and eventTime = ? and eventType = ?",
						new String[] { eventId, eventTime,"2" }, null, null, null);
				
				while (query.moveToNext()) {
					
					String incidentName = query.getString(0);
					String incident_value = query.getString(1);					

					sa.incidentMap.put(incidentName, incident_value);
				}
				query.close();
			
				lists.add(sa);
				
			}
			

		} catch (Exception e) {
			// The failure is only printed, and the events read so far are still returned.
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			// The next call reopens the database through getWritableDatabase.
			if (db != null)
				db.close();
		}

		return lists;
	}

	
	public void clearEvent() {
		db = helper.getWritableDatabase();
		db.delete("eventInfo", null, null);
		if (db != null)
			db.close();

	}

	public void closeDB() {

		if (db != null) {

			db.close();
		}
	}

}
