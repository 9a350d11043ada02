/*
 * Owns the app's SQLite database and hands out one shared helper for it. It creates and upgrades
 * five tables, and defines the table names and int type codes that callers pass around. The shared
 * instance is built lazily with double-checked locking. Every database the shared instance returns
 * carries an extra reference, so the DAO classes, which close the database after each call,
 * release only their own hold on it.
 */
package cn.ixvanor.guangyulol.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper{
    /**
     * Volatile so that a thread that sees this field non-null also sees a fully built helper; it
     * is written once, inside the lock in getInstance.
     */
    private static volatile DBHelper dbHelper;
    /**
     * Must equal the table name created in onCreate and onUpgrade, since the DAO queries and
     * deletes by this string.
     */
    public static final String ALL_PAGE_CACHE = "pagecache";

    /**
     * The codes from 100 to 126 in this class are all distinct; a new code should stay distinct
     * from them.
     */
    public static final int CACHE_TYPE_MYGAME = 100;
    public static final int CACHE_TYPE_GAMEUPDATE = 101;
    public static final int CACHE_TYPE_STARSELECT = 102;
    public static final int CACHE_TYPE_DISCOVERLIST = 103;
    public static final int CACHE_TYPE_RANK = 104;
    public static final int CACHE_TYPE_SHUFFLE = 105;
    public static final int CACHE_TYPE_SEARCH = 106;
    public static final int CACHE_TYPE_NEWGAME = 107;
    public static final int CACHE_TYPE_MUSTPLAYLIST = 108;
    public static final int CACHE_TYPE_MUSTPLAYDETAIL = 109;
    public static final int CACHE_TYPE_DISCOVERDETAIL = 110;
    public static final int CACHE_TYPE_CATEGORYLIST = 111;
    public static final int CACHE_TYPE_GAMEDETAIL = 112;
    public static final int CACHE_TYPE_GIFTLIST = 113;
    public static final int CACHE_TYPE_GIFTINFOBEAN = 114;
    public static final int CACHE_TYPE_IODRANK = 115;
    public static final int INFORMATION_TYPE_NEWS = 116;
    public static final int INFORMATION_TYPE_VIDEO = 117;
    public static final int INFORMATION_TYPE_LIVE = 118;
    public static final int INFORMATION_TYPE_MATCH = 119;
    public static final int INFORMATION_TYPE_STRATEGY = 120;
    public static final int INFORMATION_TYPE_IMAGE = 121;


    //添加关注
    public static final int CARED_TYPE = 122;
    //添加开局一条箱
    public static final int ADD_CARED = 123;

    public static final int RECOMMEND_GAME = 124;

    //添加关注列表
    public static final int CARED_LIST_TYPE = 125;

    public static final int HOME_CARED = 126;
    //添加关注主播列表
    public static final String CARED_LIST = "caredList";

    public static DBHelper getInstance(Context context) {
        // The first check skips the lock once the helper exists. The second, under the lock, stops
        // two threads that both saw null from each building a helper. Only the first caller's
        // context is used; later contexts are ignored.
        if(dbHelper == null){
            synchronized (DBHelper.class) {
                if(dbHelper == null){
                    dbHelper = new DBHelper(context);
                }
            }
        }
        return dbHelper;
    }

    /**
     * The shared helper serves several threads at once, and every DAO call closes the database it
     * took. Each caller of the shared helper gets a reference of its own, so one caller's close
     * does not close the database under another.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        return referenced(super.getWritableDatabase());
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return referenced(super.getReadableDatabase());
    }

    private SQLiteDatabase referenced(SQLiteDatabase db) {
        // A helper made with the public constructor instead of getInstance gets no extra
        // reference, so its callers' close does close the database.
        if (this == dbHelper) {
            db.acquireReference();
        }
        return db;
    }

    public DBHelper(Context context) {
        // Version 3 makes the framework call onCreate for a new file and onUpgrade with newVersion
        // 3 for a database stored at version 1 or 2.
        super(context, "guangyubox.db", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table download_info(_id integer PRIMARY KEY AUTOINCREMENT,icon varchar,appname varchar,url varchar, packagename varchar,state integer, totalsize long)");
        db.execSQL("create table search_info(_id integer PRIMARY KEY AUTOINCREMENT,keywords varchar)");
        db.execSQL("create table favorite(_id integer PRIMARY KEY AUTOINCREMENT,type integer,pid integer,content text)");
        // pagecache has no key; rows are told apart by type and pid, and pid stays NULL when a row
        // is written without one.
        db.execSQL("create table pagecache(type integer,pid integer,content text)");
        db.execSQL("create table caredList(_id integer PRIMARY KEY AUTOINCREMENT,anchor text,type int)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the branch that matches newVersion runs; the version 3 branch also takes an
        // older database through the steps it missed.
        if (newVersion == 1) {
            db.execSQL("DROP TABLE IF EXISTS download_info");
            db.execSQL("DROP TABLE IF EXISTS search_info");
            onCreate(db);
        } else if (newVersion == 2) {
            db.execSQL("create table favorite(_id integer PRIMARY KEY AUTOINCREMENT,type integer,pid integer,content text)");
        }else if (newVersion == 3){
            // From version 1 the favorite table is added here; from version 2 it already exists.
            // Either way pagecache and caredList are then created.
            if (oldVersion < 2) {
                db.execSQL("create table favorite(_id integer PRIMARY KEY AUTOINCREMENT,type integer,pid integer,content text)");
            }
            db.execSQL("create table pagecache(type integer,pid integer,content text)");
            db.execSQL("create table caredList(_id integer PRIMARY KEY AUTOINCREMENT,anchor text,type int)");
        }
    }
}
