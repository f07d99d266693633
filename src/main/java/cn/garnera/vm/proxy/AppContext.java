/*
 * Initializes AppInfo with the application instance when the process's Application object is
 * created.
 */
package cn.garnera.vm.proxy;

import android.app.Application;

import cn.garnera.lib.appbase.AppInfo;

public class AppContext extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		AppInfo.init(this);
	}
}
