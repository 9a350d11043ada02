/*
 * Collects string parameters in insertion order and renders them as one URL-encoded string that
 * AsyncHttpRunner uses as query or form body.
 */
package cn.ixvanor.guangyulol.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters in the order they are put.
 */
public class RequestParams {
	/**
	 * Keeps put order; putting a key again replaces its value but keeps its first position.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	/**
	 * The form body "k1=v1&k2=v2", UTF-8 URL-encoded; "" when empty.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// A null value is sent as empty, so k=null renders as "k="; URLEncoder also turns
				// spaces into "+".
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Java requires every platform to support UTF-8, so this branch is not expected to
			// run.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
