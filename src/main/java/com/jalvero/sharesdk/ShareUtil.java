/*
 * Wraps the ShareSDK library for three social actions: showing its one-key share dialog, launching
 * the WeChat app, and following a fixed Sina Weibo account. Share and followSina each call initSDK
 * before touching other ShareSDK objects.
 */
package com.jalvero.sharesdk;

import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;

import java.util.HashMap;

public class ShareUtil {

	/**
	 * resID is the notification icon, and appname is a string resource ID resolved with getString,
	 * not literal text. targeturi is reused as the title link, the share link and the site link.
	 */
	public static void Share(Context context, int resID, int appname, String title,
			String text, String targeturi, String imageuri) {
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 通知栏标题
		oks.setNotification(resID, context.getString(appname));
		// 标题
		oks.setTitle(title);
		// 标题链接
		oks.setTitleUrl(targeturi);
		// 分享文本
		oks.setText(text);
		// imageUrl图片路径
		oks.setImageUrl(imageuri);
		// 分享链接
		oks.setUrl(targeturi);
		// 站点链接
		oks.setSiteUrl(targeturi);
		// 编辑页面显示为Dialog模式
		oks.setDialogMode();

		// 显示分享界面
		oks.show(context);
	}
	
	/**
	 *   打开微信
	 *   
	 * @param context
	 */
	public static void openWeChat(Context context){
		try {
	        // Returns null when the package is not installed; whatever startActivity then throws
	        // is caught, and the call ends silently.
	        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
	        context.startActivity(intent);
	    } catch (Exception e) {
	    }
	}

	/**新浪微博关注
	 * @param context
	 */
	public static void followSina(Context context) {
		ShareSDK.initSDK(context);
		final String account = "示例官方账号";
		Platform weibo = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		// The listener is set before followFriend so its callbacks can fire, but all three have
		// empty bodies, so the outcome is not passed back to the caller.
		weibo.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform palt, int action, Throwable t) {

			}

			@Override
			public void onComplete(Platform plat, int action,
					HashMap<String, Object> res) {

			}

			@Override
			public void onCancel(Platform palt, int action) {

			}
		});
		weibo.followFriend(account);
		
	}
	
}
