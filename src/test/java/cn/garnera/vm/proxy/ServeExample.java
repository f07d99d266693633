/*
 * Starts the app under Robolectric as a device would: two launchable apps are installed for
 * openApp, then the service is created and the test blocks forever, so the HTTP server keeps
 * answering on the default port until the process is killed. install is also used by
 * ProxyServiceTest.
 */
package cn.garnera.vm.proxy;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import app.http.server.HttpServer;

/**
 * Starts the app under Robolectric as a device would: installs two launchable apps for openApp,
 * starts ProxyService and serves until stopped (Ctrl-C). Run: mvn -B test -Dtest=ServeExample
 */
@RunWith(RobolectricTestRunner.class)
public class ServeExample {

	@Test
	public void serve() throws Exception {
		install("com.example.notes");
		install("com.example.clock");
		// The service is never destroyed, so the port stays bound for the life of the process.
		Robolectric.buildService(ProxyService.class).create();
		System.out.println("Serving on port " + HttpServer.DEFAULT_PORT + "; Ctrl-C stops");
		// Joining its own thread never returns; this keeps the JVM alive even though the server's
		// threads are daemons.
		Thread.currentThread().join();
	}

	/** Installs an app whose launcher activity is packageName.MainActivity. */
	static void install(String packageName) throws Exception {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// The package is added with no activities; the launcher activity is added below.
		pm.installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
		// Registers packageName.MainActivity, for example com.example.notes.MainActivity.
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// The MAIN plus LAUNCHER filter makes a launcher-intent query for the package resolve to
		// this activity.
		pm.addIntentFilterForActivity(main, filter);
	}
}
