/*
 * An Android service whose lifetime bounds a SettingsRouter: the router starts when the service is
 * created and stops when it is destroyed. It offers no binding.
 */
package cn.garnera.vm.proxy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.IOException;

import cn.garnera.vm.proxy.routes.SettingsRouter;

/**
 * 运行 SettingsRouter 的服务
 */
public class ProxyService extends Service {

	private SettingsRouter router;

	@Override
	public void onCreate() {
		super.onCreate();

		router = new SettingsRouter(this);
		try {
			router.start();
		} catch (IOException e) {
			// A start failure, such as the port already being in use, makes service creation fail.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onDestroy() {
		router.stop();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
