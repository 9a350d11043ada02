/*
 * Callbacks reporting the stages of a SelfDownloadTask: before start, progress, pause, finish, and
 * an error with its cause.
 */
package cn.ixvanor.guangyulol.download;

public interface SelfDownloadTaskListener {
	public void updateProcess(SelfDownloadTask task);

	public void finishDownload(SelfDownloadTask task);

	public void errorDownload(SelfDownloadTask task, Throwable error);

	public void preDownload(SelfDownloadTask task);

	public void pauseDownload(SelfDownloadTask task);
}
