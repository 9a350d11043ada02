/*
 * Holds one session's id, duration and time together with its device fields. parseJson turns the
 * {"data":[...]} text that JsonUtils.getSessionJson(List) writes back into a list of sessions,
 * with one deviceInfo object for each entry.
 */
package cn.ixvanor.guangyubi.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionBean {

	public String sessionId;

	/**
	 * parseJson adds exactly one entry for each parsed session.
	 */
	public List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
	public long sessionDuration;
	public long sessionTime;

	/**
	 * DeviceInfo is a non-static inner class, so every instance has to be created through an outer
	 * SessionBean.
	 */
	public class DeviceInfo {

		public String deviceID;
		public String version;
		public String netWork;
		public String channel;
		public String PiciNo;
		public String longitude;
		public String latitude;
		public String cpuName;
		public String factory;
		public String model;
	}

	public static List<SessionBean> parseJson(String sessionJson) {

		List<SessionBean> date = new ArrayList<SessionBean>();
		SessionBean sb = new SessionBean();
		try {
			// A null or empty input returns the empty list.
			if (TextUtils.isEmpty(sessionJson))
				return date;
			JSONObject jsonObject = new JSONObject(sessionJson);
			SessionBean sessionBean = new SessionBean();
			JSONArray retData = jsonObject.optJSONArray("data");
			for (int i = 0; i < retData.length(); i++) {
				JSONObject json = retData.getJSONObject(i);
				SessionBean temp = new SessionBean();
				temp.sessionId = json.getString("sessionId");
				temp.sessionDuration = json.getLong("sessionDuration");
				temp.sessionTime = json.getLong("sessionTime");

				// sb serves only as the outer instance here, and the device goes into temp's list.
				DeviceInfo di = sb.new DeviceInfo();
				JSONObject dateJson = json.getJSONObject("deviceInfo");
				di.deviceID = dateJson.getString("deviceID");
				di.version = dateJson.getString("version");
				di.netWork = dateJson.getString("netWork");
				di.channel = dateJson.getString("channel");
				di.PiciNo = dateJson.getString("PiciNo");
				di.longitude = dateJson.getString("longitude");
				di.latitude = dateJson.getString("latitude");
				di.cpuName = dateJson.getString("cpuName");
				di.factory = dateJson.getString("factory");
				di.model = dateJson.getString("model");
				temp.deviceList.add(di);
				date.add(temp);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A missing key or wrong type stops the whole parse and returns null instead of a
			// partial list, so callers have to handle both null and empty.
			return null;
		}
		return date;
	}
}
