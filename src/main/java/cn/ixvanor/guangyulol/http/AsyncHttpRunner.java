/*
 * Runs GET and POST requests off the calling thread on a shared pool of four workers, created on
 * first use and dropped by shutdownConnection. doGet folds the parameters into the query and
 * doPost sends them as a form body. Both go through request, which queues a task that opens the
 * connection, reads the whole body as UTF-8 and hands it to the listener. Only a 2xx status counts
 * as success; other codes, I/O failures and timeouts reach onException instead, and an exception
 * thrown by onComplete is only logged.
 */
package cn.ixvanor.guangyulol.http;

import cn.ixvanor.guangyulol.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs HTTP requests on worker threads and answers each with exactly one RequestListener call on
 * that thread.
 */
public class AsyncHttpRunner {
	/**
	 * Null until first use and again after shutdownConnection; it is read and written only under
	 * the class lock.
	 */
	private static ExecutorService executor;

	private static synchronized ExecutorService getExecutor() {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(4);
		}
		return executor;
	}

	/** Makes sure requests can run; a later request would also start the workers again. */
	public static void resumeConnection() {
		getExecutor();
	}

	/** Lets the requests already made finish, then stops the workers. */
	public static synchronized void shutdownConnection() {
		if (executor != null) {
			executor.shutdown();
			executor = null;
		}
	}

	/** GET url with params appended to its query. */
	public static void doGet(String url, RequestParams params, RequestListener listener) {
		// Example: url "a?x=1" with params k=v becomes "a?x=1&k=v", while empty params leave url
		// unchanged.
		String query = params.toString();
		if (!query.equals("")) {
			url += (url.contains("?") ? "&" : "?") + query;
		}
		// A null body is what makes open send a GET.
		request(url, null, listener);
	}

	/** POST params to url as a form body. */
	public static void doPost(String url, RequestParams params, RequestListener listener) {
		request(url, params.toString(), listener);
	}

	private static void request(final String url, final String body,
			final RequestListener listener) {
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				String response;
				try {
					// Any failure here, including a malformed url or a non-2xx status, ends the
					// task with onException and skips onComplete.
					response = open(url, body);
				} catch (Exception e) {
					listener.onException(e);
					return;
				}
				// Kept apart from the first try, so a RuntimeException from the listener is logged
				// and never leads to onException after onComplete has run.
				try {
					listener.onComplete(response);
				} catch (RuntimeException e) {
					LogUtil.e("AsyncHttpRunner", url, e);
				}
			}
		});
	}

	private static String open(String url, String body) throws IOException {
		// encode runs on the full url, query included; the %XX sequences made by RequestParams are
		// plain ASCII and pass through unchanged.
		HttpURLConnection conn = (HttpURLConnection) new URL(encode(url)).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(body.getBytes("UTF-8"));
				os.close();
			}
			int code = conn.getResponseCode();
			// Checked before reading the body; for example, both 304 and 404 become an IOException
			// that carries the code and url.
			if (code / 100 != 2) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			// Runs on success and on every throw, so the connection is always released before open
			// returns.
			conn.disconnect();
		}
	}

	/** Percent-encodes spaces and non-ASCII characters (as UTF-8) and leaves the rest. */
	private static String encode(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			// Masks the signed byte to 0..255 so UTF-8 bytes compare as 0x80 and up; for example,
			// a space (0x20) becomes "%20".
			int c = b & 0xff;
			if (c <= ' ' || c >= 0x7f) {
				sb.append('%').append(String.format("%02X", c));
			} else {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}
}
