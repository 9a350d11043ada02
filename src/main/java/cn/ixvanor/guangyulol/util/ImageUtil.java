/*
 * Fetches an image over HTTP and decodes it in one blocking call, logging and returning null on
 * any exception.
 */
package cn.ixvanor.guangyulol.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtil {

	/** Downloads and decodes the picture at url; null when that fails. Call it off the main thread. */
	public static Bitmap getbitmap(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream in = conn.getInputStream();
			// decodeStream returns null for data it cannot decode, and that null is passed on as
			// the result.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			LogUtil.e("ImageUtil", url + ": " + e);
			return null;
		}
	}
}
