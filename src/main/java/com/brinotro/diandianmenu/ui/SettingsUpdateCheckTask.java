/*
 * Runs on a worker thread started from SettingsActivity. It reads the installed version code and
 * asks ApiClient for the server's verdict. It then either launches AppUpdateActivity with an
 * action naming the kind of update, or posts UpToDateNotifier to the UI thread. Failures end the
 * check without any message to the user.
 */
package com.brinotro.diandianmenu.ui;

import android.content.Intent;

import com.brinotro.archive.FileLogger;
import com.brinotro.archive.ValueHolder;
import com.brinotro.diandian.api.ApiClient;

import java.io.IOException;

/**
 * Asks the server whether a newer app version exists, then opens the update screen or posts an
 * up-to-date toast to the UI thread.
 */
final class SettingsUpdateCheckTask implements Runnable {
	final SettingsActivity activity;

	SettingsUpdateCheckTask(SettingsActivity settingsActivity) {
		this.activity = settingsActivity;
	}

	@Override
	public final void run() {
		ApiClient apiClient = new ApiClient();
		try {
			ValueHolder newVersionHolder = new ValueHolder();
			// Throws NameNotFoundException if the package lookup fails; the catch below handles
			// it.
			int versionCode = SettingsActivity.getVersionCode(this.activity);
			int status;

			status = apiClient
					.fetchAppVersion(versionCode, newVersionHolder);
			// Status 200 recommends an update and passes the new version code as a string. Status
			// 201 forces an update. Status 202 means the app is current. Any other status does
			// nothing.
			if ((status == 200) || (status == 201)) {
				Intent intent = new Intent(this.activity,
						AppUpdateActivity.class);
				String action;
				switch (status) {
				case 200:
					action = "recommend_update";
					intent.setAction(action);
					// For status 200 the holder must have been filled with an Integer. A missing
					// value makes toString throw, which lands in the catch.
					String newVersion = ((Integer) newVersionHolder.value)
							.toString();
					intent.putExtra("param_new_version", newVersion);
					break;
				case 201:
					// No version extra is passed for a forced update.
					action = "must_update";
					intent.setAction(action);
					break;
				default:
					break;
				}
				// Called straight from this worker thread; only the toast goes through
				// runOnUiThread.
				this.activity.startActivity(intent);
			} else if (202 == status) {
				this.activity.runOnUiThread(new UpToDateNotifier(this));
			}
		} catch (Exception ex) {
			// network failures are ignored silently
			if (!(ex instanceof IOException)) {
				// Anything other than an IOException, such as a failed version lookup, is written
				// to the file log with its message.
				FileLogger.getInstance().error(
						"LoginActivity.AppNewCheckRunnable",
						ex.getMessage());
			}
		}
	}
}
