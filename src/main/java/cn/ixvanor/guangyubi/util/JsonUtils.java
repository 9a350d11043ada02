/*
 * Builds and stores the JSON for uploads. Session records go to session_status.txt in the app's
 * data directory: saveSessions writes the whole file and getSessionJson reads the whole file back.
 * getSessionJson(List) and getEvent turn sessions and events into JSON. The instance methods need
 * getInstance to have run with a non-null context, and the static getEvent uses the context that
 * getInstance stored.
 */
package cn.ixvanor.guangyubi.util;

import android.content.Context;

import cn.ixvanor.guangyubi.bean.EventBean;
import cn.ixvanor.guangyubi.bean.SessionBean;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	/**
	 * Holds the result of the latest getEvent call.
	 */
	private static JSONObject jn;
	/**
	 * Stores the application context rather than the caller's, so keeping it in a static field
	 * holds no activity.
	 */
	private static Context context;
	private static JsonUtils mJsonUtils;

	private static String packageName;

	private JsonUtils(Context mContext) {

		context = mContext.getApplicationContext();
		packageName = context.getPackageName();
	}

	public static synchronized JsonUtils getInstance(Context mContext) {
		// A null context before the first creation returns null.
		if (mJsonUtils == null && mContext != null) {
			mJsonUtils = new JsonUtils(mContext);
		}

		return mJsonUtils;
	}

	public void saveSessions(String json) {
		BufferedWriter bw = null;
		try {
			File file = new File(context.getApplicationInfo().dataDir
					+ "/session_status.txt");
			if (!file.exists()) {
				file.createNewFile();
			}

			// FileWriter truncates the file, so each call replaces the whole content rather than
			// appending to it.
			bw = new BufferedWriter(new FileWriter(file));
			bw.write(json);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public String getSessionJson() {

		String json = "";
		FileInputStream fis = null;
		StringBuffer sb = new StringBuffer();
		File file = new File(context.getApplicationInfo().dataDir
				+ "/session_status.txt");
		// A missing file, or a directory at that path, gives the empty string, which
		// DurationOperation treats as nothing saved.
		if (!file.exists() || file.isDirectory())
			return json;

		try {
			fis = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = fis.read(buffer)) != -1) {
				// Each chunk of up to 1024 bytes is appended, and a read error keeps what was read
				// so far.
				sb.append(new String(buffer, 0, len));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		json = sb.toString();
		return json;
	}

	/**
	 * Writes the {"data":[...]} shape that SessionBean.parseJson reads. When a session has several
	 * devices, each put replaces the "deviceInfo" key, so only the last device remains.
	 */
	public String getSessionJson(List<SessionBean> list) {

		JSONArray jsonArray = new JSONArray();
		JSONObject json = null;
		for (SessionBean sa : list) {
			try {
				json = new JSONObject();
				json.put("sessionId", sa.sessionId);

				json.put("sessionDuration", sa.sessionDuration);
				json.put("sessionTime", sa.sessionTime);
				List<SessionBean.DeviceInfo> infoList = sa.deviceList;
				for (SessionBean.DeviceInfo di : infoList) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("deviceID", di.deviceID);
					jsonObject.put("version", di.version);
					jsonObject.put("netWork", di.netWork);
					jsonObject.put("channel", di.channel);
					jsonObject.put("PiciNo", di.PiciNo);
					jsonObject.put("longitude", di.longitude);
					jsonObject.put("latitude", di.latitude);
					jsonObject.put("cpuName", di.cpuName);
					jsonObject.put("factory", di.factory);
					jsonObject.put("model", di.model);
					json.put("deviceInfo", jsonObject);
				}

			} catch (Exception e) {
				// After a failed put, the partly filled object is still added to the array.
				e.printStackTrace();
			}

			jsonArray.put(json);

		}
		JSONObject response = new JSONObject();
		try {
			response.put("data", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response.toString();
	}

	/**
	 * Builds {"data":{"session":[...],"event":[...]}}, with sessions in the same shape that
	 * getSessionJson(List) uses.
	 */
	public static String getEvent(List<SessionBean> sessionList,
			List<EventBean> eventList) {

		JSONArray jsonArray = new JSONArray();
		JSONArray eventJSONArray = new JSONArray();
		try {
			for (SessionBean sa : sessionList) {

				JSONObject json = new JSONObject();

				json.put("sessionId", sa.sessionId);
				json.put("sessionDuration", sa.sessionDuration);
				json.put("sessionTime", sa.sessionTime);
				List<SessionBean.DeviceInfo> infoList = sa.deviceList;
				for (SessionBean.DeviceInfo di : infoList) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("deviceID", di.deviceID);
					jsonObject.put("version", di.version);
					jsonObject.put("netWork", di.netWork);
					jsonObject.put("channel", di.channel);
					jsonObject.put("PiciNo", di.PiciNo);
					jsonObject.put("longitude", di.longitude);
					jsonObject.put("latitude", di.latitude);
					jsonObject.put("cpuName", di.cpuName);
					jsonObject.put("factory", di.factory);
					jsonObject.put("model", di.model);
					json.put("deviceInfo", jsonObject);
				}
				jsonArray.put(json);

			}

			for (EventBean ea : eventList) {
				JSONObject eventJsonObject = new JSONObject();

				String eventName = ea.eventId;
				String type = ea.type;

				// The key is the device id followed by the current milliseconds, so id "abc" at
				// 1700 gives "abc1700", and events built in the same millisecond share it.
				String key = String.valueOf(DeviceHelper.getInstance(context).getDeviceID())
						+ System.currentTimeMillis();

				Map<String, String> incidentMap = ea.incidentMap;

				Set<String> set = incidentMap.keySet();

				JSONObject valueJSONObject = new JSONObject();
				// Only type "2" events carry pairs. Type "1" gets the literal "1" as its value,
				// and any other type gets no value key.
				if (type.equals("2")) {
					Iterator<String> iterator = set.iterator();
					while (iterator.hasNext()) {
						String name = iterator.next();
						String value = incidentMap.get(name);

						valueJSONObject.put(name, value);
					}
				}

				eventJsonObject.put("name", eventName);
				eventJsonObject.put("type", type);
				eventJsonObject.put("key", key);
				if (type.equals("2")) {
					eventJsonObject.put("value", valueJSONObject);
				} else if (type.equals("1")) {
					eventJsonObject.put("value", "1");
				}

				eventJSONArray.put(eventJsonObject);
			}

			JSONObject real = new JSONObject();
			real.put("session", jsonArray);
			real.put("event", eventJSONArray);
			// An exception before this line leaves jn as an earlier call set it.
			jn = new JSONObject();
			jn.put("data", real);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return jn.toString();

	}

	/**
	 * Wraps one device as {"deviceInfo":{...}}, with the same keys as the session records.
	 */
	public static String getDeviceJson(SessionBean.DeviceInfo di) {

		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		try {

			jsonObject.put("deviceID", di.deviceID);
			jsonObject.put("version", di.version);
			jsonObject.put("netWork", di.netWork);
			jsonObject.put("channel", di.channel);
			jsonObject.put("PiciNo", di.PiciNo);
			jsonObject.put("longitude", di.longitude);
			jsonObject.put("latitude", di.latitude);
			jsonObject.put("cpuName", di.cpuName);
			jsonObject.put("factory", di.factory);
			jsonObject.put("model", di.model);
			jsonObject2.put("deviceInfo", jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject2.toString();
	}

}
