/*
 * Wraps a DownloadTask that has no icon, package or app name. Each of the inner task's listener
 * calls is forwarded as the matching SelfDownloadTaskListener call, with this wrapper in place of
 * the inner task.
 */
package cn.ixvanor.guangyulol.download;

import android.content.Context;

import java.io.File;
import java.net.MalformedURLException;

/**
 * Downloads the app's own new version to path through a DownloadTask, replacing an earlier
 * download of it. The listener is called on the main thread.
 */
public class SelfDownloadTask {
	private final DownloadTask task;
	private final File file;

	public SelfDownloadTask(Context context, String url, String path,
			final SelfDownloadTaskListener listener) throws MalformedURLException {
		// The same name DownloadTask derives, so this is the file the inner task renames into.
		file = new File(path, NetworkUtils.getFileNameFromUrl(url));
		task = new DownloadTask(context, null, null, null, url, path, new DownloadTaskListener() {
			@Override
			public void updateProcess(DownloadTask task) {
				listener.updateProcess(SelfDownloadTask.this);
			}

			@Override
			public void finishDownload(DownloadTask task) {
				listener.finishDownload(SelfDownloadTask.this);
			}

			@Override
			public void errorDownload(DownloadTask task, Throwable error) {
				listener.errorDownload(SelfDownloadTask.this, error);
			}

			@Override
			public void preDownload(DownloadTask task) {
				listener.preDownload(SelfDownloadTask.this);
			}

			@Override
			public void pauseDownload(DownloadTask task) {
				listener.pauseDownload(SelfDownloadTask.this);
			}
		});
	}

	public void execute() {
		// Deleting the finished file first keeps DownloadTask from failing with
		// FileAlreadyExistException. The temp file is kept, so an interrupted earlier fetch
		// resumes.
		file.delete();
		task.execute();
	}

	public String getUrl() {
		return task.getUrl();
	}

	public long getDownloadPercent() {
		return task.getDownloadPercent();
	}
}
