/*
 * Drives session bookkeeping on resume and pause. onPause stores the exit time. onResume asks
 * EventManager whether the session continues. When it does not, onResume saves the session record,
 * and if a network is available and saved session JSON exists, it uploads that JSON together with
 * the stored events. A successful upload clears the saved sessions and the event table, while a
 * failed one leaves them for a later resume.
 */
package cn.ixvanor.guangyubi.operation;

import android.content.Context;

import cn.ixvanor.guangyubi.util.DeviceHelper;
import cn.ixvanor.guangyubi.util.EventManager;
import cn.ixvanor.guangyubi.util.JsonUtils;
import cn.ixvanor.guangyulol.util.LogUtil;
import cn.ixvanor.guangyubi.util.PreferencesHelper;
import cn.ixvanor.guangyubi.util.SessionDurationHelper;
import cn.ixvanor.guangyubi.util.UserDateReport;

import com.umeng.analytics.MobclickAgent;

public class DurationOperation {

	public static void onResume(final Context context) {
		// The result is true when no session existed yet or the app resumed within ten seconds of
		// pausing, and then nothing is saved or sent.
		if(EventManager.getInstance(context).IsSession()){
			
		}else{
			SessionDurationHelper.getInstance(context).saveSessionJson();
			MobclickAgent.onEvent(context, "save_session");
			if (!DeviceHelper.getInstance(context).getNetworkType()
					.equals("none")) {
				if (JsonUtils.getInstance(context).getSessionJson() != null && !JsonUtils.getInstance(context).getSessionJson().equals("")) {			
					MobclickAgent.onEvent(context, "send_session");
									
					UserDateReport.uploadAllLog(context, 
							SessionDurationHelper.getInstance(context).getSessionData(),
							new UserDateReport.UploadCallBack() {
								
								@Override
								public void onSuccess() {
									LogUtil.e("UserDateReport", "+++++success");
									PreferencesHelper.getInstance(context).clearSessions();
									EventOperation.clearEvent(context);
									MobclickAgent.onEvent(context, "send_session_success");
								}
								
								@Override
								public void onFail() {
									LogUtil.e("UserDateReport", "+++++fail");
									LogUtil.e("UserDateReport", SessionDurationHelper.getInstance(context).getSessionData());
									MobclickAgent.onEvent(context, "send_session_fail");
								}
							});			
				
				}
	
			}
		}

		

	}

	public static void onPause(Context context) {
		// IsSession compares the next resume time against this stored exit time.
		PreferencesHelper.getInstance(context).setAppExitDate();
		MobclickAgent.onEvent(context, "pause");
	}
	
}
