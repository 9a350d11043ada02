/*
 * Keeps Robolectric tests independent and lets them drive the app as a device would. Leftovers of
 * earlier tests (DownloadManager threads, static self-instances, downloaded files) are removed.
 * The main looper advances in 20 ms steps, with real sleeps between them so background threads
 * progress. Service and activity starts, which Robolectric only records, are taken from its
 * shadows.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import cn.ixvanor.guangyulol.download.DownloadManager;
import cn.ixvanor.guangyulol.download.DownloadService;
import cn.ixvanor.guangyulol.download.StorageUtils;
import cn.ixvanor.guangyulol.http.AsyncHttpRunner;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Helpers of the tests, outside the app's packages, which Robolectric instruments here (see
 * robolectric.properties). Robolectric gives each test a new application but keeps static fields between tests of one
 * sandbox, so the app's singletons would hold the previous test's context.
 */
public class TestSupport {

	/**
	 * Clears every static field of the app's classes that holds an instance of its own class, and
	 * closes the download managers that earlier tests' services left running.
	 */
	public static void resetSingletons() throws Exception {
		// A DownloadManager is itself a Thread, so the managers are found among the JVM's threads.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof DownloadManager && t.isAlive()) {
				((DownloadManager) t).close();
			}
		}
		// Resolved against the working directory; only classes compiled under cn/ixvanor in
		// target/classes are scanned.
		Path root = Paths.get("target/classes");
		try (Stream<Path> files = Files.walk(root.resolve("cn/ixvanor"))) {
			Iterator<Path> it = files.filter(f -> f.toString().endsWith(".class")).iterator();
			while (it.hasNext()) {
				// target/classes/cn/ixvanor/a/B.class gives cn.ixvanor.a.B.class; dropping the
				// last 6 characters, .class, leaves the name that forName takes.
				String name = root.relativize(it.next()).toString().replace('/', '.');
				// false skips static initialisers, so scanning a class cannot itself create an
				// instance.
				Class<?> c = Class.forName(name.substring(0, name.length() - 6), false,
						TestSupport.class.getClassLoader());
				for (Field f : c.getDeclaredFields()) {
					int m = f.getModifiers();
					// A field typed as an interface or superclass, or any final field, keeps its
					// value.
					if (Modifier.isStatic(m) && !Modifier.isFinal(m) && f.getType() == c) {
						f.setAccessible(true);
						f.set(null, null);
					}
				}
			}
		}
	}

	/** Waits for the upload threads of the analytics library to end. */
	public static void joinThreadsOf(Class<?> owner) throws InterruptedException {
		// A name prefix also matches owner's nested and anonymous classes; each join waits at most
		// 10 s before moving on.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith(owner.getName())) {
				t.join(10000);
			}
		}
	}

	/** Waits until every request made through AsyncHttpRunner has been answered. */
	public static void awaitRequests() throws Exception {
		// Read before shutdownConnection runs, so the wait is on the pool that took the earlier
		// requests; after 20 s it gives up without failing.
		Field f = AsyncHttpRunner.class.getDeclaredField("executor");
		f.setAccessible(true);
		ExecutorService executor = (ExecutorService) f.get(null);
		AsyncHttpRunner.shutdownConnection();
		if (executor != null) {
			executor.awaitTermination(20, TimeUnit.SECONDS);
		}
	}

	/**
	 * Runs the main looper, its clock following real time, while other threads work, until the
	 * condition holds; fails after 30 s.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Counted in steps: the app's clock, which System.nanoTime follows here, moves only with
		// the looper.
		for (int i = 0; i < 1500; i++) {
			// The condition is checked after each step; 1500 steps of 20 ms make the 30 s of the
			// failure.
			step(i);
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not met in 30 s");
	}

	/** Runs the main looper as waitFor does, for the given seconds. */
	public static void settle(int seconds) throws InterruptedException {
		for (int i = 0; i < seconds * 25; i++) {
			step(i);
			Thread.sleep(20);
		}
	}

	/**
	 * 20 ms of the main looper. Every fifth step the windows are drawn, as a device draws each
	 * frame: scrolls (a ViewPager's page change) advance only while their views are drawn.
	 */
	private static void step(int i) {
		// idleFor moves the main looper's clock 20 ms forward and runs every message due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		if (i % 5 == 0) {
			// mViews, private to WindowManagerGlobal, holds the root view of every attached
			// window.
			List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
			for (View root : new ArrayList<View>(roots)) {
				// A window not yet laid out has zero size, for which createBitmap throws.
				if (root.getWidth() > 0 && root.getHeight() > 0) {
					root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(),
							Bitmap.Config.ARGB_8888)));
				}
			}
		}
	}

	/**
	 * A finger drag from (x, y) by (dx, dy) in ten moves, then lifted, handled by the view as
	 * once it has taken the gesture from its children; the screen then settles.
	 */
	public static void drag(View view, int x, int y, int dx, int dy) throws InterruptedException {
		// Events are 10 ms apart from down time t, with the lift at t+120: drag(v, 400, 300, -300,
		// 0) moves through 370, 340 … 100. Integer division may make the steps uneven, but the
		// tenth lands exactly on x+dx.
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.onTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					x + dx * i / 10, y + dy * i / 10, 0));
		}
		view.onTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		settle(1);
	}

	/**
	 * Android's part for the commands the app started DownloadService with: the service is created
	 * once (when service is null) and handed each command. Returns the service.
	 */
	public static DownloadService deliver(Application app, DownloadService service) {
		Intent intent;
		// getNextStartedService removes what it returns, so starts are taken in order; with none,
		// the given service comes back, even if it is null.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (service == null) {
				// Created once and reused for every command, as Android keeps a single instance of
				// a started service.
				service = Robolectric.buildService(DownloadService.class).create().get();
			}
			// Every command gets startId 1, where Android numbers each start anew.
			service.onStartCommand(intent, 0, 1);
		}
		return service;
	}

	/** Deletes the downloads of earlier tests: FILE_ROOT is fixed for the whole run. */
	public static void clearDownloads() {
		// listFiles gives null for a missing folder; delete leaves a non-empty subfolder in place.
		File[] files = new File(StorageUtils.FILE_ROOT).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
	}

	/** The next activity the screen started, checked to be of the given class. */
	public static Intent started(Activity from, Class<?> screen) {
		// The intent is consumed, so each call checks the next start.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + screen.getName() + " to start, got " + intent);
		}
		return intent;
	}

	/** Refuses System.exit, which the app calls to leave, with a SecurityException. */
	public static class ExitRefused extends SecurityManager {
		/**
		 * Empty so every other check passes; SecurityManager's default would refuse many once
		 * installed.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			throw new SecurityException("exit " + status);
		}
	}
}
