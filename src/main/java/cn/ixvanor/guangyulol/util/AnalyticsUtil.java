/*
 * Forwards screen lifecycle calls and user-action events to several analytics agents. onResume and
 * onPause pass the same Context to three agents in the same order. Each event method builds a
 * one-entry map under a Chinese key and sends it with a fixed event id to two agents; addCared and
 * cancelCared use a different second agent. Every event method does nothing when context is null
 * or the value is null or empty, so callers get no error for missing data.
 */
package cn.ixvanor.guangyulol.util;

import android.content.Context;

import cn.ixvanor.guangyubi.JalveRoAgent;
import cn.ixvanor.guangyubi.operation.EventOperation;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsUtil {
	
	/**
	 * Passes the same Context to each of the three agents in turn; onPause mirrors this order, so
	 * each agent gets a resume and a pause for the same Context when both are called.
	 */
	public static void onResume(Context context){
		MobclickAgent.onResume(context);
		StatService.onResume(context);
		JalveRoAgent.onResume(context);
	}
	
	public static void onPause(Context context){
		MobclickAgent.onPause(context);
		StatService.onPause(context);
		JalveRoAgent.onPause(context);
	}

	/**
	 * Sends event id download with the app name; a null or empty name reaches neither agent, e.g.
	 * analyticsDownload(ctx, "") does nothing.
	 */
	public static void analyticsDownload(Context context,String appname) {
		if (context != null && appname != null && !appname.equals("")) {
			// A new map is built for each call, and the same instance goes to both agents.
			Map<String,String> download = new HashMap<String,String>();
			download.put("应用名称", appname);
			MobclickAgent.onEvent(context, "download",download);
			EventOperation.onEvent(context, "download", download);
		}
	}
	
	/**
	 * Reports completion as downloadfinish under the same key as analyticsDownload, so both stages
	 * carry the same app name.
	 */
	public static void analyticsDownloaded(Context context,String appname) {
		if (context != null && appname != null && !appname.equals("")) {
			Map<String,String> download = new HashMap<String,String>();
			download.put("应用名称", appname);
			MobclickAgent.onEvent(context, "downloadfinish",download);
			EventOperation.onEvent(context, "downloadfinish", download);
		}
	}
	
	/**
	 * Same pattern under event id installfinish.
	 */
	public static void analyticsInstallfinish(Context context,String appname) {
		if (context != null && appname != null && !appname.equals("")) {
			Map<String,String> download = new HashMap<String,String>();
			download.put("应用名称", appname);
			MobclickAgent.onEvent(context, "installfinish",download);
			EventOperation.onEvent(context, "installfinish", download);
		}
	}
	
	/**
	 * update and updatefinish pair up the same way as download and downloadfinish.
	 */
	public static void analyticsUpdate(Context context,String appname) {
		if (context != null && appname != null && !appname.equals("")) {
			Map<String,String> update = new HashMap<String,String>();
			update.put("应用名称", appname);
			MobclickAgent.onEvent(context, "update",update);
			EventOperation.onEvent(context, "update", update);
		}
	}
	
	public static void analyticsUpdated(Context context,String appname) {
		if (context != null && appname != null && !appname.equals("")) {
			Map<String,String> updated = new HashMap<String,String>();
			updated.put("应用名称", appname);
			MobclickAgent.onEvent(context, "updatefinish",updated);
			EventOperation.onEvent(context, "updatefinish", updated);
		}
	}
	
	/**
	 * The start-of-action events Register, AutoLogin and Login store the value under the account
	 * key. Their Success counterparts store it under a UID key instead, so callers must pass the
	 * UID there even though the parameter is still called name.
	 */
	public static void analyticsRegister(Context context, String name) {
		if (context != null && name != null && !name.equals("")) {
			Map<String,String> autoLogin = new HashMap<String,String>();
			autoLogin.put("用户账号", name);
			MobclickAgent.onEvent(context, "Register",autoLogin);
			EventOperation.onEvent(context, "Register", autoLogin);
		}
	}
	
	/**
	 * name is stored under the UID key, e.g. analyticsRegisterSuccess(ctx, "10086") sends
	 * RegisterSuccess with UID 10086.
	 */
	public static void analyticsRegisterSuccess(Context context, String name) {
		if (context != null && name != null && !name.equals("")) {
			Map<String,String> autoLogin = new HashMap<String,String>();
			autoLogin.put("用户UID", name);
			MobclickAgent.onEvent(context, "RegisterSuccess",autoLogin);
			EventOperation.onEvent(context, "RegisterSuccess", autoLogin);
		}
	}

	/**
	 * Same account-keyed pattern as analyticsRegister, under event id AutoLogin.
	 */
	public static void analyticsAutoLogin(Context context, String name) {
		if (context != null && name != null && !name.equals("")) {
			Map<String,String> autoLogin = new HashMap<String,String>();
			autoLogin.put("用户账号", name);
			MobclickAgent.onEvent(context, "AutoLogin",autoLogin);
			EventOperation.onEvent(context, "AutoLogin", autoLogin);
		}
	}
	
	/**
	 * UID-keyed like analyticsRegisterSuccess, under event id AutoLoginSuccess.
	 */
	public static void analyticsAutoLoginSuccess(Context context, String name) {
		if (context != null && name != null && !name.equals("")) {
			Map<String,String> autoLogin = new HashMap<String,String>();
			autoLogin.put("用户UID", name);
			MobclickAgent.onEvent(context, "AutoLoginSuccess",autoLogin);
			EventOperation.onEvent(context, "AutoLoginSuccess", autoLogin);
		}
	}
	
	/**
	 * Account-keyed start event Login; pairs with analyticsLoginSuccess.
	 */
	public static void analyticsLogin(Context context, String name) {
		if (context != null && name != null && !name.equals("")) {
			Map<String,String> login = new HashMap<String,String>();
			login.put("用户账号", name);
			MobclickAgent.onEvent(context, "Login",login);
			EventOperation.onEvent(context, "Login", login);
		}
	}

	/**
	 * UID-keyed, under event id LoginSuccess.
	 */
	public static void analyticsLoginSuccess(Context context, String name) {
		if (context != null && name != null && !name.equals("")) {
			Map<String,String> autoLogin = new HashMap<String,String>();
			autoLogin.put("用户UID", name);
			MobclickAgent.onEvent(context, "LoginSuccess",autoLogin);
			EventOperation.onEvent(context, "LoginSuccess", autoLogin);
		}
	}
	
	/**
	 * Records a page view as a custom event named fragment, keyed by page name, through the same
	 * two agents as the other event methods.
	 */
	public static void analyticsFragment(Context context, String fragname){
		if (context != null && fragname != null && !fragname.equals("")) {
			Map<String,String> frag = new HashMap<String,String>();
			frag.put("页面名称", fragname);
			MobclickAgent.onEvent(context, "fragment", frag);
			EventOperation.onEvent(context, "fragment", frag);
		}
	}
	
	/**
	 * The second copy goes through JalveRoAgent rather than EventOperation; chanor_add and
	 * chanor_cancel share the same map key.
	 */
	public static void addCared(Context context,String name){
		if (context != null && name != null && !name.equals("")) {
			//umeng
			Map<String,String> nameMap = new HashMap<String,String>();
            nameMap.put("主播名称", name);
            // Event id chanor_add; the single map is filled once and handed to both agents.
            MobclickAgent.onEvent(context, "chanor_add", nameMap);
            //jalvero
            JalveRoAgent.onEvent(context, "chanor_add", nameMap);
		}
	}
	
	/**
	 * Mirror of addCared with event id chanor_cancel.
	 */
	public static void cancelCared(Context context,String name){
		if (context != null && name != null && !name.equals("")) {
			//umeng
			Map<String,String> nameMap = new HashMap<String,String>();
            nameMap.put("主播名称", name);
            MobclickAgent.onEvent(context, "chanor_cancel", nameMap);
            //jalvero
            JalveRoAgent.onEvent(context, "chanor_cancel", nameMap);
		}
	}
}
