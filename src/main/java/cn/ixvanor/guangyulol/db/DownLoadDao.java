/*
 * Manages the download_info and search_info tables. It lists download rows split by state, adds,
 * updates and deletes them by url or id, and adds or deletes search keywords. State 3 marks a
 * finished download: getFinishList takes rows with state 3, getRecordList takes the others, and
 * updateDownLoadRecord moves a row between the two lists. Each method opens a database from the
 * helper, closes it in finally, and catches exceptions instead of throwing them.
 */
package cn.ixvanor.guangyulol.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.ixvanor.guangyulol.bean.DownLoadSaveInfo;
import cn.ixvanor.guangyulol.download.DownloadTask;
import cn.ixvanor.guangyulol.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DownLoadDao{


	/**
	 * 查询所有下载完毕的列表 
	 * 
	 */
	public static List<DownLoadSaveInfo> getFinishList(DBHelper dbHelper) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			// An empty result gives an empty list; only a thrown exception gives null.
			c = db.query("download_info", null, "state == ?", new String[]{"3"}, null, null, null);
			List<DownLoadSaveInfo> list = new ArrayList<>();
			while(c.moveToNext()) {
				DownLoadSaveInfo infobean = new DownLoadSaveInfo();
				infobean.setId(c.getInt(c.getColumnIndex("_id")));
				infobean.setIcon(c.getString(c.getColumnIndex("icon")));
				infobean.setUrl(c.getString(c.getColumnIndex("url")));
				infobean.setPackagename(c.getString(c.getColumnIndex("packagename")));
				infobean.setAppname(c.getString(c.getColumnIndex("appname")));
				infobean.setState(c.getInt(c.getColumnIndex("state")));
				infobean.setTotalsize(c.getLong(c.getColumnIndex("totalsize")));
				list.add(infobean);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(c != null) c.close();
			if(db != null) db.close();
		}
		return null;
	}
	
	
	/**
	 * 查询所有未下载完毕的列表 
	 * 
	 */
	public static List<DownLoadSaveInfo> getRecordList(DBHelper dbHelper) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			// A row whose state is NULL satisfies neither state == 3 nor state != 3, so it appears
			// in neither list.
			c = db.query("download_info", null, "state != ?", new String[]{"3"}, null, null, null);
			List<DownLoadSaveInfo> list = new ArrayList<>();
			while(c.moveToNext()) {
				DownLoadSaveInfo infobean = new DownLoadSaveInfo();
				infobean.setId(c.getInt(c.getColumnIndex("_id")));
				infobean.setIcon(c.getString(c.getColumnIndex("icon")));
				infobean.setUrl(c.getString(c.getColumnIndex("url")));
				infobean.setPackagename(c.getString(c.getColumnIndex("packagename")));
				infobean.setAppname(c.getString(c.getColumnIndex("appname")));
				infobean.setState(c.getInt(c.getColumnIndex("state")));
				infobean.setTotalsize(c.getLong(c.getColumnIndex("totalsize")));
				list.add(infobean);
			}	
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(c != null) c.close();
			if(db != null) db.close();
		}
		return null;
	}
	


	public static void addDownLoadRecord(DownLoadSaveInfo infobean,DBHelper dbHelper) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			c = db.query("download_info", null, "url = ?", new String[]{infobean.getUrl()}, null, null, null);
			// The while acts as an if: it inserts only when no row has this url and then returns,
			// so this method stores a url at most once. The _id value comes from AUTOINCREMENT.
			while(!c.moveToNext()) {
				LogUtil.e("will add record url is:"+infobean.getUrl());
				db.execSQL("insert into download_info(icon,url,packagename,appname,state,totalsize) values(?,?,?,?,?,?)",
						new Object[]{infobean.getIcon(),infobean.getUrl(),infobean.getPackagename(),infobean.getAppname(),  infobean.getState(),infobean.getTotalsize()});
				return;
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(c != null) c.close();
			if(db != null) db.close();
		}
	}

	/**
	 * 添加到搜索记录
	 * @param wd
	 * @param dbHelper
	 */
	public static void addSearchRecord(String wd, DBHelper dbHelper) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			c = db.query("search_info", null, "keywords = ?", new String[]{wd}, null, null, null);
			// Same pattern as addDownLoadRecord: a keyword is inserted only when it is not already
			// stored.
			while(!c.moveToNext()) {
				LogUtil.e("will add record keywords is:"+wd);
				db.execSQL("insert into search_info(keywords) values(?)",
						new Object[]{wd});
				return;
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(c != null) c.close();
			if(db != null) db.close();
		}
	}



	public static void updateDownLoadRecord(DownloadTask task, int state,DBHelper dbHelper) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			Cursor c = db.query("download_info", null, "url = ?", new String[]{task.getUrl()}, null, null, null);
			// A new url is inserted; otherwise only state changes, and icon, name and size keep
			// the values from the first write. For example, a call with state 1 inserts the row,
			// and a later call with state 3 moves it into getFinishList.
			if(!c.moveToNext()){
				db.execSQL("insert into download_info(icon,url,packagename,appname,state,totalsize) values(?,?,?,?,?,?)",
						new Object[]{task.getIcon(),task.getUrl(),task.getPackageName(),task.getAppname(),  state,task.getTotalSize()});

			}else{
				db.execSQL("update download_info set state=? where url=?",
						new Object[]{state,task.getUrl()});
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db != null) db.close();
		}
	}
	
	public static void updateDownLoadRecord(String url,DBHelper dbHelper) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			Cursor c = db.query("download_info", null, "url = ?", new String[]{url}, null, null, null);
			// A url with no row is left alone; an existing row is set to state 0 and its other
			// columns are unchanged.
			if(c.moveToNext()){
				db.execSQL("update download_info set state=? where url=?",
						new Object[]{0,url});
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db != null) db.close();
		}
	}

	public static void deleteDownLoadRecord(String url, DBHelper dbHelper) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// Removes every row with this url; a url with no row deletes nothing and raises no
			// error.
			db.execSQL("delete from download_info where url=?", new Object[]{url});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db != null) db.close();
		}
	}

	public static void deleteSearchRecord(String wd, DBHelper dbHelper) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL("delete from search_info where keywords=?", new Object[]{wd});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db != null) db.close();
		}
	}

	public static void deleteDownLoad(int id,DBHelper dbHelper) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			 // id is an int, so concatenating it adds only digits to the statement; an id with no
			 // row deletes nothing.
			 db.execSQL("delete from download_info where _id="
					+ id);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db != null) db.close();
		}
	
	}


	
}
