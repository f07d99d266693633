/*
 * Serves a small HTTP API for device settings. Requests are routed by exact URI, and POST requests
 * reach handlers that launch an app, report whether an app is in the foreground, set the media
 * volume or replace the wallpaper. An echo URI returns the app version. Handlers read a body of
 * Content-Length bytes, parse it as JSON where needed, and answer with a JSON object whose ret
 * field carries the status. Failures are caught and turned into such a response instead of being
 * thrown, and anything unmatched goes to the base server's handler.
 */
package cn.garnera.vm.proxy.routes;

import app.http.server.HttpMethod;
import app.http.server.HttpRequest;
import app.http.server.HttpResponse;
import app.http.server.HttpServer;

import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

import cn.garnera.lib.io.IoUtils;
import cn.garnera.lib.appbase.AppInfo;

/**
 * 处理设置相关请求的路由
 */
public final class SettingsRouter extends HttpServer {

	/**
	 * Every handler uses this context for system services, the package manager and the cache
	 * directory.
	 */
	private Context context;
	
	public SettingsRouter(Context c) {
		context = c;
	}

	/**
	 * Builds an object holding ret and the exception's text under msg. If a put fails, the partly
	 * filled object is still returned.
	 */
	private static String errorJson(int ret, Exception e) {
		JSONObject json = new JSONObject();
		try {
			json.put("ret", ret);
			json.put("msg", e.toString());
		} catch (Exception ee) {
			e.printStackTrace();
		}
		return json.toString();
	}

    /**
     * Reads at most length bytes and stops early at end of stream. A read error keeps whatever was
     * read so far. The bytes are decoded with the platform default charset, so a length of zero
     * yields an empty string.
     */
    private static final String readBody(InputStream input, int length) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int total = 0;
        try {
            while (total < length) {
                // It never asks for more than remains, so bytes past the body stay in the stream.
                int l = input.read(buffer, 0, Math.min(buffer.length, length - total));
                if (l == -1) {
                    break;
                }
                out.write(buffer, 0, l);
                total += l;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new String(out.toByteArray());
    }
	
	/**
	 * Returns true only when some process name equals packageName exactly and that process has
	 * foreground importance. A null process list counts as not running.
	 */
	private static boolean isAppRunning(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(
				Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
		if (null != procInfos) {
			for (ActivityManager.RunningAppProcessInfo info : procInfos) {
				if (info.processName.equals(packageName)
						&& info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}

		return false;
	}
	
	/**
	 * Returns 0 after starting the first launcher activity found, -2 when the package has none,
	 * and -1 when the package is not installed.
	 */
	private static int launchApp(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(pi.packageName);
			List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);

			ResolveInfo ri = apps.isEmpty() ? null : apps.get(0);
			if (ri != null) {
				String pkg = ri.activityInfo.packageName;
				String cls = ri.activityInfo.name;

				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				// NEW_TASK is required when starting an activity from a context that is not an
				// Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				ComponentName cn = new ComponentName(pkg, cls);
				intent.setComponent(cn);
				context.startActivity(intent);
				return 0;
			} else {
				return -2;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return -1;
	}

    /**
     * A missing or non-numeric header yields 0, which makes both body readers consume nothing.
     */
    private final static int contentLength(HttpRequest request) {
    	int contentLength = 0;
    	try {
    		contentLength = Integer.parseInt(request.getHeaders().get("content-length"));
    	} catch (Exception e) {
    	}
    	return contentLength;
    }
	
    /**
     * 打开应用
     */
	private HttpResponse openApp(HttpRequest request) {
		// Expects a JSON body containing packageName and answers with ret from launchApp. A bad
		// body or a missing key gives ret -3 together with the exception text.
		HttpResponse response = null;
		int contentLength = contentLength(request);
		String body = readBody(request.getInputStream(), contentLength);
		JSONObject json = new JSONObject();
		try {
			JSONObject param = new JSONObject(body);
			String packageName = param.getString("packageName");
			json.put("ret", launchApp(context, packageName));
			response = newResponse(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			try {
				response = newResponse(errorJson(-3, e));
			} catch (Exception ee) {
				response = newResponse(errorJson(-3, ee));
			}
		}
		return response;
	}
	
    /**
     * 检查应用是否处于前台
     */
	private HttpResponse isAppOnForeground(HttpRequest request) {
		// Here ret is a boolean, and it is false on any parse failure, unlike the numeric codes
		// the other handlers return.
		HttpResponse response = null;
		int contentLength = contentLength(request);
		String body = readBody(request.getInputStream(), contentLength);
		JSONObject json = new JSONObject();
		try {
			JSONObject param = new JSONObject(body);
			String packageName = param.getString("packageName");
			json.put("ret", isAppRunning(context, packageName));
			response = newResponse(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			try {
				json.put("ret", false);
			} catch (Exception ee) {
				ee.printStackTrace();
			}
			response = newResponse(json.toString());
		}
		return response;
	}
	
    /**
     * 设置系统音量
     */
	private HttpResponse setVolume(HttpRequest request) {
		HttpResponse response = null;
		int contentLength = contentLength(request);
		String body = readBody(request.getInputStream(), contentLength);
		JSONObject json = new JSONObject();
		try {
			JSONObject param = new JSONObject(body);
			int volume = param.getInt("value");
			AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Value is treated as a percentage of the music stream's maximum, rounded to the
			// nearest step. For example, 50 with a maximum of 15 gives 7.5 + 0.5, which truncates
			// to 8.
			volume = (int)(((float)volume * max / 100) + 0.5f);
			// Flags of 0 change the volume without showing any volume UI.
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
			json.put("ret", true);
			response = newResponse(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			try {
				json.put("ret", false);
			} catch (Exception ee) {
				ee.printStackTrace();
			}
			response = newResponse(json.toString());
		}
		return response;
	}

    /**
     * 设置壁纸
     */
	private HttpResponse setWallpaper(HttpRequest request) {
		// The raw body is the image itself. It is first copied to a uniquely named file in the
		// cache directory, and a stream over that file is given to WallpaperManager. The finally
		// block deletes the file whether or not the call succeeded.
		HttpResponse response = null;
		InputStream in = request.getInputStream();
		FileOutputStream fout = null;
		FileInputStream fin = null;
		File tmpFile = null;
		try {
			int contentLength = contentLength(request);
			tmpFile = new File(context.getCacheDir(), UUID.randomUUID().toString());
			fout = new FileOutputStream(tmpFile);
			byte[] buffer = new byte[4096];

			int total = 0;
			while (true) {
				// Math.max keeps the requested count non-negative. Once total reaches
				// contentLength, the read asks for 0 bytes and the check below ends the loop. With
				// a missing header, contentLength is 0, so an empty file is handed on.
				int l = in.read(buffer, 0, Math.min(buffer.length, Math.max(0, contentLength - total)));
				if (l == -1 || total >= contentLength) {
					break;
				}
				fout.write(buffer, 0, l);
				total += l;
			}
			// The output is closed before the file is reopened for reading so that all bytes reach
			// the file. Closing it again in finally has no further effect.
			IoUtils.closeQuietly(fout);
			
			fin = new FileInputStream(tmpFile);
			WallpaperManager.getInstance(context).setStream(fin);

			JSONObject json = new JSONObject();
			json.put("ret", 0);
			response = newResponse(json.toString());

		} catch (Exception e) {
			e.printStackTrace();
			response = newResponse(errorJson(-1, e));
		} finally {
			IoUtils.closeQuietly(fout);
			IoUtils.closeQuietly(fin);
			if (tmpFile != null) {
				tmpFile.delete();
			}
		}
		return response;
	}

    /**
     * 请求路由
     */
	@Override
	public final HttpResponse handleRequest(HttpRequest request) {
		// URIs are compared as exact strings. A known URI requested with an unsupported method
		// also falls through to the base handler.
		String uri = request.getUri();
    	
		if (uri.equals("/Settings/setWallpaper")) {
			if (request.getMethod() == HttpMethod.GET) {
				
			} else if (request.getMethod() == HttpMethod.POST) {
				return setWallpaper(request);
			}
		} else if (uri.equals("/Settings/openApp")) {
			if (request.getMethod() == HttpMethod.POST) {
				return openApp(request);
			}
		} else if (uri.equals("/FileUtils/uploadFile")) {
		} else if (uri.equals("/Settings/echo")) {
			// Echo answers any method with a version string rather than a JSON object.
			return newResponse("versionName:" + AppInfo.getVersionName() + ", versionCode:"
					+ AppInfo.getVersionCode());
		} else if (uri.equals("/Settings/isAppOnForeground")) {
			if (request.getMethod() == HttpMethod.POST) {
				return isAppOnForeground(request);
			}
		} else if (uri.equals("/Settings/setVolume")) {
			if (request.getMethod() == HttpMethod.POST) {
				return setVolume(request);
			}
		}

		return super.handleRequest(request);
	}
}
