/*
 * Wraps android.util.Log behind the debug flag: each method forwards to the matching Log level
 * only when debug is true. The one-argument i and e use the fixed tag LogUtil.
 */
package cn.ixvanor.guangyulol.util;

import android.util.Log;

public class LogUtil {
	/**
	 * Final and true, so every call logs; setting it to false silences all of them.
	 */
	private final static boolean debug = true;
	private final static String TAG = "LogUtil";
	public static void i(String msg) {
		if(debug){
			Log.i(TAG, msg);
		}
	}
	public static void e(String msg) {
		if(debug){
			Log.e(TAG, msg);
		}
	}
	public static void e(String tag, String msg) {
		if(debug){
			Log.e(tag, msg);
		}
	}
	public static void e(String tag, String msg, Exception e) {
		if(debug){
			Log.e(tag, msg,e);
		}
	}
	public static void w(String tag, String msg) {
		if(debug){
			Log.w(tag, msg);
		}
	}
	public static void d(String tag, String msg) {
		if(debug){
			Log.d(tag, msg);
		}
	}	
	public static void i(String tag, String msg) {
		if(debug){
			Log.i(tag, msg);
		}
	}
}
