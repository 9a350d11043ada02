/*
 * Runs one package download on a background thread and reports each phase to a
 * DownloadTaskListener on the main looper. execute starts the thread, and download opens the
 * connection and checks the size and free space. copy then streams the body into the temp file
 * while updating the volatile counters, and post turns each phase into a listener call.
 * onCancelled only sets a flag, which copy and the end of download read, so a stop leads to
 * pauseDownload rather than an error.
 */
package cn.ixvanor.guangyulol.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads one package on its own thread into "name.download" under path, renamed to "name"
 * when complete. A task that was stopped before resumes from the bytes already in the temp file
 * with an HTTP Range request. The listener is called on the main thread.
 */
public class DownloadTask {
	private static final int BUFFER_SIZE = 8 * 1024;

	private final String icon;
	private final String packagename;
	private final String appname;
	private final String url;
	private final File file;
	private final File tempFile;
	private final DownloadTaskListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Written by onCancelled on the caller's thread and read by the download thread; volatile
	 * makes the stop visible without locking.
	 */
	private volatile boolean interrupt = false;
	private volatile long totalSize;
	private volatile long downloadSize;
	private volatile long downloadSpeed;

	public DownloadTask(Context context, String icon, String packagename, String appname,
			String url, String path, DownloadTaskListener listener) throws MalformedURLException {
		this.icon = icon;
		this.packagename = packagename;
		this.appname = appname;
		this.url = url;
		// Uses the same expression as NetworkUtils.getFileNameFromUrl, but a malformed url throws
		// here instead of falling back.
		String name = new File(new URL(url).getFile()).getName();
		this.file = new File(path, name);
		this.tempFile = new File(path, name + ".download");
		this.listener = listener;
	}

	public void execute() {
		new Thread("DownloadTask " + url) {
			@Override
			public void run() {
				try {
					download();
				} catch (final Exception e) {
					// An exception raised after onCancelled is reported as a pause rather than an
					// error.
					if (interrupt) {
						post(PAUSE, null);
					} else {
						post(ERROR, e);
					}
				}
			}
		}.start();
	}

	/** Stops the download at the next buffer; the listener then hears pauseDownload. */
	public void onCancelled() {
		interrupt = true;
	}

	private void download() throws IOException, DownloadException {
		// A finished file blocks a new run, so callers delete it first, as SelfDownloadTask does.
		if (file.exists()) {
			throw new FileAlreadyExistException("文件已存在: " + file.getName());
		}
		StorageUtils.mkdir();
		long previous = tempFile.length();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (previous > 0) {
				conn.setRequestProperty("Range", "bytes=" + previous + "-");
			}
			int code = conn.getResponseCode();
			// A server that ignores Range answers 200 with the whole body. The resume point is
			// then dropped, and the temp file is rewritten from the start.
			if (code == HttpURLConnection.HTTP_OK) {
				previous = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code);
			}
			long length = conn.getContentLength();
			if (length < 0) {
				throw new IOException("unknown size");
			}
			if (StorageUtils.getAvailableStorage() < length) {
				throw new NoMemoryException("存储空间不足");
			}
			// Example: 300000 bytes on disk and a 206 answer of 700000 bytes give a total of
			// 1000000, so the first progress is 30 percent.
			totalSize = previous + length;
			downloadSize = previous;
			post(PRE, null);
			copy(conn.getInputStream(), new FileOutputStream(tempFile, previous > 0), previous);
		} finally {
			conn.disconnect();
		}
		// A stop ends copy quietly, so the flag is checked before the size, which would otherwise
		// look incomplete.
		if (interrupt) {
			post(PAUSE, null);
		} else if (downloadSize != totalSize) {
			throw new IOException("下载不完整: " + downloadSize + "/" + totalSize);
		} else if (!tempFile.renameTo(file)) {
			throw new IOException("cannot rename " + tempFile);
		} else {
			post(FINISH, null);
		}
	}

	/** Copies until the end or a stop, reporting each whole percent. */
	private void copy(InputStream in, FileOutputStream out, long previous) throws IOException {
		long start = SystemClock.elapsedRealtime();
		long percent = getDownloadPercent();
		byte[] buffer = new byte[BUFFER_SIZE];
		try {
			int n;
			// The flag is checked before each read, so a stop takes effect within one 8 KB buffer.
			while (!interrupt && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				downloadSize += n;
				long elapsed = SystemClock.elapsedRealtime() - start;
				// Bytes of this run per elapsed millisecond. Bytes from earlier runs are left out,
				// so resuming does not inflate the rate.
				downloadSpeed = elapsed > 0 ? (downloadSize - previous) / elapsed : 0;
				// UPDATE goes out only when the whole percent changes, so a run sends at most
				// about 100 updates however small the reads are.
				if (getDownloadPercent() != percent) {
					percent = getDownloadPercent();
					post(UPDATE, null);
				}
			}
		} finally {
			out.close();
			in.close();
		}
	}

	private static final int PRE = 0, UPDATE = 1, PAUSE = 2, FINISH = 3, ERROR = 4;

	private void post(final int what, final Throwable error) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				switch (what) {
				case PRE:
					listener.preDownload(DownloadTask.this);
					break;
				case UPDATE:
					listener.updateProcess(DownloadTask.this);
					break;
				case PAUSE:
					listener.pauseDownload(DownloadTask.this);
					break;
				case FINISH:
					listener.finishDownload(DownloadTask.this);
					break;
				default:
					listener.errorDownload(DownloadTask.this, error);
				}
			}
		});
	}

	public boolean isInterrupt() {
		return interrupt;
	}

	public String getUrl() {
		return url;
	}

	public String getPackageName() {
		return packagename;
	}

	public String getAppname() {
		return appname;
	}

	public String getIcon() {
		return icon;
	}

	public long getTotalSize() {
		return totalSize;
	}

	/** Bytes on disk, those of an earlier run included. */
	public long getDownloadSize() {
		return downloadSize;
	}

	/** A whole number from 0 to 100. */
	public long getDownloadPercent() {
		// Integer division: 512000 of 1000000 bytes gives 51, and the result is 0 before the total
		// is known.
		return totalSize > 0 ? downloadSize * 100 / totalSize : 0;
	}

	/** KB/s of this run. */
	public long getDownloadSpeed() {
		return downloadSpeed;
	}
}
