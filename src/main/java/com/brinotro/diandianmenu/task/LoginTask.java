/*
 * Signs in on a background thread. The password is hashed together with the username,
 * AuthManager.signIn returns the restaurant, and its config version is compared with the one
 * stored in the local session to decide whether to fetch updates. A different restaurant clears
 * all local tables and syncs from version 0. The same restaurant syncs only when the versions
 * differ, and a first login syncs from 0. The mode stays NONE and no progress dialog is created.
 */
package com.brinotro.diandianmenu.task;

import android.content.Context;

import com.brinotro.archive.FileHasher;
import com.brinotro.diandian.api.ProgressListener;
import com.brinotro.diandian.bll.AuthManager;
import com.brinotro.diandian.dao.LocalStore;
import com.brinotro.diandian.model.Restaurant;
import com.brinotro.diandianmenu.MyApp;

public final class LoginTask extends ProgressTask {
	/**
	 * Passed to checkUpdate; it stays null if setListener is not called before login.
	 */
	private ProgressListener listener;
	
	public LoginTask(Context context, ErrorHandler callback) {
		super(context, TaskType.NONE, callback);
	}

	private TaskResult doLogin(String... params) {
		TaskResult result = new TaskResult();
		
		try {
			String username = params[0];
			String password = params[1];
			
			// For user "a" with password "b", the string "ab" is hashed.
			password = FileHasher.hash(username + password);
			
			MyApp application = (MyApp) this.context.getApplicationContext();
			
			AuthManager authManager = application.getSyncManager();

			Restaurant restaurant = authManager.signIn(username, password);
			result.result = restaurant;
			// A null restaurant is still delivered to onResult as the result, and no sync happens.
			if (restaurant != null) {
				String restaurantId = restaurant.getId();
				LocalStore session = application.getSession();
				Restaurant savedRestaurant = session.getRestaurant();
				int currVersion = 0;
				if (savedRestaurant != null) {
					if (!restaurantId.equals(savedRestaurant.getId())) {
						session.clearAllTables();
						currVersion = 0;
					} else {
						currVersion = savedRestaurant.getLastVersion();
						
						// 当餐厅配置未发生改变时，不请求服务器更新餐厅配置
						if (restaurant.getLastVersion() == currVersion) {
							// This early return also skips writing UserType.
							return result;
						}
					}
				}
				authManager.checkUpdate(restaurantId, currVersion, this.listener);
				
				// 保存登录类型
				session.putDeviceInfo("UserType", Integer.toString(1));
			}
		} catch (Exception e) {
			result.exception = e;
			e.printStackTrace();
		}
		return result;
	}

	public final void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	public final void login(String username, String password) {
		this.execute(new String[]{username, password});
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// The cast works because login passes a String[], which execute uses as the whole varargs
		// array.
		return doLogin((String[]) params);
	}

	@Override
	protected final void onPostExecute(Object result) {
		TaskResult tr = (TaskResult) result;
		
		super.onPostExecute(result);
		
		if (tr.exception != null) {
			this.callback.handleError(this.mode, tr.exception);
		} else {
			this.callback.onResult(this.mode, tr.result);
		}
	}
}
