package cn.ixvanor.guangyulol.http;

/**
 * Answer of one AsyncHttpRunner request; exactly one of the two is called, on a worker thread.
 */
public class RequestListener {

	/** The body of a 2xx answer, decoded as UTF-8. */
	public void onComplete(String response) {
	}

	/** An I/O error, a timeout or an answer other than 2xx. */
	public void onException(Exception e) {
	}
}
