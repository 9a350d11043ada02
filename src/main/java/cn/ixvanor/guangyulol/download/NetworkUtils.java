/*
 * Derives a download's local file name from its url.
 */
package cn.ixvanor.guangyulol.download;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class NetworkUtils {

	/**
	 * The file name a download of this url is stored under, e.g. "game3.apk" for
	 * "http://down.example/apk/game3.apk?x=1".
	 */
	public static String getFileNameFromUrl(String url) {
		// Text that is not a URL, such as "a/b/c.apk", is read as a path and gives "c.apk".
		try {
			return new File(new URL(url).getFile()).getName();
		} catch (MalformedURLException e) {
			return new File(url).getName();
		}
	}
}
