/*
 * Drives DownloadService under Robolectric: tasks are added through DownLoadUtils,
 * TestSupport.deliver hands the resulting intents to the service, and progress is watched through
 * the download-action broadcasts that a registered receiver collects in received. Each test starts
 * a fresh StubServer, reports external storage as mounted and clears earlier downloads before
 * creating the service. tearDown sends the type 7 command, which test
 * atMostThreeDownloadsRunAtOnce shows pauses every task, and then stops the server. Tests wait on
 * broadcast type codes, temp file sizes and download-table records rather than on timing, because
 * downloads run on their own threads.
 */
package cn.ixvanor.guangyulol.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import cn.ixvanor.guangyubi.dao.EventDao;
import cn.ixvanor.guangyulol.LOLApplication;
import support.TestSupport;
import cn.ixvanor.guangyulol.bean.SelfUpdataInfo;
import cn.ixvanor.guangyulol.constant.DataSourceListener;
import cn.ixvanor.guangyulol.constant.DataSourceUtil;
import cn.ixvanor.guangyulol.db.DBHelper;
import cn.ixvanor.guangyulol.db.DownLoadDao;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	/** Games of the stand-in: 22 is 2.4M, 10 is 3.0M, 1 is 9.3M. */
	private static final String GAME22 = "http://down.example/apk/game22.apk";
	/**
	 * URLs follow the pattern add() builds, so these match broadcasts of games 22 and 10.
	 */
	private static final String GAME10 = "http://down.example/apk/game10.apk";

	private StubServer server;
	private Application app;
	private DownloadService service;
	/** The download broadcasts, as a receiver of the app gets them on the main thread. */
	private final List<Intent> received = new ArrayList<Intent>();

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		server = StubServer.start();
		// The application doubles as the LOLApplication whose install map and update list later
		// tests read.
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Cleared before the service is created, since creation restores unfinished records as
		// paused tasks.
		TestSupport.clearDownloads();
		service = Robolectric.buildService(DownloadService.class).create().get();
		// Registered on the application so broadcasts are gathered no matter which component sends
		// them.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, new IntentFilter("cn.ixvanor.guangyulol.download.action"));
	}

	@After
	public void tearDown() {
		// Pausing every task stops running downloads so none keeps writing or requesting into the
		// next test.
		service.onStartCommand(new Intent("cn.ixvanor.guangyulol.downloadservice.action")
				.putExtra("type", 7), 0, 0);
		server.stop();
	}

	private void deliver() {
		// deliver may hand back another service instance, so the field is reassigned for later
		// commands.
		service = TestSupport.deliver(app, service);
	}

	/**
	 * Icon, package, name and URL are all built from the game number; the URL matches GAME22 and
	 * GAME10 for those games.
	 */
	private void add(int game) {
		DownLoadUtils.addDownLoadTask(app, "http://img.example/game/" + game + ".png",
				"com.example.game" + game, "game" + game, "http://down.example/apk/game" + game + ".apk");
		deliver();
	}

	/** The download broadcasts of one url, as type codes. */
	private List<Integer> broadcasts(String url) {
		List<Integer> types = new ArrayList<Integer>();
		for (Intent i : received) {
			if (url.equals(i.getStringExtra("url"))) {
				types.add(i.getIntExtra("type", -1));
			}
		}
		return types;
	}

	/**
	 * Returns the last matching broadcast, or null when none came.
	 */
	private Intent lastBroadcast(String url, int type) {
		Intent last = null;
		for (Intent i : received) {
			if (url.equals(i.getStringExtra("url")) && i.getIntExtra("type", -1) == type) {
				last = i;
			}
		}
		return last;
	}

	/**
	 * Byte i is (i * 31 + 7) cut to a byte: i = 0 gives 7, i = 1 gives 38, i = 9 gives 286, stored
	 * as 30.
	 */
	private static byte[] expectedApk(long size) {
		byte[] bytes = new byte[(int) size];
		for (int i = 0; i < size; i++) {
			bytes[i] = (byte) (i * 31 + 7);
		}
		return bytes;
	}

	/**
	 * Reads the finished file, not the ".download" temp file, and compares every byte with the
	 * expected pattern.
	 */
	private static void assertApk(String url, long size) throws Exception {
		byte[] got = Files.readAllBytes(new File(StorageUtils.getApkPath(url)).toPath());
		assertTrue(java.util.Arrays.equals(expectedApk(size), got));
	}

	/**
	 * 2.4 * 1048576 is 2516582.4, cut to 2516582 bytes; SIZE10 is exactly 3145728.
	 */
	private static final long SIZE22 = (long) (2.4 * 1024 * 1024);
	private static final long SIZE10 = (long) (3.0 * 1024 * 1024);

	@Test
	public void downloadReportsProgressFinishesAndStartsTheInstaller() throws Exception {
		add(22);
		// Type 10 comes last, so waiting for it means all earlier broadcasts are already in
		// received.
		TestSupport.waitFor(() -> broadcasts(GAME22).contains(10));
		List<Integer> types = broadcasts(GAME22);
		assertEquals(6, (int) types.get(0));
		assertTrue(types.contains(0));
		assertTrue(types.indexOf(1) < types.indexOf(10));
		Intent progress = lastBroadcast(GAME22, 0);
		// The last progress broadcast reports the size as "2.4M", speed in kb/s and progress
		// "100".
		assertEquals("2.4M", progress.getStringExtra("process_totalsize"));
		assertTrue(progress.getStringExtra("process_speed").endsWith("kb/s"));
		assertEquals("100", progress.getStringExtra("process_progress"));
		assertApk(GAME22, SIZE22);
		assertEquals(GAME22, DownLoadDao.getFinishList(DBHelper.getInstance(app)).get(0).getUrl());

		// The installer is started from another thread, so the test waits for it rather than
		// checking at once.
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(Uri.fromFile(new File(StorageUtils.getApkPath(GAME22))), installer.getData());
		// the install thread ends once it has started the installer
		TestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t instanceof DownloadManager.InstallThread));
	}

	private void pauseMidway(String url, long size) throws Exception {
		// Partial data goes to the APK path plus ".download" until the download completes.
		File temp = new File(StorageUtils.getApkPath(url) + ".download");
		// Waiting for data on disk makes the pause land mid-transfer rather than before the first
		// byte.
		TestSupport.waitFor(() -> DownLoadUtils.isIndownloadingTask(url) && temp.length() > 0);
		DownLoadUtils.pauseDownLoadTask(app, url);
		deliver();
		TestSupport.waitFor(() -> broadcasts(url).contains(3));
		assertTrue(DownLoadUtils.isInPauseTask(url));
		// Smaller than the full size proves the download did not finish before the pause.
		assertTrue(temp.length() < size);
	}

	@Test
	public void pausedDownloadContinuesWithARangeRequest() throws Exception {
		add(10);
		pauseMidway(GAME10, SIZE10);
		long onDisk = new File(StorageUtils.getApkPath(GAME10) + ".download").length();

		DownLoadUtils.continueDownLoadTask(app, GAME10);
		deliver();
		TestSupport.waitFor(() -> broadcasts(GAME10).contains(1));
		// The resume request asks for the bytes from the current temp length onward, e.g.
		// "bytes=1000-" after 1000 bytes.
		assertTrue(server.requests.contains("GET /apk/game10.apk Range: bytes=" + onDisk + "-"));
		assertApk(GAME10, SIZE10);
	}

	@Test
	public void deleteStopsTheDownloadAndRemovesTaskAndRecord() throws Exception {
		add(10);
		// Waiting for the record first makes sure delete has a record to remove.
		TestSupport.waitFor(() -> DownLoadDao.getRecordList(DBHelper.getInstance(app)).size() == 1);
		DownLoadUtils.deleteDownLoadTask(app, GAME10);
		deliver();
		TestSupport.waitFor(() -> broadcasts(GAME10).contains(3));
		assertFalse(DownLoadUtils.isIndownloadingTask(GAME10));
		assertFalse(DownLoadUtils.isInPauseTask(GAME10));
		assertTrue(DownLoadDao.getRecordList(DBHelper.getInstance(app)).isEmpty());
	}

	@Test
	public void unfinishedRecordIsBackAsPausedWhenTheServiceStartsAgain() throws Exception {
		add(10);
		pauseMidway(GAME10, SIZE10);
		// tearDown pauses everything and stops the server; the restarted server and a newly
		// created service then read the stored record back.
		tearDown();
		server = StubServer.start();
		service = Robolectric.buildService(DownloadService.class).create().get();
		assertTrue(DownLoadUtils.isInPauseTask(GAME10));
	}

	@Test
	public void atMostThreeDownloadsRunAtOnce() throws Exception {
		for (int game = 1; game <= 4; game++) {
			add(game);
		}
		// Four tasks are added, but only three run; game4 waits in the queue.
		TestSupport.waitFor(() -> DownLoadUtils.isIndownloadingTask("http://down.example/apk/game3.apk"));
		assertTrue(DownLoadUtils.isIndownloadingTask("http://down.example/apk/game1.apk"));
		assertTrue(DownLoadUtils.isIndownloadingTask("http://down.example/apk/game2.apk"));
		assertTrue(DownLoadUtils.isInTaskQueue("http://down.example/apk/game4.apk"));
		// closing the manager pauses every task, running or queued
		service.onStartCommand(new Intent("cn.ixvanor.guangyulol.downloadservice.action").putExtra("type", 7), 0, 0);
		for (int game = 1; game <= 4; game++) {
			assertTrue(DownLoadUtils.isInPauseTask("http://down.example/apk/game" + game + ".apk"));
		}
	}

	@Test
	public void updateCheckAndPackageReceiverFollowTheInstalledApps() throws Exception {
		LOLApplication lol = (LOLApplication) app;
		// The application's first update check yields an empty list once it is done.
		TestSupport.waitFor(() -> lol.getUpdateDataSource() != null);
		assertTrue(lol.getUpdateDataSource().isEmpty());

		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.game3";
		info.versionCode = 10;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		// The package manager must know the package before the added broadcast, so the receiver
		// can read its version.
		shadowOf(app.getPackageManager()).installPackage(info);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game3")));
		TestSupport.waitFor(() -> lol.getAppInstall().containsKey("com.example.game3"));

		// Clearing the list before creating a service shows the service's own check refills it.
		lol.setUpdateDataSource(new ArrayList<>());
		Robolectric.buildService(DownloadService.class).create();
		TestSupport.waitFor(() -> !lol.getUpdateDataSource().isEmpty());
		assertEquals("com.example.game3", lol.getUpdateDataSource().get(0).getPackagename());

		// a change of an installed package is counted as an update
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_CHANGED, Uri.parse("package:com.example.game3")));
		// Runs pending main-looper work so the receiver has logged its event before EventDao is
		// queried.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("updatefinish", new EventDao(app).queryAll().get(0).eventId);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game3")));
		TestSupport.waitFor(() -> !lol.getAppInstall().containsKey("com.example.game3"));
	}

	@Test
	public void selfUpdateDownloadsTheAddressGetVersionGives() throws Exception {
		AtomicReference<SelfUpdataInfo> version = new AtomicReference<SelfUpdataInfo>();
		// The version info carries the address getDown() returns, used as the download URL.
		DataSourceUtil.checkUpdate(new DataSourceListener() {
			@Override
			public void onSelfCheck(SelfUpdataInfo info) {
				version.set(info);
			}
		});
		TestSupport.waitFor(() -> version.get() != null);
		List<Long> percents = new ArrayList<Long>();
		AtomicReference<String> done = new AtomicReference<String>();
		new SelfDownloadTask(app, version.get().getDown(), StorageUtils.FILE_ROOT,
				new SelfDownloadTaskListener() {
					public void updateProcess(SelfDownloadTask task) {
						percents.add(task.getDownloadPercent());
					}

					public void finishDownload(SelfDownloadTask task) {
						done.set(task.getUrl());
					}

					public void errorDownload(SelfDownloadTask task, Throwable error) {
						// Errors also set done, so the URL check fails with the error text instead
						// of waiting for a finish that never comes.
						done.set("error " + error);
					}

					public void preDownload(SelfDownloadTask task) {
					}

					public void pauseDownload(SelfDownloadTask task) {
					}
				}).execute();
		TestSupport.waitFor(() -> done.get() != null);
		assertEquals("http://down.example/apk/gamebox.apk", done.get());
		// The last reported percent must be 100; the file is 1 MiB of the expected pattern.
		assertEquals(100L, (long) percents.get(percents.size() - 1));
		assertApk(done.get(), 1024 * 1024);
	}

	@Test
	public void brokenDownloadsEndInTheErrorBroadcast() throws Exception {
		String missing = "http://down.example/apk/missing.apk";
		// An empty icon and a URL the server lacks should end in type 9 without any type 1
		// broadcast.
		DownLoadUtils.addDownLoadTask(app, "", "com.example.missing", "missing", missing);
		deliver();
		TestSupport.waitFor(() -> broadcasts(missing).contains(9));

		add(10);
		TestSupport.waitFor(() -> new File(StorageUtils.getApkPath(GAME10) + ".download").length() > 0);
		// Stopping the server mid-transfer must also end in type 9, with no finished APK file left
		// behind.
		server.stop();
		TestSupport.waitFor(() -> broadcasts(GAME10).contains(9));
		assertFalse(broadcasts(GAME10).contains(1));
		assertFalse(new File(StorageUtils.getApkPath(GAME10)).exists());
		assertNull(lastBroadcast(missing, 1));
		assertNotNull(lastBroadcast(missing, 9).getStringExtra("error_code"));
	}
}
