/*
 * Installs an package file in one of two ways. install first checks whether the app carries the
 * system flag or an su binary exists at one of two system paths, and only then tries
 * installSilent, which runs pm install -r through sh or su and reads its whole output. If that
 * step is skipped or fails, install falls back to installNormal, which hands the file to an
 * ACTION_VIEW activity with the package-archive MIME type. The return codes are 1, 10 and -1.
 */
package cn.ixvanor.installlib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import java.io.File;
import java.util.Scanner;

/**
 * Installs downloaded packages: silently where the device lets this app (a system app, or a
 * rooted device), otherwise through the system installer.
 */
public class PackageUtils {

	/**
	 * Starts the system installer for the file; false when the file is missing or empty.
	 */
	public static boolean installNormal(Context context, String filePath) {
		File file = new File(filePath);
		// A directory, a missing path and a zero-length file all fail here, before any intent is
		// built.
		if (!file.isFile() || file.length() <= 0) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK lets a context that is not an activity, such as the application or a service,
		// start the installer activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	/**
	 * Installs silently where it can and answers 1; else starts the system installer and answers
	 * 10; -1 when neither worked. Call it off the main thread.
	 */
	public static int install(Context context, String filePath) {
		boolean system = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
		// A silent attempt is made only with system rights or an su binary present, and the &&
		// stops a failed attempt from answering 1.
		if ((system || new File("/system/xbin/su").exists() || new File("/system/bin/su").exists())
				&& installSilent(system, filePath)) {
			return 1;
		}
		return installNormal(context, filePath) ? 10 : -1;
	}

	/** "pm install -r", as this app or through su; true when pm answers Success. */
	private static boolean installSilent(boolean system, String filePath) {
		String command = "pm install -r " + filePath;
		try {
			Process process = Runtime.getRuntime().exec(
					system ? new String[] { "sh", "-c", command } : new String[] { "su", "-c", command });
			// The \A delimiter makes next() return the whole stream as one token; an empty stream
			// has no token, so out becomes an empty string.
			Scanner scanner = new Scanner(process.getInputStream()).useDelimiter("\\A");
			String out = scanner.hasNext() ? scanner.next() : "";
			// Both the zero exit code and the Success text are required. Any exception, including
			// a missing su binary or an interrupt during waitFor, answers false so that install
			// falls back.
			return process.waitFor() == 0 && out.contains("Success");
		} catch (Exception e) {
			return false;
		}
	}
}
