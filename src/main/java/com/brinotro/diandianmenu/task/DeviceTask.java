/*
 * Runs device registration, update, removal and listing against the application's AuthManager on a
 * background thread, behind a progress dialog. A public method sets the dialog message and the
 * mode, then calls execute, which hands the arguments to doRequest; doRequest switches on the
 * mode. ADD and MODIFY also call checkUpdate with the session restaurant's id and last version.
 * The outcome or the exception travels in a TaskResult to onPostExecute, which passes it to the
 * ErrorHandler.
 */
package com.brinotro.diandianmenu.task;

import android.content.Context;

import com.brinotro.diandian.bll.AuthManager;
import com.brinotro.diandian.model.Device;
import com.brinotro.diandian.model.Restaurant;
import com.brinotro.diandianmenu.MyApp;

public final class DeviceTask extends ProgressTask {
	public DeviceTask(Context context, ErrorHandler callback) {
		super(context, callback);
	}

	private TaskResult doRequest(Object... params) {
		TaskResult result = new TaskResult();
		
		MyApp application = (MyApp) this.context.getApplicationContext();
		
		AuthManager authManager = application.getSyncManager();
		
		Restaurant restaurant = application.getSession().getRestaurant();
		
		try {
			switch (this.mode) {
			case ADD:
				// params[0] is the Device and params[1] the Boolean flag; submitInfo always passes
				// false.
				result.result = authManager.registerDevice((Device) params[0], (Boolean) params[1]);
				
				authManager.checkUpdate(restaurant.getId(), restaurant.getLastVersion(), null);
				
				break;
			case MODIFY:
				result.result = authManager.updateDevice((Device) params[0]);
				
				authManager.checkUpdate(restaurant.getId(), restaurant.getLastVersion(), null);
				
				break;
			case DELETE:
				// 逐个删除逗号分隔的设备，遇到非 200 的结果即停止
				String[] names = ((String) params[0]).split(",");
				int len = names.length;
				for (int i = 0; i < len; i++) {
					result.result = authManager.deleteDevice(names[i]);
					// A result that is not an Integer throws ClassCastException here, which the
					// outer catch records.
					if ((Integer) result.result != 200) {
						break;
					}
				}
				
				break;
			case LOAD:
				result.result = authManager.getDevices(restaurant.getId());
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// Failures are returned rather than thrown, so onPostExecute can report them on the UI
			// thread.
			result.exception = e;
		}
		return result;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return doRequest(params);
	}

	@Override
	protected final void onPostExecute(Object result) {
		TaskResult tr = (TaskResult) result;
		
		super.onPostExecute(tr);
		
		if (tr.exception != null) {
			this.callback.handleError(this.mode, tr.exception);
		} else {
			this.callback.onResult(this.mode, tr.result);
		}
	}
	
	public final void submitInfo(Device device) {
		this.progressDialog.setMessage("正在提交信息...");
		this.mode = TaskType.ADD;
		this.execute(device, false);
	}
	
	public final void unregister(String keys) {
		this.progressDialog.setMessage("正在注销设备...");
		this.mode = TaskType.DELETE;
		this.execute(keys);
	}
}
