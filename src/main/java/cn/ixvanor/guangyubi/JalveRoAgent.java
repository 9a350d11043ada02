/*
 * Static entry points that a host app calls from its lifecycle and event code. Each call is passed
 * on to DurationOperation or EventOperation, and onResume also logs the current device fields as
 * JSON and reports a resume event through MobclickAgent.
 */
package cn.ixvanor.guangyubi;

import android.content.Context;

import cn.ixvanor.guangyubi.operation.DurationOperation;
import cn.ixvanor.guangyubi.operation.EventOperation;
import cn.ixvanor.guangyubi.util.DeviceUtil;
import cn.ixvanor.guangyulol.util.LogUtil;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public  class JalveRoAgent {

	public static void onResume(Context context) {
		DurationOperation.onResume(context);
		String json=DeviceUtil.statisticsDevice(context);
		LogUtil.i("JalveRoAgent", json);
		MobclickAgent.onEvent(context, "resume");
	}

	public static void onPause(Context context) {
		DurationOperation.onPause(context);
	}

	public static void onEvent(Context context, String eventId,
			Map<String, String> values) {
		EventOperation.onEvent(context, eventId, values);

	}

	public static void onEvent(Context context, String eventId) {
		EventOperation.onEvent(context, eventId);
	}
}
