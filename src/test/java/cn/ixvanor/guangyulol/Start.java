/*
 * Launches the app's launcher activity under Robolectric with a StubServer running locally, lets
 * its first data arrive, prints the texts visible on screen and writes a PNG of the whole window.
 * TabJobsTest also uses launch and prepareHost as its way into the app, so host setup always runs
 * before the activity is built.
 */
package cn.ixvanor.guangyulol;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import stub.StubServer;
import support.TestSupport;

/**
 * Starts the app as Android would, with Robolectric as the host and the stand-in server on
 * 127.0.0.1: the launcher activity of the manifest, its first data, then the texts on screen and
 * a screenshot in target/start.png. Not part of the tests: run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		// The server must be up before launch, because the activity starts its first requests
		// while it is being set up.
		StubServer server = StubServer.start();
		Activity activity = launch();
		TestSupport.settle(6);
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("Screen of " + activity.getClass().getName() + ":\n" + texts);
		// The bitmap takes the decor view's laid-out size. The qualifiers ask for 360x640 dp at
		// xhdpi, whose density is 2, so the decor view is 720x1280 pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// Real pixels come out of draw only because the class runs in NATIVE graphics mode.
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target folder must already exist
		// there, or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
		server.stop();
	}

	/** The host's part: the app installed with its permissions, an SD card mounted. */
	static void prepareHost() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Code that checks Environment's storage state sees a mounted card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Starts the manifest's launcher activity, as tapping the app's icon does. */
	static Activity launch() throws Exception {
		prepareHost();
		Application app = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage resolves the manifest's MAIN/LAUNCHER activity. If there is
		// none it returns null, and the next line then throws.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<?> main = Class.forName(launcher.getComponent().getClassName());
		// setup() runs create, start, postCreate, resume and visible, so the returned activity is
		// on screen with its views attached.
		return (Activity) Robolectric.buildActivity(main.asSubclass(Activity.class), launcher)
				.setup().get();
	}

	/**
	 * Depth-first walk that appends each non-empty TextView's text on its own line, indented by
	 * two spaces, in child order. For example, a shown TextView holding "A" adds "  A\n". Buttons
	 * are TextViews, so their labels are included too.
	 */
	private static void collectTexts(View view, StringBuilder texts) {
		// isShown requires the view and every ancestor to be VISIBLE, and getGlobalVisibleRect is
		// false when no part of the view lies inside the window. Either failure skips the whole
		// subtree, since its children cannot be on screen.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
