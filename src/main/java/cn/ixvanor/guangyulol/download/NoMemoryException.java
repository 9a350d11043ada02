/*
 * DownloadException subtype that holds just a message, with no extra state.
 */
package cn.ixvanor.guangyulol.download;

public class NoMemoryException extends DownloadException {

	private static final long serialVersionUID = 1L;
	
	public NoMemoryException(String message) {
		super(message);
	}

}
