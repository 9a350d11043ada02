/*
 * A checked exception that carries only a message, so callers must catch or declare it.
 */
package cn.ixvanor.guangyulol.download;

/**
 * A download that cannot go on; the message says why.
 */
public class DownloadException extends Exception {

	private static final long serialVersionUID = 1L;

	public DownloadException(String message) {
		super(message);
	}
}
