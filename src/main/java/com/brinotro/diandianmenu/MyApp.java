/*
 * Application object that wires the app together. At startup it starts file logging and binds
 * P2PService through P2PConnection. It installs itself as the uncaught-exception handler, keeping
 * the previous handler for CrashReporter, and registers for table changes from the database
 * helper. A table change stops the P2P service and then either signs the device out or starts the
 * service again. It also holds a capped, newest-first history list.
 */
package com.brinotro.diandianmenu;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.util.Log;

import com.brinotro.archive.FileLogger;
import com.brinotro.diandian.api.ApiClient;
import com.brinotro.diandian.bll.AuthManager;
import com.brinotro.diandian.bll.P2PService;
import com.brinotro.diandian.bll.P2PServiceInterface;
import com.brinotro.diandian.dao.AppDatabaseHelper;
import com.brinotro.diandian.dao.LocalStore;
import com.brinotro.diandian.dao.TableListener;
import com.brinotro.diandian.model.Device;
import com.brinotro.diandian.model.HistoryItem;
import com.brinotro.diandian.model.Restaurant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyApp extends Application implements TableListener, Thread.UncaughtExceptionHandler {
	
	private boolean inBackground;
	private final AppDatabaseHelper session;
	private ArrayList history;
	/**
	 * Upper bound on history entries; addHistory drops the oldest entry once this is reached.
	 */
	private final int maxHistorySize = 50;
	private final AuthManager syncManager;
	P2PServiceInterface p2pService = null;
	Thread.UncaughtExceptionHandler defaultHandler;
	private ServiceConnection serviceConnection  = new P2PConnection(this);

	public MyApp() {
		session = new AppDatabaseHelper(this);
		syncManager = new AuthManager(this);
		history = new ArrayList();
	}
	
	/**
	 * Logs through FileLogger at error level; does nothing when getInstance returns null.
	 */
	static void log(String tag, String msg) {
		FileLogger logger = FileLogger.getInstance();
		if(null != logger) {
			logger.error(tag, msg);
		}
	}
	
	public static void closeAllActivities(){
		ActivityStack stack = ActivityStack.getInstance();
		stack.finishAll();
	}
	
	/**
	 * Synchronized, so only one upload runs at a time. It returns true only when the server
	 * answers 200, and then deletes the local log. A missing logger, log file or restaurant
	 * record, a non-200 status or an exception all return false and keep the file.
	 */
	final synchronized boolean uploadLogFile() {
		FileLogger logger = FileLogger.getInstance();
		if(null == logger) {
			return false;
		}
		
		File logFile = logger.getLogFile();		
		if(!logFile.exists()) {
			return false;
		}
		
		Restaurant r = session.getRestaurant();
		if(r == null) {
			return false;
		}
		
		try {
			int httpStatus = new ApiClient().uploadLog(logFile, r.getId(), session.getDeviceId());
			if(200 == httpStatus) {
				logFile.delete();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	public final AppDatabaseHelper getSession() {
		return session;
	}
	
	@Override
	public final void onTablesChanged(LocalStore store) {
		// The P2P service is stopped before either branch below runs; a RemoteException from stop
		// is swallowed.
		if(null != p2pService) {
			try {
				p2pService.stop();
			} catch (RemoteException e) {
			}
		}
		
		Device device = store.getCurrentDevice();
		// status 1: this device has been deregistered
		if(device != null && 1 == device.getState().intValue()) {
			// Clears the stored device id and login and sets user type to -1. HintActivity then
			// shows the notice and closes all tracked activities.
			store.putDeviceInfo("DeviceID", null);
			store.putDeviceInfo("isLogin", null);
			store.putDeviceInfo("UserType", "-1");
			Intent it = new Intent(MyApp.this, HintActivity.class);
	        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        it.putExtra("HintText", "当前设备已被注销，如有疑问请联系餐厅管理者！");
	        startActivity(it);
		} else {
			// the service carries on with the new device list
			startService(new Intent(this, P2PService.class));
		}
	}
	
	public final synchronized void addHistory(HistoryItem item) {
		// With 50 entries, the last (oldest) entry is removed and the new item goes to index 0, so
		// the list never exceeds 50.
		if(history.size() >= maxHistorySize) {
			history.remove(history.size() - 1);
		}
		history.add(0, item);
	}
	
	public final void setInBackground(boolean isInBackground) {
		this.inBackground = isInBackground;
	}

	public final AuthManager getSyncManager() {
		return syncManager;
	}
	
	public final P2PServiceInterface getP2PService() {
		return p2pService;
	}
	
	public final List getHistory() {
		return history;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		FileLogger.init(getCacheDir());

		Intent intent = new Intent(this, P2PService.class);
		bindService(intent, this.serviceConnection,  Context.BIND_AUTO_CREATE);

		// Must be read before this object replaces the default handler, since CrashReporter
		// forwards the exception to it.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		session.tableListener = this;
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.i("diandian", "Application terminate");
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The report, which includes a network upload, runs on a new thread; this method returns
		// right after starting it.
		CrashReporter cr = new CrashReporter(this, ex, thread);
		new Thread(cr).start();
	}

}
