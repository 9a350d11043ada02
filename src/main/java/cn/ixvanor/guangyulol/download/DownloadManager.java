/*
 * Runs a background thread that schedules app downloads and moves each task between a waiting
 * queue, a downloading list capped at three and a pausing list. Commands (add, pause, continue,
 * delete) change these collections under the manager's lock, while the run loop takes queued tasks
 * into the downloading list as slots free up and executes them. Each task gets a listener that
 * saves records through DownLoadDao and sends broadcasts with the
 * "cn.ixvanor.guangyulol.download.action" action and a numeric type, so UI can follow progress,
 * completion, errors and installs. startManage must run (addTask triggers it when the thread is
 * not alive) to start the loop and reload unfinished records from the database as paused tasks;
 * close stops the loop and pauses everything.
 */
package cn.ixvanor.guangyulol.download;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.ixvanor.guangyulol.bean.DownLoadSaveInfo;
import cn.ixvanor.guangyulol.constant.Constans;
import cn.ixvanor.guangyulol.constant.PreferenceUtil;
import cn.ixvanor.guangyulol.db.DBHelper;
import cn.ixvanor.guangyulol.db.DownLoadDao;
import cn.ixvanor.guangyulol.util.AnalyticsUtil;
import cn.ixvanor.guangyulol.util.AndroidUtils;
import cn.ixvanor.guangyulol.util.LogUtil;
import cn.ixvanor.installlib.PackageUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/** 下载任务管理类. */
public class DownloadManager extends Thread {

	/**
	 * These three collections are static, so each constructor replaces them, and the static
	 * lookups always read the newest instance's collections.
	 */
	private static List<DownloadTask> mDownloadingTasks;
	private Context mContext;
	private static TaskQueue mTaskQueue;
	private static List<DownloadTask> mPausingTasks;
	private DBHelper dbHelper;
	/**
	 * Read by both the run loop and TaskQueue.poll; clearing it ends both loops.
	 */
	private Boolean isRunning = false;
	/**
	 * Limit on the sum of waiting, downloading and paused tasks, checked only in the public
	 * addTask.
	 */
	private static final int MAX_TASK_COUNT = 100;
	/**
	 * TaskQueue.poll takes no task while this many are downloading, and broadcastAddTask marks new
	 * tasks as waiting at this count.
	 */
	private static final int MAX_DOWNLOAD_THREAD_COUNT = 3;

	public DownloadManager(Context context) {
		mContext = context;
		dbHelper = DBHelper.getInstance(mContext);
		mTaskQueue = new TaskQueue();
		mDownloadingTasks = new ArrayList<DownloadTask>(); // 正在下载的任务
		mPausingTasks = new ArrayList<DownloadTask>(); // 暂停中的任务
		dbHelper = DBHelper.getInstance(mContext);
	}

	public void startManage() {
		// While running, repeated calls do nothing; otherwise the loop thread starts and then
		// saved records are loaded as paused tasks, and a malformed url stops loading at that
		// record while keeping those before it.
		if (!isRunning()) {
			isRunning = true;
			start();
			try {
				checkUncompleteTasks();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}

	public void close() {
		// The flag is cleared first so that when interrupt() breaks poll's sleep, its loop sees
		// false, returns null and run() exits.
		isRunning = false;
		pauseAllTask();
		interrupt();
	}

	public boolean isRunning() {
		return isRunning;
	}

	@Override
	public void run() {
		super.run();
		while (isRunning) {
			// poll blocks until a task has been moved into the downloading list, or returns null
			// once the manager stops.
			DownloadTask task = mTaskQueue.poll();
			if (task != null) {
				task.execute();
			}
		}
	}

	/**
	 * 添加新的下载任务.
	 */
	public void addTask(String icon, String packagename, String appname, String url) {
		// Checks run in this order and the first failure shows a toast and adds nothing: network,
		// the Wi-Fi-only preference, SD card present, SD card writable, the total task limit, then
		// a non-empty package name.
		if (mContext != null
				&& !AndroidUtils.isNetworkConnected(mContext)) {
			Toast.makeText(mContext, "没有可用的网络",
					Toast.LENGTH_LONG).show();
		} else if (mContext != null
				&& PreferenceUtil.getWifidownload(mContext)
				&& !AndroidUtils.isWifiConnected(mContext)) {
			Toast.makeText(mContext, "您并未开启非wifi模式下下载功能", Toast.LENGTH_LONG).show();
		} else if (!StorageUtils.isSDCardPresent()) {
			Toast.makeText(mContext, "未发现SD卡", Toast.LENGTH_LONG).show();
		} else if (!StorageUtils.isSdCardWritable()) {
			Toast.makeText(mContext, "SD卡不能读写", Toast.LENGTH_LONG).show();
		} else if (getTotalTaskCount() >= MAX_TASK_COUNT) {
			Toast.makeText(mContext, "任务列表已满", Toast.LENGTH_LONG).show();
		} else if (packagename == null || packagename.equals("")) {
			Toast.makeText(mContext, "下载参数不合法", Toast.LENGTH_LONG).show();
		} else {
			try {
				addTask(newDownloadTask(icon, packagename, appname, url));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}

	private synchronized void addTask(DownloadTask task) {
		// The broadcast goes out before the task is queued, so its waiting flag reflects the
		// downloading count at the moment of adding.
		broadcastAddTask(task.getUrl());
		mTaskQueue.offer(task);
		LogUtil.e("----------add taskqueue size is:" + mTaskQueue.size());
		if (!this.isAlive()) {
			startManage();
		}
	}

	/**
	 * 将任务加入到下载栏列表
	 * 
	 * @param url
	 */
	private void broadcastAddTask(String url) {

		// With 3 tasks downloading the new entry is sent with is_paused true (waiting); with 2 or
		// fewer it is sent with false.
		if (mDownloadingTasks.size() >= MAX_DOWNLOAD_THREAD_COUNT) {
			broadcastAddTask(url, true);
			LogUtil.e("--------------DownloadManager broadcast add task url is" + url + "-------is waiting------true");
		} else {
			broadcastAddTask(url, false);
			LogUtil.e("--------------DownloadManager broadcast add task url is" + url + "-------is waiting------false");
		}
	}

	/**
	 * 将任务加入到下载栏列表
	 * 
	 * @param url
	 * @param isInterrupt
	 */
	private void broadcastAddTask(String url, boolean isInterrupt) {
		Intent notifyIntent = new Intent("cn.ixvanor.guangyulol.download.action");
		notifyIntent.putExtra("type", 6);
		notifyIntent.putExtra("url", url);
		// The flag travels in the "is_paused" extra alongside type 6 and the url.
		notifyIntent.putExtra("is_paused", isInterrupt);
		mContext.sendBroadcast(notifyIntent);
	}

	/**
	 * 将全部有序任务加入到下载栏列表(顺序为正在下载队列、等待队列，暂停队列)
	 */
	public void reBroadcastAddAllTask() {
		// Downloading entries send their own isInterrupt() state; queued and paused entries go
		// through the one-argument overload, so their flag follows the current downloading count.
		for (int i = 0; i < mDownloadingTasks.size(); i++) {
			DownloadTask task = mDownloadingTasks.get(i);
			broadcastAddTask(task.getUrl(), task.isInterrupt());
		}
		for (int i = 0; i < mTaskQueue.size(); i++) {
			DownloadTask task = mTaskQueue.get(i);
			broadcastAddTask(task.getUrl());
		}
		for (int i = 0; i < mPausingTasks.size(); i++) {
			DownloadTask task = mPausingTasks.get(i);
			broadcastAddTask(task.getUrl());
		}
	}

	/**
	 * 任务列表是否已存在该下载任务
	 * 
	 * @param url
	 * @return
	 */
	public synchronized boolean hasTask(String url) {
		// Looks only at downloading and waiting tasks; a url present only in the pausing list
		// gives false.
		for (int i = 0; i < mDownloadingTasks.size(); i++) {
			DownloadTask task = mDownloadingTasks.get(i);
			if (task.getUrl().equals(url)) {
				return true;
			}
		}
		for (int i = 0; i < mTaskQueue.size(); i++) {
			DownloadTask task = mTaskQueue.get(i);
			if (task.getUrl().equals(url)) {
				return true;
			}
		}
		return false;
	}

	public DownloadTask getTask(int position) {
		// Positions cover the downloading list first and then the queue: with 2 downloading,
		// position 3 maps to queue index 1, and a position past both returns null.
		if (position >= mDownloadingTasks.size()) {
			return mTaskQueue.get(position - mDownloadingTasks.size());
		} else {
			return mDownloadingTasks.get(position);
		}
	}

	public int getQueueTaskCount() {
		return mTaskQueue.size();
	}

	public int getDownloadingTaskCount() {
		return mDownloadingTasks.size();
	}

	public int getPausingTaskCount() {
		return mPausingTasks.size();
	}

	public int getTotalTaskCount() {
		return getQueueTaskCount() + getDownloadingTaskCount() + getPausingTaskCount();
	}

	public synchronized void pauseTask(String url) {
		// Only downloading tasks are affected; a queued task with the same url stays queued.
		for (int i = 0; i < mDownloadingTasks.size(); i++) {
			DownloadTask task = mDownloadingTasks.get(i);
			if (task != null && task.getUrl().equals(url)) {
				pauseTask(task);
			}
		}
	}

	public synchronized void pauseAllTask() {
		// Both loops remove what they visit, so they walk from the end.
		for (int i = mTaskQueue.size() - 1; i >= 0; i--) {
			// Queued tasks are moved as the same objects and, walking from the end, queue [A, B,
			// C] is appended to the pausing list as C, B, A.
			DownloadTask task = mTaskQueue.get(i);
			mTaskQueue.remove(task);
			mPausingTasks.add(task);
		}
		for (int i = mDownloadingTasks.size() - 1; i >= 0; i--) {
			DownloadTask task = mDownloadingTasks.get(i);
			if (task != null) {
				// Downloading tasks go through pauseTask, which cancels each one and stores a
				// fresh copy.
				pauseTask(task);
			}
		}
	}

	public synchronized void deleteTask(String url) {
		for (int i = 0; i < mDownloadingTasks.size(); i++) {
			DownloadTask task = mDownloadingTasks.get(i);
			// A match among downloading tasks removes its file, cancels it, drops its database
			// record and returns at once, so queued or paused entries with the same url are then
			// left alone.
			if (task != null && task.getUrl().equals(url)) {
				File file = new File(StorageUtils.FILE_ROOT + NetworkUtils.getFileNameFromUrl(task.getUrl()));
				if (file.exists()) {
					file.delete();
				}
				task.onCancelled();
				mDownloadingTasks.remove(task);
				DownLoadDao.deleteDownLoadRecord(task.getUrl(), dbHelper);
				return;
			}
		}
		// When the url was not downloading, only the in-memory queue and pausing entries are
		// removed; no file or database record is touched.
		for (int i = 0; i < mTaskQueue.size(); i++) {
			DownloadTask task = mTaskQueue.get(i);
			if (task != null && task.getUrl().equals(url)) {
				mTaskQueue.remove(task);
			}
		}
		for (int i = 0; i < mPausingTasks.size(); i++) {
			DownloadTask task = mPausingTasks.get(i);
			if (task != null && task.getUrl().equals(url)) {
				mPausingTasks.remove(task);
			}
		}
	}

	public synchronized void continueTask(String url) {
		// Each matching paused task goes back to the tail of the queue, to be picked up when a
		// download slot is free.
		for (int i = 0; i < mPausingTasks.size(); i++) {
			DownloadTask task = mPausingTasks.get(i);
			if (task != null && task.getUrl().equals(url)) {
				continueTask(task);
			}
		}
	}

	public synchronized void pauseTask(DownloadTask task) {
		if (task != null) {
			// The task is cancelled first, and the pausing list then receives a new task built
			// from its icon, package name, app name and url with a new listener, not the cancelled
			// object.
			task.onCancelled();
			String url = task.getUrl();
			String packagename = task.getPackageName();
			String appname = task.getAppname();
			String icon = task.getIcon();
			try {
				// If building the copy fails on a malformed url, the task has already left the
				// downloading list and is not in the pausing list either.
				mDownloadingTasks.remove(task);
				DownloadTask task1 = newDownloadTask(icon, packagename, appname, url);
				mPausingTasks.add(task1);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized void continueTask(DownloadTask task) {
		if (task != null) {
			// The same object is re-queued at the tail; the run loop moves it to downloading when
			// fewer than three are active.
			mPausingTasks.remove(task);
			mTaskQueue.offer(task);
		}
	}

	public synchronized void completeTask(DownloadTask task) {
		// Tasks no longer in the downloading list, for example deleted or paused meanwhile, are
		// ignored. Otherwise the record is set to state 3, a type 1 broadcast is sent,
		// auto-install runs on its own thread when the preference is on, and the download is
		// reported to analytics.
		if (mDownloadingTasks.contains(task)) {
			DownLoadDao.updateDownLoadRecord(task, 3, dbHelper);
			mDownloadingTasks.remove(task);
			Intent notifyIntent = new Intent("cn.ixvanor.guangyulol.download.action");
			notifyIntent.putExtra("type", 1);
			notifyIntent.putExtra("url", task.getUrl());
			mContext.sendBroadcast(notifyIntent);
			if (mContext != null && PreferenceUtil.getAutoinstall(mContext)) {
				new InstallThread(task.getUrl()).start();
			}
			AnalyticsUtil.analyticsDownloaded(mContext, task.getAppname());
		}
	}

	public synchronized void deletedownloadRecord(DownloadTask task) {
		// Used by errorDownload: the record is deleted and a type 4 broadcast sent, but only for a
		// task still in the downloading list.
		if (mDownloadingTasks.contains(task)) {
			DownLoadDao.deleteDownLoadRecord(task.getUrl(), dbHelper);
			mDownloadingTasks.remove(task);
			Intent notifyIntent = new Intent("cn.ixvanor.guangyulol.download.action");
			notifyIntent.putExtra("type", 4);
			notifyIntent.putExtra("url", task.getUrl());
			mContext.sendBroadcast(notifyIntent);
		}
	}

	/**
	 * These static lookups lock the class, not the instance, and the null checks give false before
	 * any manager has been constructed.
	 */
	public static synchronized boolean isInTaskQueue(String url) {
		if (mTaskQueue != null) {
			for (int i = 0; i < mTaskQueue.size(); i++) {
				DownloadTask task = mTaskQueue.get(i);
				if (task != null && task.getUrl().equals(url)) {
					return true;
				}
			}
		}
		return false;
	}

	public static synchronized boolean isInPauseTask(String url) {
		if (mPausingTasks != null) {
			for (int i = 0; i < mPausingTasks.size(); i++) {
				DownloadTask task = mPausingTasks.get(i);
				if (task != null && task.getUrl().equals(url)) {
					return true;
				}
			}
		}
		return false;
	}

	public static synchronized boolean isIndownloadingTask(String url) {
		if (mDownloadingTasks != null) {
			for (int i = 0; i < mDownloadingTasks.size(); i++) {
				DownloadTask task = mDownloadingTasks.get(i);
				if (task != null && task.getUrl().equals(url)) {
					return true;
				}
			}
		}
		return false;
	}

	public void checkUncompleteTasks() throws MalformedURLException {
		// Every record returned by the DAO becomes a paused task, so unfinished downloads wait for
		// an explicit continue after a restart.
		List<DownLoadSaveInfo> urlList = DownLoadDao.getRecordList(dbHelper);
		if (urlList != null && urlList.size() >= 0) {
			for (int i = 0; i < urlList.size(); i++) {
				mPausingTasks.add(newDownloadTask(urlList.get(i).getIcon(), urlList.get(i).getPackagename(), urlList.get(i)
						.getAppname(), urlList.get(i).getUrl()));
			}
		}
	}

	private DownloadTask newDownloadTask(String icon, String packagename, String appname, String url) throws MalformedURLException {

		// Each task gets its own listener bound to this manager, so its callbacks can update the
		// shared lists and send broadcasts through mContext.
		DownloadTaskListener taskListener = new DownloadTaskListener() {

			@Override
			public void updateProcess(DownloadTask task) {
				Intent updateIntent = new Intent("cn.ixvanor.guangyulol.download.action");
				updateIntent.putExtra("type", 0);
				// Progress values are sent as display strings: speed with a "kb/s" suffix, sizes
				// formatted by StorageUtils.size, and the percent as text.
				updateIntent.putExtra("process_speed", task.getDownloadSpeed() + "kb/s");
				updateIntent.putExtra("process_downloadsize", StorageUtils.size(task.getDownloadSize()));
				updateIntent.putExtra("process_totalsize", StorageUtils.size(task.getTotalSize()));
				updateIntent.putExtra("process_progress", task.getDownloadPercent() + "");
				updateIntent.putExtra("url", task.getUrl());
				mContext.sendBroadcast(updateIntent);
			}

			@Override
			public void preDownload(DownloadTask task) {
				// The record is written with the downloading flag and the total size before data
				// arrives, which is what checkUncompleteTasks reloads later.
				DownLoadSaveInfo saveinfo = new DownLoadSaveInfo();
				saveinfo.setIcon(task.getIcon());
				saveinfo.setPackagename(task.getPackageName());
				saveinfo.setAppname(task.getAppname());
				saveinfo.setState(Constans.FLAG_DOWNLOADING);
				saveinfo.setUrl(task.getUrl());
				saveinfo.setTotalsize(task.getTotalSize());
				DownLoadDao.addDownLoadRecord(saveinfo, dbHelper);
			}

			@Override
			public void finishDownload(DownloadTask task) {
				completeTask(task);
			}

			@Override
			public void errorDownload(DownloadTask task, Throwable error) {
				// The record is removed even when error is null; the toast and the type 9
				// broadcast happen only for a non-null error.
				deletedownloadRecord(task);
				if (error != null) {
					// A message that is null or the literal text "null" shows the generic network
					// message; any other message is shown as "Error: " followed by the message.
					if (error.getMessage() != null && error.getMessage().equals("null")) {
						 Toast.makeText(mContext, "当前网络不稳定,下载过程中出现异常", Toast.LENGTH_LONG).show();
					} else {
						 Toast.makeText(mContext,error.getMessage() != null ? "Error: " + error.getMessage() : "当前网络不稳定,下载过程中出现异常" , Toast.LENGTH_LONG).show();
					}
					Intent errorIntent = new Intent("cn.ixvanor.guangyulol.download.action");
					errorIntent.putExtra("type", 9);
					errorIntent.putExtra("error_code", error.getMessage());
					errorIntent.putExtra("url", task.getUrl());
					mContext.sendBroadcast(errorIntent);
				}
			}

			@Override
			public void pauseDownload(DownloadTask task) {
				Intent pauseIntent = new Intent("cn.ixvanor.guangyulol.download.action");
				pauseIntent.putExtra("type", 3);
				pauseIntent.putExtra("url", task.getUrl());
				mContext.sendBroadcast(pauseIntent);
			}
		};
		return new DownloadTask(mContext, icon, packagename, appname, url, StorageUtils.FILE_ROOT, taskListener);
	}

	/**
	 * Installs a finished APK off the calling thread and reports the steps with types 10
	 * (installing), 11 and 12.
	 */
	class InstallThread extends Thread {
		String uri;

		public InstallThread(String uri) {
			this.uri = uri;
		}

		@Override
		public void run() {

			super.run();
			if (mContext != null) {
				Intent installingIntent = new Intent("cn.ixvanor.guangyulol.download.action");
				installingIntent.putExtra("type", 10);
				installingIntent.putExtra("url", uri);
				mContext.sendBroadcast(installingIntent);
				// The root-install preference uses PackageUtils.install's int result; otherwise a
				// true from installNormal becomes 10 and a false leaves -3.
				int state = -3;
				if (mContext != null && PreferenceUtil.getRootinstall(mContext)) {
					state = PackageUtils.install(mContext, StorageUtils.getApkPath(uri));
				} else {
					boolean install = PackageUtils.installNormal(mContext, StorageUtils.getApkPath(uri));
					if (install) {
						state = 10;
					}
				}
				LogUtil.e("---------install state is:" + state);
				// State 1 sends type 11, state 10 sends nothing more, and any other value sends
				// type 12; for example a normal install returning false leaves -3 and sends type
				// 12.
				if (state == 1) {
					Intent installIntent = new Intent("cn.ixvanor.guangyulol.download.action");
					installIntent.putExtra("type", 11);
					installIntent.putExtra("url", uri);
					mContext.sendBroadcast(installIntent);
				} else if (state != 10) {
					Intent installIntent = new Intent("cn.ixvanor.guangyulol.download.action");
					installIntent.putExtra("type", 12);
					installIntent.putExtra("url", uri);
					mContext.sendBroadcast(installIntent);
				}
			}
		}
	}

	/**
	 * Wraps a LinkedList so tasks can be read by index for lookups and broadcasts, while still
	 * offering FIFO offer and poll.
	 */
	private class TaskQueue {
		private Queue<DownloadTask> taskQueue;

		public TaskQueue() {
			this.taskQueue = new LinkedList<DownloadTask>();
		}

		public void offer(DownloadTask task) {
			this.taskQueue.offer(task);
		}

		public DownloadTask poll() {
			LogUtil.e("+++++++poll task size is:" + mTaskQueue.size());
			LogUtil.e("+++++++mDownloadingTasks size is:" + mDownloadingTasks.size());
			DownloadTask task = null;
			// Checks once a second until a slot is free and a task is waiting, and the lock is
			// released before each sleep so commands can run in between.
			while (isRunning) {
				// Taken and moved to the downloading list under the manager's lock, which the
				// commands from the main thread hold while they read or change these lists.
				synchronized (DownloadManager.this) {
					if (mDownloadingTasks.size() < MAX_DOWNLOAD_THREAD_COUNT) {
						task = this.taskQueue.poll();
						if (task != null) {
							LogUtil.e("+++++++poll task url is:" + task.getUrl());
							mDownloadingTasks.add(task);
							break;
						}
					}
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return task;
		}

		public DownloadTask get(int position) {
			// Positions at or past the end give null; a negative position reaches LinkedList.get,
			// which throws IndexOutOfBoundsException.
			if (position >= this.size()) {
				return null;
			}
			return ((LinkedList<DownloadTask>) this.taskQueue).get(position);
		}

		public int size() {
			return this.taskQueue.size();
		}

		public boolean remove(int position) {
			// Removes the first element equal to the task at that position, which is that task
			// itself unless the same object is queued twice.
			DownloadTask task = get(position);
			return this.taskQueue.remove(task);
		}

		public boolean remove(DownloadTask task) {
			return this.taskQueue.remove(task);
		}
	}
}
