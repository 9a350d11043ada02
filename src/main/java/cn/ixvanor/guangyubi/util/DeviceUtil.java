/*
 * Gathers the current device fields from DeviceHelper into a DeviceInfo, either for a session
 * record or as a standalone JSON string.
 */
package cn.ixvanor.guangyubi.util;

import android.content.Context;

import cn.ixvanor.guangyubi.bean.SessionBean;

public class DeviceUtil {

	public static String statisticsDevice(Context context) {
		// A throwaway SessionBean supplies the outer instance that the inner DeviceInfo class
		// needs, and only the device JSON is kept.
		return JsonUtils.getDeviceJson(getDeviceInfo(context, new SessionBean()));
	}

	/**
	 * The current device fields as a DeviceInfo of sb, as saved with each session.
	 */
	public static SessionBean.DeviceInfo getDeviceInfo(Context context, SessionBean sb) {
		// The new DeviceInfo needs sb as its outer instance, but this method does not add it to
		// sb.deviceList.
		SessionBean.DeviceInfo deviceinfo = sb.new DeviceInfo();

		deviceinfo.deviceID = DeviceHelper.getInstance(context).getDeviceID();
		deviceinfo.version = DeviceHelper.getInstance(context).getCurVersion();
		deviceinfo.netWork = DeviceHelper.getInstance(context).getNetworkType();
		deviceinfo.PiciNo = DeviceHelper.getInstance(context).getPiciNo();
		deviceinfo.channel = DeviceHelper.getInstance(context).getChannel();

		deviceinfo.longitude = DeviceHelper.getInstance(context).getLongitude();
		deviceinfo.latitude = DeviceHelper.getInstance(context).getLatitude();
		deviceinfo.cpuName = DeviceHelper.getInstance(context).getCpuName();
		deviceinfo.factory = DeviceHelper.getInstance(context).getFactory();
		deviceinfo.model = DeviceHelper.getInstance(context).getModel();

		return deviceinfo;

	}

}
