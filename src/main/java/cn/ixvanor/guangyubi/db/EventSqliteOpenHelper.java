/*
 * Keeps one shared SQLiteOpenHelper for the analytics database at version 1. Its only table,
 * eventInfo, is created the first time the database file is opened.
 */
package cn.ixvanor.guangyubi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The analytics library's own database. EventDao writes one row per event, or one row per
 * name/value pair of a keyed event, into eventInfo.
 */
public class EventSqliteOpenHelper extends SQLiteOpenHelper {

	private static volatile EventSqliteOpenHelper mHelper;

	public static EventSqliteOpenHelper getInstance(Context context) {
		// Double-checked locking: the volatile field lets later calls skip the lock, and the
		// second null check inside the lock stops two threads from each building a helper.
		if (mHelper == null) {
			synchronized (EventSqliteOpenHelper.class) {
				if (mHelper == null) {
					mHelper = new EventSqliteOpenHelper(context.getApplicationContext());
				}
			}
		}
		return mHelper;
	}

	private EventSqliteOpenHelper(Context context) {
		super(context, "guangyubi_event.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table eventInfo(_id integer PRIMARY KEY AUTOINCREMENT,eventId text,eventName text,eventValue text,eventType text,eventTime text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
