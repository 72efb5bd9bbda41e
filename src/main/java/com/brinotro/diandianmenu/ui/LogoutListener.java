/*
 * Starts a logout when the user confirms the dialog. The positive button unregisters this device
 * through a DeviceTask, and LogoutCallback completes the logout when the task reports back.
 */
package com.brinotro.diandianmenu.ui;

import android.content.DialogInterface;

import com.brinotro.diandian.dao.AppDatabaseHelper;
import com.brinotro.diandianmenu.MyApp;
import com.brinotro.diandianmenu.task.DeviceTask;

final class LogoutListener implements DialogInterface.OnClickListener {
	final SettingsActivity activity;

	LogoutListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			AppDatabaseHelper session = ((MyApp) this.activity.getApplication())
					.getSession();
			// The device id is read from the application session at click time and passed to
			// unregister.
			String deviceId = session.getDeviceId();
			DeviceTask deviceTask = new DeviceTask(activity, new LogoutCallback(activity, activity));
			deviceTask.unregister(deviceId);
			break;
		default:
			break;
		}
	}
}
