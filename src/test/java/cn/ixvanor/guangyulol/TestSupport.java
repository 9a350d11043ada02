package cn.ixvanor.guangyulol;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.ixvanor.guangyulol.http.AsyncHttpRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Robolectric gives each test a new application but keeps static fields between tests of one
 * sandbox, so the app's singletons would hold the previous test's context.
 */
public class TestSupport {

	/** Clears every static field of the app's classes that holds an instance of its own class. */
	public static void resetSingletons() throws Exception {
		Path root = Paths.get("target/classes");
		try (Stream<Path> files = Files.walk(root.resolve("cn/ixvanor"))) {
			Iterator<Path> it = files.filter(f -> f.toString().endsWith(".class")).iterator();
			while (it.hasNext()) {
				String name = root.relativize(it.next()).toString().replace('/', '.');
				Class<?> c = Class.forName(name.substring(0, name.length() - 6), false,
						TestSupport.class.getClassLoader());
				for (Field f : c.getDeclaredFields()) {
					int m = f.getModifiers();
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
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith(owner.getName())) {
				t.join(10000);
			}
		}
	}

	/** Waits until every request made through AsyncHttpRunner has been answered. */
	public static void awaitRequests() throws Exception {
		Field f = AsyncHttpRunner.class.getDeclaredField("executor");
		f.setAccessible(true);
		ExecutorService executor = (ExecutorService) f.get(null);
		AsyncHttpRunner.shutdownConnection();
		if (executor != null) {
			executor.awaitTermination(20, TimeUnit.SECONDS);
		}
	}

	/**
	 * Runs the main looper while other threads work, until the condition holds; fails after 30 s.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Counted in sleeps: the app's clock, which System.nanoTime follows here, stands still.
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not met in 30 s");
	}
}
