/*
 * Drives the proxy end to end: each test creates ProxyService, which starts the router on the
 * default port. It then sends raw HTTP over a local socket and checks the reply text and the
 * effect on Robolectric's shadows. The service is destroyed after each test, which frees the port.
 */
package cn.garnera.vm.proxy;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.media.AudioManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.Socket;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import app.http.server.HttpServer;
import cn.garnera.vm.proxy.routes.SettingsRouter;

@RunWith(RobolectricTestRunner.class)
public class ProxyServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<ProxyService> service;

	@Before
	public void start() {
		service = Robolectric.buildService(ProxyService.class).create();
	}

	@After
	public void stop() {
		service.destroy();
	}

	/**
	 * Sends the request line, a Host header, a Content-Length and the body. The server closes
	 * after each reply, so readAllBytes returns the whole response.
	 */
	private static String request(String method, String path, byte[] body) throws IOException {
		try (Socket socket = new Socket("localhost", HttpServer.DEFAULT_PORT)) {
			OutputStream out = socket.getOutputStream();
			out.write((method + " " + path + " HTTP/1.1\r\nHost: localhost\r\nContent-Length: " + body.length
					+ "\r\n\r\n").getBytes(UTF_8));
			out.write(body);
			return new String(socket.getInputStream().readAllBytes(), UTF_8);
		}
	}

	private static String post(String path, String json) throws IOException {
		return request("POST", path, json.getBytes(UTF_8));
	}

	@Test
	public void echoGivesTheManifestVersionAndOtherPathsGet404() throws IOException {
		// The query is stripped, so the path still matches; the body carries the version from the
		// manifest.
		assertTrue(request("GET", "/Settings/echo?x=1", new byte[0]).matches(
				"(?s)HTTP/1.1 200 OK\r\n.*\r\n\r\nversionName:1.0, versionCode:1"));
		assertTrue(request("GET", "/nothing", new byte[0]).startsWith("HTTP/1.1 404 Not Found\r\n"));
		// A GET to the wallpaper path gets a 404.
		assertTrue(request("GET", "/Settings/setWallpaper", new byte[0]).startsWith("HTTP/1.1 404"));
	}

	@Test
	public void startFailsWhileThePortIsTakenAndStopFreesIt() throws IOException {
		// While the service holds the port, a second router fails to bind.
		assertThrows(BindException.class, () -> new SettingsRouter(app).start());
		// Destroying the service frees the port, so a new router can start and stop.
		service.destroy();
		SettingsRouter router = new SettingsRouter(app);
		router.start();
		router.stop();
	}

	@Test
	public void openAppStartsTheLauncherActivityOfThePackage() throws Exception {
		ServeExample.install("com.example.notes");
		// ret 0 means the launch worked, and the launcher activity is the next activity started.
		assertTrue(post("/Settings/openApp", "{\"packageName\":\"com.example.notes\"}").endsWith("\r\n{\"ret\":0}"));
		assertEquals(new ComponentName("com.example.notes", "com.example.notes.MainActivity"),
				shadowOf(app).getNextStartedActivity().getComponent());

		// An unknown package gives ret -1.
		assertTrue(post("/Settings/openApp", "{\"packageName\":\"com.example.none\"}").endsWith("\r\n{\"ret\":-1}"));
		// Body text that is not valid JSON gives ret -3, with the exception in msg.
		assertTrue(post("/Settings/openApp", "{packageName").contains("{\"ret\":-3,\"msg\":\"org.json.JSONException"));
	}

	@Test
	public void isAppOnForegroundAnswersForTheAppsOwnProcess() throws IOException {
		// Only the app's own package counts as in the foreground under Robolectric.
		assertTrue(post("/Settings/isAppOnForeground", "{\"packageName\":\"cn.garnera.vm.proxy\"}").endsWith("\r\n{\"ret\":true}"));
		assertTrue(post("/Settings/isAppOnForeground", "{\"packageName\":\"com.example.notes\"}").endsWith("\r\n{\"ret\":false}"));
	}

	@Test
	public void setVolumeSetsTheValuesShareOfTheMaximum() throws IOException {
		AudioManager audio = app.getSystemService(AudioManager.class);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		assertTrue(post("/Settings/setVolume", "{\"value\":50}").endsWith("\r\n{\"ret\":true}"));
		// value is a percentage of the maximum: if max were 15, then 50 gives Math.round(7.5f) =
		// 8.
		assertEquals(Math.round(max * 0.5f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// A non-numeric value gives ret false.
		assertTrue(post("/Settings/setVolume", "{\"value\":\"loud\"}").endsWith("\r\n{\"ret\":false}"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void setWallpaperSetsThePostedPicture() throws IOException {
		// A fixed seed makes the picture repeatable; OR-ing in 0xff000000 makes every pixel
		// opaque, so the PNG round trip can keep the colours exactly.
		int[] pixels = new Random(1).ints(64 * 64).map(c -> c | 0xff000000).toArray();
		Bitmap picture = Bitmap.createBitmap(pixels, 64, 64, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		// The body is the raw PNG bytes, not JSON.
		assertTrue(request("POST", "/Settings/setWallpaper", png.toByteArray()).endsWith("\r\n{\"ret\":0}"));
		// The shadow keeps the bitmap that was set as the system wallpaper, so it can be compared
		// pixel by pixel.
		assertTrue(picture.sameAs(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM)));
	}
}
