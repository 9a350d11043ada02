/*
 * Receives download and install status broadcasts and passes each one to a single owner, a
 * fragment or an activity, by calling its fixlist with the url, a status flag and a display text.
 * Only broadcasts with the download action are handled, and the int "type" extra chooses the case.
 * A type that no case matches is dropped. Progress broadcasts (type 0) are throttled with the two
 * time fields, which persist across calls, so the owner is updated at most about once per second.
 */
package cn.ixvanor.guangyulol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.ixvanor.guangyulol.constant.Constans;
import cn.ixvanor.guangyulol.fragment.BaseFragment;
import cn.ixvanor.guangyulol.util.AnalyticsUtil;

public class MyReceiver extends BroadcastReceiver {
	/**
	 * Only one of these two is set, depending on the constructor used. Every case checks the
	 * fragment first and falls back to the activity.
	 */
	BaseFragment baseFragment;
	BaseActivity baseActivity;
	/**
	 * nowtime is refreshed on every accepted broadcast. oldtime moves forward only when a progress
	 * update is actually passed on.
	 */
	long nowtime = 0;
	long oldtime = 0;
	public MyReceiver(BaseActivity baseActivity){
		this.baseActivity = baseActivity;
	}

	public MyReceiver(BaseFragment baseFragment){
		this.baseFragment = baseFragment;
	}



	@Override
	public void onReceive(Context ctx, Intent intent) {
		handleIntent(ctx, intent);
	}

	private void handleIntent(Context ctx, Intent intent) {
		if (intent == null
				|| !intent.getAction().equals("cn.ixvanor.guangyulol.download.action"))
			return;
		// A missing "type" extra gives -1, which matches no case, so the broadcast is ignored.
		int type = intent.getIntExtra("type", -1);
		nowtime = System.currentTimeMillis();
		switch (type) {
			case 0:
				String thisurl = intent.getStringExtra("url");
				// 进度广播最多每秒刷新一次
				if (!TextUtils.isEmpty(thisurl)&&nowtime-oldtime>1000) {
					oldtime = nowtime;
					if(baseFragment!=null){
						// The detail text joins four extras with '-' in a fixed order: speed,
						// progress, downloaded size, total size. A missing extra shows up as
						// "null" through string concatenation.
						baseFragment.fixlist(thisurl, Constans.FLAG_DOWNLOADING, intent.getStringExtra("process_speed")+"-"+intent.getStringExtra("process_progress")+"-"+intent.getStringExtra("process_downloadsize")+"-"+intent.getStringExtra("process_totalsize"));
					}else if(baseActivity!=null){
						baseActivity.fixlist(thisurl, Constans.FLAG_DOWNLOADING, intent.getStringExtra("process_speed")+"-"+intent.getStringExtra("process_progress")+"-"+intent.getStringExtra("process_downloadsize")+"-"+intent.getStringExtra("process_totalsize"));
					}
					
				}

				break;
			case 1:
				String url = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(url)) {
					if(baseFragment!=null){
						baseFragment.fixlist(url, Constans.FLAG_DOWNLOADED, "下载完成");
					}else if(baseActivity!=null){
						baseActivity.fixlist(url, Constans.FLAG_DOWNLOADED, "下载完成");
					}
				}
				break;
			case 6:
				String startUrl = intent.getStringExtra("url");
				// Both the paused and not-paused cases keep FLAG_DOWNLOADING. Only the display
				// text differs.
				boolean isPaused = intent.getBooleanExtra("is_paused", false);
				if (!TextUtils.isEmpty(startUrl)) {
					String status = isPaused ? "等待下载" : "即将开始下载";
					if(baseFragment!=null){
						baseFragment.fixlist(startUrl, Constans.FLAG_DOWNLOADING, status);
					}else if(baseActivity!=null){
						baseActivity.fixlist(startUrl, Constans.FLAG_DOWNLOADING, status);
					}
				}
				break;
			case 3:
				String waittingUrl = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(waittingUrl)) {
					if(baseFragment!=null){
						baseFragment.fixlist(waittingUrl, Constans.FLAG_DOWNLOADPAUSE, "暂停中");
					}else if(baseActivity!=null){
						baseActivity.fixlist(waittingUrl, Constans.FLAG_DOWNLOADPAUSE, "暂停中");
					}
				}
				break;
			case 9:
				String furl = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(furl)) {
					if(baseFragment!=null){
						baseFragment.fixlist(furl, Constans.FLAG_ERROR, "下载失败");
					}else if(baseActivity!=null){
						baseActivity.fixlist(furl, Constans.FLAG_ERROR, "下载失败");
					}
				}
				break;
			case 10:
				String installingUrl = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(installingUrl)) {
					if(baseFragment!=null){
						baseFragment.fixlist(installingUrl, Constans.FLAG_INSTALLING, "安装中");
					}else if(baseActivity!=null){
						baseActivity.fixlist(installingUrl, Constans.FLAG_INSTALLING, "安装中");
					}
				}
				break;
			case 11:
				String installedUrl = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(installedUrl)) {
					String packagename = intent.getStringExtra("packagename");
					// The install is reported to analytics before the UI update, and only when the
					// url is non-empty. The package name is passed as read and may be null.
					AnalyticsUtil.analyticsInstallfinish(ctx, packagename);
					if(baseFragment!=null){
						baseFragment.fixlist(installedUrl, Constans.FLAG_INSTALLFINISH, "安装完成");
					}else if(baseActivity!=null){
						baseActivity.fixlist(installedUrl, Constans.FLAG_INSTALLFINISH, "安装完成");
					}
				}
				break;
			case 12:
				String errorUrl = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(errorUrl)) {
					if(baseFragment!=null){
						baseFragment.fixlist(errorUrl, Constans.FLAG_INSTALLFAIL, "安装失败");
					}else if(baseActivity!=null){
						baseActivity.fixlist(errorUrl, Constans.FLAG_INSTALLFAIL, "安装失败");
					}
				}
				break;
		}
	}

}
