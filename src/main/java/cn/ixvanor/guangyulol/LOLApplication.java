/*
 * Holds process-wide state for the app: at startup it configures the shared ImageLoader and
 * records every non-system installed package in a map keyed by package name, and the version
 * getters read the app's own entry from that map. Update and game lists handed in by other code
 * have entries whose package name contains "ixvanor.guangyubox" removed before they are stored. It
 * also keeps a list of package names queued for deletion, a load flag and one reusable toast for
 * callers.
 */
package cn.ixvanor.guangyulol;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import cn.ixvanor.guangyulol.bean.AppInfo;
import cn.ixvanor.guangyulol.bean.UpdateBean;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class LOLApplication extends Application {
	/**
	 * Both lists are the caller's own objects, filtered in place, so the caller sees the removals
	 * as well.
	 */
	private List<UpdateBean.UpdateItemBean> list, gamelist;
	public Hashtable<String, AppInfo> app;
	public List<String> array;
	/**
	 * Only written through setload and read through isload; nothing in this class sets it.
	 */
	private boolean load = false;
	Toast toast;

	public boolean isload() {
		return load;
	}

	public void setload(boolean isload) {
		this.load = isload;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// 创建默认的ImageLoader配置参数
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.build();

		// 创建配置ImageLoader(可以不创建)
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions) // 默认图片配置
				.threadPriority(Thread.NORM_PRIORITY - 2)
				// 设置线程的优先级
				.denyCacheImageMultipleSizesInMemory()
				// 当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个。默认会缓存多个不同的大小的相同图片
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				// 设置缓存文件的名字，默认使用Uri的.hashCode()
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				// 拒绝覆盖一个新任务到队列中，采用这种后进先出的存储队列
				.memoryCache(new LRULimitedMemoryCache(50)).writeDebugLogs()
				// Remove for release app
				.build();

		// Runs once per process in Application.onCreate, so the loader is configured before any
		// screen asks it for an image.
		ImageLoader.getInstance().init(config);
		app = new Hashtable<String, AppInfo>();
		array = new ArrayList<String>();
		PackageManager pm = getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (PackageInfo packageInfo : packages) {
			// The FLAG_SYSTEM bit test keeps only user-installed apps, and that includes this app
			// when it is user-installed, which getVersionde and getVersionName depend on.
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				AppInfo tmpInfo = new AppInfo();
				tmpInfo.setName(packageInfo.applicationInfo.loadLabel(pm)
						.toString());
				tmpInfo.setPackagename(packageInfo.packageName);
				tmpInfo.setVersionname(packageInfo.versionName);
				// versionCode is stored as a decimal string, e.g. 37 becomes "37", which
				// getVersionde parses back into an int.
				tmpInfo.setVersion(new StringBuilder(String
						.valueOf(packageInfo.versionCode)).toString());
				app.put(tmpInfo.getPackagename(), tmpInfo);
			}
		}
		// Gives showToast a non-null toast to pass its null check once onCreate has run.
		toast = new Toast(LOLApplication.this);
	}

	public void addDeletePackage(String pack) {
		array.add(pack);
	}

	public List<String> getDeletePackage() {
		return array;
	}

	public Hashtable<String, AppInfo> getAppInstall() {
		return app;
	}

	public void setUpdateDataSource(List<UpdateBean.UpdateItemBean> list) {
		for (int j = 0; j < list.size(); j++) {
			UpdateBean.UpdateItemBean bean = list.get(j);
			if (bean.getPackagename() != null
					&& bean.getPackagename().contains("ixvanor.guangyubox")) {
				list.remove(bean);
				// remove shifts the next element into index j, so stepping j back makes the loop
				// check that slot again; with [A, boxX, boxY, B] both matching entries at index 1
				// are removed on consecutive passes.
				j--;
			}
		}
		this.list = list;
	}

	public void setMygameDataSource(List<UpdateBean.UpdateItemBean> gamelist) {
		// A null game list skips filtering and is stored as null, so getMygameDataSource can
		// return null.
		if (gamelist != null) {
			for (int j = 0; j < gamelist.size(); j++) {
				UpdateBean.UpdateItemBean bean = gamelist.get(j);
				if (bean.getPackagename() != null
						&& bean.getPackagename().contains(
								"ixvanor.guangyubox")) {
					gamelist.remove(bean);
					j--;
				}
			}
		}
		this.gamelist = gamelist;
	}

	public List<UpdateBean.UpdateItemBean> getMygameDataSource() {
		return gamelist;
	}

	public List<UpdateBean.UpdateItemBean> getUpdateDataSource() {
		return list;
	}

	public int getVersionde() {
		// Returns -1 when this app's own package is absent from the startup snapshot, e.g. when it
		// is installed as a system app.
		return app.containsKey(getPackageName()) ? Integer.parseInt(app.get(
				getPackageName()).getVersion()) : -1;
	}

	public String getVersionName() {
		// Returns an empty string in the same absent-package case.
		return app.containsKey(getPackageName()) ? app.get(getPackageName())
				.getVersionname() : "";
	}

	public String getDeviceID() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		String backId = "";
		if (deviceId != null) {
			// Removing every '0' leaves an empty string for an all-zero id, which the check below
			// then treats like a missing id.
			backId = new String(deviceId).replace("0", "");
		}

		// Fall back to the hardware serial when the device id is missing or all zeros
		if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(backId)) {
			if (android.os.Build.VERSION.SDK_INT >= 9) {
				// Cleared first so that a failed lookup leaves null rather than the all-zero id.
				deviceId = null;
				try {
					Class c = Class.forName("android.os.SystemProperties");
					Method get = c.getMethod("get", String.class, String.class);
					deviceId = (String) get.invoke(c, "ro.serialno", "unknown");
				} catch (Exception e) {
				}
			}
		}
		// The result is never null, but below SDK 9 an all-zero id skips the serial lookup and is
		// returned unchanged.
		if (TextUtils.isEmpty(deviceId))
			deviceId = "";
		return deviceId;
	}

	public void showToast(String msg) {
		if (toast != null) {
			// Cancelling the previous toast lets a new message replace it instead of queuing
			// behind it.
			toast.cancel();
			toast = Toast.makeText(LOLApplication.this, msg,
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}
}
