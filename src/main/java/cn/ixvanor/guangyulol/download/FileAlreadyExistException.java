/*
 * DownloadException subtype that carries only a message and adds no fields.
 */
package cn.ixvanor.guangyulol.download;

public class FileAlreadyExistException extends DownloadException{

	private static final long serialVersionUID = 1L;
	
	public FileAlreadyExistException(String message) {
		super(message);
	}
	

}
