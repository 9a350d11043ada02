/*
 * Callback set a download task uses to report its stages: before start, progress, pause, finish
 * and error with its cause.
 */
package cn.ixvanor.guangyulol.download;

public interface DownloadTaskListener {
	public void updateProcess(DownloadTask task);

	public void finishDownload(DownloadTask task);

	public void errorDownload(DownloadTask task, Throwable error);

	public void preDownload(DownloadTask task);

	public void pauseDownload(DownloadTask task);
}
