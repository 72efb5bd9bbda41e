/*
 * Finishes a logout once the device-unregister task reports back. It calls SettingsActivity.logout
 * without looking at the result object.
 */
package com.brinotro.diandianmenu.ui;

import android.content.Context;

import com.brinotro.diandianmenu.task.ErrorHandler;
import com.brinotro.diandianmenu.task.TaskType;

final class LogoutCallback extends ErrorHandler {
	final SettingsActivity activity;

	public LogoutCallback(SettingsActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	protected final void onResult(TaskType operation, Object result) {
		SettingsActivity.logout(activity);
	}
}
