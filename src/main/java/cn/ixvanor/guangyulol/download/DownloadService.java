/*
 * Runs a started service that owns one DownloadManager and turns intents carrying its custom
 * action and an int "type" extra into manager calls that add, pause, continue or delete a task by
 * URL. When the service is created it starts the manager and launches a background thread. That
 * thread posts the version of each app in the application's installed-app map to an update
 * endpoint and stores the reply. It also registers a receiver for package add, remove and change
 * broadcasts, which keeps that same map in step with the device. The receiver is unregistered in
 * onDestroy.
 */
package cn.ixvanor.guangyulol.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.TextUtils;

import cn.ixvanor.guangyulol.LOLApplication;
import cn.ixvanor.guangyulol.bean.AppInfo;
import cn.ixvanor.guangyulol.bean.UpdateBean;
import cn.ixvanor.guangyulol.bean.UpdateInfo;
import cn.ixvanor.guangyulol.constant.DataSourceUtil;
import cn.ixvanor.guangyulol.db.DBHelper;
import cn.ixvanor.guangyulol.db.DataSourceCacheDao;
import cn.ixvanor.guangyulol.http.RequestParams;
import cn.ixvanor.guangyulol.util.AnalyticsUtil;
import cn.ixvanor.guangyulol.util.LogUtil;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DownloadService extends Service {
	/**
	 * Created in onCreate. Every onStart branch dereferences it, relying on the platform calling
	 * onCreate before onStart.
	 */
	private DownloadManager mDownloadManager;
	/**
	 * Shared by the update thread to encode the request list and decode the reply.
	 */
	Gson gson = new Gson();

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service cannot be bound; it is driven only through start
		// intents.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mDownloadManager = new DownloadManager(DownloadService.this);
		// The manager is started here, before any onStart intent can reach it.
		mDownloadManager.startManage();
		// The update check runs on its own thread so the network call stays off the main thread.
		new UpdateCheckThread().start();
		installedReceiver = new InstalledReceiver();
		IntentFilter installfilter = new IntentFilter();
		installfilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		installfilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		installfilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		// Package broadcasts carry a package: data URI. Without this scheme the filter would match
		// none of them.
		installfilter.addDataScheme("package");
		registerReceiver(installedReceiver, installfilter);
		LogUtil.e("-----service start---------");
	}

	InstalledReceiver installedReceiver;

	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(installedReceiver);
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// A null intent, or one with any other action, is ignored.
		if (intent != null
				&& "cn.ixvanor.guangyulol.downloadservice.action".equals(
						intent.getAction())) {
			// A missing extra gives -1, which reaches default and does nothing.
			int type = intent.getIntExtra("type", -1);
			switch (type) {
			case 2: {
				// If the manager is stopped it is started; if it is already running it
				// re-broadcasts all its tasks instead.
				if (!mDownloadManager.isRunning()) {
					mDownloadManager.startManage();
				} else {
					mDownloadManager.reBroadcastAddAllTask();
				}
			}
				break;
			case 6: {
				String url = intent.getStringExtra("url");
				String packagename = intent.getStringExtra("packagename");
				String icon = intent.getStringExtra("icon");
				String appname = intent.getStringExtra("appname");

				if (!TextUtils.isEmpty(url)) {
					// Keyed by URL, so a second request for the same URL adds nothing. The icon,
					// package name and app name may be null and are passed on as they are.
					if (!mDownloadManager.hasTask(url)) {
						LogUtil.e("-----service add task uri is:"
								+ url
								+ "----------packagename is:"
								+ packagename);
						mDownloadManager.addTask(icon, packagename, appname, url);
					}
				}
			}
				break;
			case 5: {
				String url = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(url))
					mDownloadManager.continueTask(url);
			}
				break;
			case 3: {
				String url = intent.getStringExtra("url");
				LogUtil.e("-----service pause task uri is:" + url);
				if (!TextUtils.isEmpty(url))
					mDownloadManager.pauseTask(url);
			}
				break;
			case 7: {
				// Type 7 takes no extras.
				mDownloadManager.close();
			}
				break;
			case 4: {
				String url = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(url))
					mDownloadManager.deleteTask(url);
			}
			default:
				break;
			}
		}
	}

	class InstalledReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Each branch takes the package name as the text after the first colon of the data
			// string, e.g. "package:com.example.app" gives "com.example.app".
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				String dataString = intent.getDataString();
				String packageName = dataString.substring(dataString.indexOf(":") + 1);
				AppInfo tmpInfo = new AppInfo();
				PackageManager pm = context.getPackageManager();
				PackageInfo packageInfo;
				try {
					packageInfo = pm.getPackageInfo(packageName, 0);
					tmpInfo.setName(packageInfo.applicationInfo.loadLabel(pm)
							.toString());
					tmpInfo.setPackagename(packageInfo.packageName);
					tmpInfo.setVersionname(packageInfo.versionName);
					// The version code is stored as a string; getParams later reads it back
					// through getVersion.
					tmpInfo.setVersion(packageInfo.versionCode + "");
					((LOLApplication)getApplication()).getAppInstall().put(packageName, tmpInfo);
					((LOLApplication)getApplication()).addDeletePackage(packageName);
				} catch (PackageManager.NameNotFoundException e) {
					// If the package can no longer be found, nothing is stored, but the success
					// line is still logged.
					e.printStackTrace();
				}
				LogUtil.e("install is  success");
			}
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
				String dataString = intent.getDataString();
				String packageName = dataString
						.substring(dataString.indexOf(":") + 1);
				((LOLApplication)getApplication()).getAppInstall().remove(packageName);
				LogUtil.e("uninstall is  success");
			}
			// A change only reports the app's label to analytics; the installed-app map is left as
			// it is.
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_CHANGED)) {
				String dataString = intent.getDataString();
				String packageName = dataString.substring(dataString.indexOf(":") + 1);
				PackageManager pm = context.getPackageManager();
				PackageInfo packageInfo;
				try {
					packageInfo = pm.getPackageInfo(packageName, 0);
					LogUtil.e("update is  success");
					AnalyticsUtil.analyticsUpdated(context, packageInfo.applicationInfo
							.loadLabel(pm).toString());
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Runs one update check, then sleeps 2000 * 60 * 5 = 600000 ms (ten minutes) and returns.
	 */
	class UpdateCheckThread extends Thread {

		private byte[] bytes;

		public UpdateCheckThread() {
		}

		/**
		 * Builds a JSON array with one UpdateInfo of package name and version per map entry, e.g.
		 * three installed entries give three elements, and puts it under "array". It returns ""
		 * when the application or its map is null.
		 */
		private String getParams() {
			RequestParams requestparams = new RequestParams();
			if (((LOLApplication)getApplication()) != null
					&& ((LOLApplication)getApplication()).getAppInstall() != null) {
				Set<String> keys = ((LOLApplication)getApplication()).getAppInstall()
						.keySet();
				List<UpdateInfo> ls = new ArrayList<UpdateInfo>();
				for (String key : keys) {
					// Each map value must be non-null, since getVersion is called on it.
					ls.add(new UpdateInfo(key, ((LOLApplication)getApplication()).getAppInstall()
							.get(key).getVersion()));
				}
				requestparams.put("array", gson.toJson(ls));
				return requestparams.toString();
			}
			return "";
		}

		void updateoperation() {
			String data = DataSourceUtil.updateOperation(getApplicationContext(),
					"http://api.appmarket.example/app/UpdateStatus", getParams());
			// A null or empty reply is only logged, and the previous update list stays in place.
			if (data != null && !data.equals("")) {
				LogUtil.e("--------update response data is:" + data);
				try {
					// Both the list and the raw reply cached under key 101 are written only if
					// parsing succeeds; malformed JSON skips both.
					UpdateBean bean = gson.fromJson(data, UpdateBean.class);
					((LOLApplication)getApplication()).setUpdateDataSource(bean.getList());
					DataSourceCacheDao.addCache(new DBHelper(
							getApplicationContext()),
							101, data);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			} else {
				LogUtil.e("--------update response data is null");
			}
		}

		@Override
		public void run() {
			// Any exception from the check is caught, so the thread still reaches the sleep.
			try {
				updateoperation();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				Thread.sleep(2000 * 60 * 5);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
