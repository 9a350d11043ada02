/*
 * Uploads the analytics body in a single HTTP POST on a fresh thread and reports the outcome
 * through UploadCallBack.
 */
package cn.ixvanor.guangyubi.util;

import android.content.Context;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the collected sessions and events to the analytics server.
 */
public class UserDateReport {

	public static final String UPLOAD_URL = "http://bi.ixvanor.example/jalvero/upload";

	public interface UploadCallBack {
		void onSuccess();

		void onFail();
	}

	/**
	 * Sends body as JSON off the calling thread and calls exactly one of the callbacks there:
	 * onSuccess for an HTTP 200 answer, onFail for anything else, I/O errors included.
	 */
	public static void uploadAllLog(Context context, final String body,
			final UploadCallBack callBack) {
		// Each call starts its own thread, and the callback runs on that thread, so a callback
		// that touches views must switch to the main thread itself.
		new Thread() {
			@Override
			public void run() {
				boolean success = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(UPLOAD_URL)
							.openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
					OutputStream os = conn.getOutputStream();
					os.write(body.getBytes("UTF-8"));
					os.close();
					// Only 200 counts as success; any other code, 204 and 206 included, leads to
					// onFail.
					success = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
					conn.disconnect();
				} catch (Exception e) {
					// The exception is only printed; success stays false, so onFail follows.
					e.printStackTrace();
				}
				if (success) {
					callBack.onSuccess();
				} else {
					callBack.onFail();
				}
			}
		}.start();
	}
}
