/*
 * Works out whether each app entry in a list is installed, downloaded, queued, paused or
 * downloading. It checks the application's table of installed packages, the finished and
 * in-progress download records read through DownLoadDao, and the DownLoadUtils task queues. It
 * also reads and writes the app's boolean settings and remembered login through SharedPreferences.
 * verifyDatas builds on verifyData, while verifyStates and the three-argument verifyState load the
 * records once and pass them to the six-argument verifyState, which decides the state. Each
 * setting lives in its own preferences file, named by one constant, with its value under a second
 * constant.
 */
package cn.ixvanor.guangyulol.constant;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import cn.ixvanor.guangyulol.LOLApplication;
import cn.ixvanor.guangyulol.bean.AppBean;
import cn.ixvanor.guangyulol.bean.AppInfo;
import cn.ixvanor.guangyulol.bean.DownLoadSaveInfo;
import cn.ixvanor.guangyulol.bean.UpdateBean;
import cn.ixvanor.guangyulol.db.DBHelper;
import cn.ixvanor.guangyulol.db.DownLoadDao;
import cn.ixvanor.guangyulol.download.DownLoadUtils;
import cn.ixvanor.guangyulol.download.StorageUtils;

import java.util.ArrayList;
import java.util.Hashtable;

public class PreferenceUtil {
    /**
     * 返回下载记录中已安装的应用信息
     * @param activity 当前Activity
     * @param dbappList 需要被验证的下载记录集合
     */
    public static ArrayList<AppInfo> verifyData(Activity activity,
	    ArrayList<DownLoadSaveInfo> dbappList) {
	// Returns null, not an empty list, when either argument is null, so callers that use the
	// result directly must pass both.
	if (dbappList == null || activity == null) {
	    return null;
	}
	ArrayList<AppInfo> list = new ArrayList<>();
	Hashtable<String, AppInfo> temphash = ((LOLApplication) activity
		.getApplication()).getAppInstall();
	// Keeps only records whose package name is a key in the installed table, in record order. The
	// list and the table hold the same AppInfo objects, so the setters below also change the
	// entries stored in that table.
	for (DownLoadSaveInfo dl : dbappList) {
	    if (temphash.containsKey(dl.getPackagename())) {
		list.add(temphash.get(dl.getPackagename()));
		temphash.get(dl.getPackagename()).setSize(
			StorageUtils.size(dl.getTotalsize()));
		temphash.get(dl.getPackagename()).setGame_url(dl.getUrl());
		temphash.get(dl.getPackagename()).setId(dl.getId());
		temphash.get(dl.getPackagename()).setPackagename(
			dl.getPackagename());
	    }
	}
	// Asks the PackageManager for each matched package to load its icon and mark it installed. If
	// the package can't be found, the entry stays in the list with its earlier icon and state.
	for (int i = 0; i < list.size(); i++) {
	    AppInfo info = list.get(i);
	    ApplicationInfo appInfo;
	    PackageManager pm = activity.getPackageManager();
	    try {
		PackageInfo packageInfo = pm.getPackageInfo(
			info.getPackagename(), 0);
		appInfo = packageInfo.applicationInfo;

		list.get(i).setIcon(appInfo.loadIcon(pm));
		list.get(i).setState(Constans.FLAG_INSTALLED);
	    } catch (NameNotFoundException e) {
		e.printStackTrace();
	    }
	}
	return list;
    }

    public static ArrayList<UpdateBean.UpdateItemBean> verifyGameData(Activity activity,
	    ArrayList<UpdateBean.UpdateItemBean> dbappList) {
	// Returns the same item objects whose package appears in the installed table, unchanged and in
	// input order. Unlike verifyData, it does not check the activity for null.
	if (dbappList == null) return null;
	ArrayList<UpdateBean.UpdateItemBean> list = new ArrayList<>();
	Hashtable<String, AppInfo> temphash = ((LOLApplication) activity
		.getApplication()).getAppInstall();
	for (UpdateBean.UpdateItemBean dl : dbappList) {
	    if (temphash.containsKey(dl.getPackagename())) {
		list.add(dl);
	    }
	}
	return list;
    }

    /**
     * 验证下载记录的安装和下载状态
     * @param activity 当前Activity
     * @param dbappList 需要被验证的下载记录集合
     */
    public static ArrayList<AppInfo> verifyDatas(Activity activity,
	    ArrayList<DownLoadSaveInfo> dbappList) {
	if (dbappList == null) return null;
	// The installed entries come first. Records that are not installed are then appended as
	// FLAG_DOWNLOADED entries built from the stored record fields.
	ArrayList<AppInfo> appInfos = verifyData(activity, dbappList);
	if (appInfos.size() > 0) {
	    ArrayList<AppInfo> list = appInfos;
	    ArrayList<DownLoadSaveInfo> dbapptemp = new ArrayList<>();
	    // Works on a shallow copy so that removing matched records does not change the caller's
	    // list.
	    dbapptemp = (ArrayList<DownLoadSaveInfo>) dbappList.clone();
	    for (int i = 0; i < dbappList.size(); i++) {
		DownLoadSaveInfo temp = dbappList.get(i);
		for (int j = 0; j < appInfos.size(); j++) {
		    if (temp.getPackagename().equals(
			    appInfos.get(j).getPackagename())) {
			// Removal relies on DownLoadSaveInfo equality. With records for packages A and B where
			// only A is installed, dbapptemp ends as [B], and the result is [A installed, B
			// downloaded].
			if (dbapptemp.contains(temp)) {
			    dbapptemp.remove(temp);
			}
		    }
		}
	    }
	    for (int i = 0; i < dbapptemp.size(); i++) {
		AppInfo info = new AppInfo();
		DownLoadSaveInfo temp = dbapptemp.get(i);
		info.setId(temp.getId());
		info.setPackagename(temp.getPackagename());
		info.setState(Constans.FLAG_DOWNLOADED);
		info.setGame_url(temp.getUrl());
		info.setThumb(temp.getIcon());
		info.setSize(StorageUtils.size(temp.getTotalsize()));
		info.setName(temp.getAppname());
		list.add(info);
	    }
	    return list;
	} else {
	    // No record is installed, so every record becomes a FLAG_DOWNLOADED entry, with the same
	    // fields as the appended entries above.
	    ArrayList<AppInfo> list = new ArrayList<>();
	    for (int i = 0; i < dbappList.size(); i++) {
		DownLoadSaveInfo temp = dbappList.get(i);
		AppInfo info = new AppInfo();
		info.setId(temp.getId());
		info.setPackagename(temp.getPackagename());
		info.setState(Constans.FLAG_DOWNLOADED);
		info.setGame_url(temp.getUrl());
		info.setThumb(temp.getIcon());
		info.setName(temp.getAppname());
		info.setSize(StorageUtils.size(temp.getTotalsize()));
		list.add(info);
	    }
	    return list;

	}

    }

    /**
     * 数据验证: 为集合中的每个AppBean设置相应的安装和下载状态
     */
    @SuppressWarnings("unchecked")
    public static <E> ArrayList<E> verifyStates(ArrayList<E> array,
	    Activity activity) {
	// With a null activity, the list is returned untouched. Otherwise, both record lists are read
	// once and reused for every element instead of being queried per item.
	DBHelper dbHelper = null;
	if (activity != null) {
	    dbHelper = new DBHelper(activity);
	    Hashtable<String, AppInfo> hashtable = ((LOLApplication) activity
		    .getApplication()).getAppInstall();
	    ArrayList<DownLoadSaveInfo> dsfinish = (ArrayList<DownLoadSaveInfo>) DownLoadDao.getFinishList(dbHelper);
	    ArrayList<DownLoadSaveInfo> dsdown = (ArrayList<DownLoadSaveInfo>) DownLoadDao.getRecordList(dbHelper);
	    for (int i = 0; i < array.size(); i++) {
		// Every element is cast to AppBean, so a list holding any other type fails here. Null
		// elements are skipped.
		AppBean aInfo = (AppBean) array.get(i);
		if (aInfo != null) {
		    ((AppBean) array.get(i)).setState(verifyState(aInfo,
			    activity, dbHelper, hashtable, dsfinish, dsdown).getState());
		}

	    }
	    return array;

	} else {
	    return array;
	}

    }

    public static AppBean verifyState(AppBean bean, Activity activity,
	    DBHelper dbHelper) {
	// A bean with no package name, or no activity or application, is returned as it came, and the
	// database is not read.
	if (bean.getPackagename() == null || activity == null || activity.getApplication() == null) {
	    return bean;
	}
	Hashtable<String, AppInfo> hashtable = ((LOLApplication) activity
		.getApplication()).getAppInstall();
	ArrayList<DownLoadSaveInfo> dsfinish = (ArrayList<DownLoadSaveInfo>) DownLoadDao.getFinishList(dbHelper);
	ArrayList<DownLoadSaveInfo> dsdown = (ArrayList<DownLoadSaveInfo>) DownLoadDao.getRecordList(dbHelper);
	bean = verifyState(bean, activity, dbHelper, hashtable, dsfinish,
		dsdown);
	return bean;
    }

    public static AppBean verifyState(AppBean bean, Activity activity,
	    DBHelper dbHelper, Hashtable<String, AppInfo> hashtable,
	    ArrayList<DownLoadSaveInfo> dsfinish,
	    ArrayList<DownLoadSaveInfo> dsdown) {
	if (bean.getPackagename() == null || activity == null || activity.getApplication() == null) {
	    return bean;
	}
	// Later checks overwrite earlier ones, so the order sets priority. Installed beats everything.
	// Otherwise, an in-progress record beats a finished one, and the live task queues beat both,
	// in the order waiting, paused, downloading. For example, a package in both record lists that
	// is also in the pause queue ends as FLAG_DOWNLOADPAUSE.
	bean.setState(Constans.FLAG_UNDOWNLOAD);
	if (hashtable.containsKey(bean.getPackagename())) {
	    // 已安装
	    bean.setState(Constans.FLAG_INSTALLED);
	} else {
	    if (dsfinish != null) {
		for (int j = 0; j < dsfinish.size(); j++) {
		    DownLoadSaveInfo dlsi = dsfinish.get(j);
		    if (bean.getPackagename().equals(dlsi.getPackagename())) {
			// 已下载完成
			bean.setState(Constans.FLAG_DOWNLOADED);
		    }
		}

	    }
	    if (dsdown != null) {
		for (int j = 0; j < dsdown.size(); j++) {
		    DownLoadSaveInfo dlsi = dsdown.get(j);
		    if (bean.getPackagename().equals(dlsi.getPackagename())) {
			bean.setState(Constans.FLAG_DOWNLOADING);
		    }

		}
	    }
	    // The task queues are looked up by download URL, so beans without a URL keep the state
	    // taken from the database records.
	    if (bean.getGame_url() != null && !bean.getGame_url().equals("")) {

		if (DownLoadUtils.isInTaskQueue(bean.getGame_url())) {
		    bean.setState(Constans.FLAG_WAITING);
		}
		if (DownLoadUtils.isInPauseTask(bean.getGame_url())) {
		    bean.setState(Constans.FLAG_DOWNLOADPAUSE);
		}
		if (DownLoadUtils.isIndownloadingTask(bean.getGame_url())) {
		    bean.setState(Constans.FLAG_DOWNLOADING);
		}

	    }
	}
	return bean;
    }

    /**
     * 下载完成时是否自动安装软件
     */
    public static final String ISAUTOINSTALLKEY = "isAutoInstallkey";
    public static final String ISAUTOINSTALLVALUE = "isAutoInstallvalue";

    public static void setAutoinstall(Context context, boolean flag) {
	// Writes synchronously with commit and ignores its boolean result. Every setter below follows
	// the same pattern.
	SharedPreferences shard = context.getSharedPreferences(
		ISAUTOINSTALLKEY, Context.MODE_PRIVATE);
	SharedPreferences.Editor edit = shard.edit();
	edit.putBoolean(ISAUTOINSTALLVALUE, flag);
	edit.commit();
    }

    public static boolean getAutoinstall(Context context) {
	SharedPreferences shard = context.getSharedPreferences(
		ISAUTOINSTALLKEY, Context.MODE_PRIVATE);
	// An unset value reads as true, so auto-install is on until the user turns it off.
	return shard.getBoolean(ISAUTOINSTALLVALUE, true);
    }

    /**
     * 安装后是否删除安装包
     */
    public static final String ISDELEAPKKEY = "isDeleapkkey";
    public static final String ISDELEAPKVALUE = "isDeleapkvalue";

    public static void setDelete(Context context, boolean flag) {
	SharedPreferences shard = context.getSharedPreferences(ISDELEAPKKEY,
		Context.MODE_PRIVATE);
	SharedPreferences.Editor edit = shard.edit();
	edit.putBoolean(ISDELEAPKVALUE, flag);
	edit.commit();
    }

    public static boolean getDelete(Context context) {
	SharedPreferences shard = context.getSharedPreferences(ISDELEAPKKEY,
		Context.MODE_PRIVATE);
	// Defaults to true, so the package file is deleted after install unless this was set to false.
	return shard.getBoolean(ISDELEAPKVALUE, true);
    }

    /**
     * 是否并且可以用RootInstall
     */
    public static final String ISROOTINSTALLKEY = "isRootInstallkey";
    public static final String ISROOTINSTALLVALUE = "isRootInstallvalue";

    public static void setRootinstall(Context context, boolean flag) {
	SharedPreferences shard = context.getSharedPreferences(
		ISROOTINSTALLKEY, Context.MODE_PRIVATE);
	SharedPreferences.Editor edit = shard.edit();
	edit.putBoolean(ISROOTINSTALLVALUE, flag);
	edit.commit();
    }

    public static boolean getRootinstall(Context context) {
	SharedPreferences shard = context.getSharedPreferences(
		ISROOTINSTALLKEY, Context.MODE_PRIVATE);
	// Defaults to true when the value has never been stored.
	return shard.getBoolean(ISROOTINSTALLVALUE, true);
    }

    /**
     * 是否显示图片
     */
    public static final String ISWIFIIMAGEKEY = "wifiimaagekey";
    public static final String ISWIFIIMAGEVALUE = "wifiimagevalue";

    public static void setWifiimage(Context context, boolean flag) {
	SharedPreferences shard = context.getSharedPreferences(ISWIFIIMAGEKEY,
		Context.MODE_PRIVATE);
	SharedPreferences.Editor edit = shard.edit();
	edit.putBoolean(ISWIFIIMAGEVALUE, flag);
	edit.commit();
    }

    public static boolean getWifiimage(Context context) {
	SharedPreferences shard = context.getSharedPreferences(ISWIFIIMAGEKEY,
		Context.MODE_PRIVATE);
	// Defaults to true when the value has never been stored.
	return shard.getBoolean(ISWIFIIMAGEVALUE, true);
    }

    /**
     * 是否wifi下才能下载
     */
    public static final String ISWIFIDOWNKEY = "wifidownloadkey";
    public static final String ISWIFIDOWNVALUE = "wifidownloadvalue";

    public static void setWifidownload(Context context, boolean flag) {
	SharedPreferences shard = context.getSharedPreferences(ISWIFIDOWNKEY,
		Context.MODE_PRIVATE);
	SharedPreferences.Editor edit = shard.edit();
	edit.putBoolean(ISWIFIDOWNVALUE, flag);
	edit.commit();
    }

    public static boolean getWifidownload(Context context) {
	SharedPreferences shard = context.getSharedPreferences(ISWIFIDOWNKEY,
		Context.MODE_PRIVATE);
	// Defaults to false, so downloading is allowed on any network until the user turns this on.
	return shard.getBoolean(ISWIFIDOWNVALUE, false);
    }

    /**
     * 是否添加快捷方式
     */
    public static final String ISADDSHORTCUT = "isaddshortcut";

    /**
     * ISADDSHORTCUT names both the preferences file and the key inside it.
     */
    public static void setIsaddshortCut(Context context, boolean flag) {
	SharedPreferences shard = context.getSharedPreferences(ISADDSHORTCUT,
		Context.MODE_PRIVATE);
	SharedPreferences.Editor edit = shard.edit();
	edit.putBoolean(ISADDSHORTCUT, flag);
	edit.commit();
    }

    public static boolean getIsaddshortCut(Context context) {
	SharedPreferences shard = context.getSharedPreferences(ISADDSHORTCUT,
		Context.MODE_PRIVATE);
	// Defaults to false when the value has never been stored.
	return shard.getBoolean(ISADDSHORTCUT, false);
    }

    /**
     * 记住密码和用户名
     */
    public static final String LASTUSER_NAME = "lastuser";
    public static final String LASTUSER_PASEE = "lastpass";

    public static void setRememberUser(Context context,
	    String Username, String UserPass) {
	// The user name and the second value are kept in two separate preferences files, each
	// committed on its own.
	SharedPreferences shard = context.getSharedPreferences(LASTUSER_NAME,
		Context.MODE_PRIVATE);
	SharedPreferences.Editor edit = shard.edit();
	edit.putString(LASTUSER_NAME, Username);
	edit.commit();

	SharedPreferences shard1 = context.getSharedPreferences(LASTUSER_PASEE,
		Context.MODE_PRIVATE);
	SharedPreferences.Editor edit1 = shard1.edit();
	edit1.putString(LASTUSER_PASEE, UserPass);
	edit1.commit();
    }

    public static String getRememberName(Context context) {
	SharedPreferences shard = context.getSharedPreferences(LASTUSER_NAME,
		Context.MODE_PRIVATE);
	// Returns an empty string when nothing has been stored.
	return shard.getString(LASTUSER_NAME, "");

    }

    public static String getRememberPass(Context context) {
	SharedPreferences shard = context.getSharedPreferences(LASTUSER_PASEE,
		Context.MODE_PRIVATE);
	// Returns an empty string when nothing has been stored.
	return shard.getString(LASTUSER_PASEE, "");

    }
}
