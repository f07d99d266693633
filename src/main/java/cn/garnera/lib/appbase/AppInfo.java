/*
 * Static helpers that read this app's version from the package manager and turn dp into pixels.
 * init must run first, because every method reads the stored context.
 */
package cn.garnera.lib.appbase;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class AppInfo {

	private static Context context;

	public static void init(Context c) {
		context = c;
	}

	public static String getVersionName() {
		return packageInfo().versionName;
	}

	public static int getVersionCode() {
		return packageInfo().versionCode;
	}

	public static int dpToPx(int dp) {
		// Adding 0.5 before truncating rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 =
		// 5.0, so 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private static PackageInfo packageInfo() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// Failing to find the app's own package is turned into an unchecked error.
			throw new IllegalStateException(e);
		}
	}
}
