/*
 * Stores cached page content as text in pagecache, keyed by a type code alone or by type and pid,
 * and keeps a list of anchor names in caredList. Each method takes a database from the helper,
 * does one job and closes it in finally; with the shared helper, that close only drops the
 * reference taken for the call. Cache writes replace rather than append: rows with the key are
 * deleted before the new row is inserted. Exceptions are caught, so callers get null, an unchanged
 * table or a partial list instead of an error.
 */
package cn.ixvanor.guangyulol.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DataSourceCacheDao {
	/**
	 * Returns the first matching content. Returns null when no row exists or the query throws. The
	 * database taken for the call is closed after it.
	 */
	public static String getCache(DBHelper dbHelper, int type) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			// type+"" binds the code as text, and SQLite applies the integer column's affinity, so
			// "104" matches 104. This form ignores pid, so rows written with a pid match too. With
			// no ORDER BY, which matching row comes first is not defined.
			c = db.query(DBHelper.ALL_PAGE_CACHE, null, "type == ?", new String[]{type+""}, null, null, null);
			while(c.moveToNext()) {
				return c.getString(c.getColumnIndex("content"));
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(c != null) c.close();
			if(db != null) db.close();
		}
		return null;
	}
	public static void addCache(DBHelper dbHelper, int type, String cache) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// The delete also removes rows of this type that carry a pid. The delete and the
			// insert run without a transaction, so an insert that fails leaves no row and getCache
			// returns null.
			db.delete(DBHelper.ALL_PAGE_CACHE, "type == ?", new String[]{type + ""});
			db.execSQL("insert into pagecache(type,content) values(?,?)", new Object[]{type, cache});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db != null) db.close();
		}
	}

    public static String getCache(DBHelper dbHelper, int id, int type) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = null;
        try {
            // pid == ? never matches a NULL pid, so content saved by the one-key addCache is not
            // found here.
            c = db.query(DBHelper.ALL_PAGE_CACHE, null, "type == ? and pid == ?", new String[]{type+"",id+""}, null, null, null);
            while(c.moveToNext()) {
                return c.getString(c.getColumnIndex("content"));
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(c != null) c.close();
            if(db != null) db.close();
        }
        return null;
    }
    public static void addCache(DBHelper dbHelper, int type,int pid, String cache) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.delete(DBHelper.ALL_PAGE_CACHE, "type == ? and pid == ?", new String[]{type + "",pid+""});
            db.execSQL("insert into pagecache(type,pid,content) values(?,?,?)", new Object[]{type,pid, cache});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(db != null) db.close();
        }
    }

    /*
    *
    * 关注操作
    *
     * */


    public static void addAnchor(DBHelper dbHelper,String  anchor,int type) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("anchor", anchor);
            values.put("type", type);
            // There is no duplicate check; getAnchor's distinct hides repeated names, and
            // deleteAnchor removes all of them.
            db.insert(DBHelper.CARED_LIST, null, values);
        } catch (Exception e) {
        } finally {
            if(db != null) db.close();
        }
    }

    public static void deleteAnchor(DBHelper dbHelper,String anchor) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.delete(DBHelper.CARED_LIST, "anchor = ?", new String[] {anchor });
        } catch (Exception e) {
        } finally {
            if(db != null) db.close();
        }
    }

    public static List<String> getAnchor(DBHelper dBHelper) {
        if (dBHelper == null) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        SQLiteDatabase db = dBHelper.getReadableDatabase();
        try {
            // The column string turns into SELECT distinct anchor, so each name comes once. If
            // reading fails partway, the names read so far are returned.
            Cursor c = db.query(DBHelper.CARED_LIST, new String[] {"distinct anchor"}, null, null, null, null, null);
            while(c.moveToNext()) {
                String name = c.getString(0);
                list.add(name);
            }
        } catch (Exception e) {
        } finally {
            if(db != null) db.close();
        }
        return list;
    }
}
