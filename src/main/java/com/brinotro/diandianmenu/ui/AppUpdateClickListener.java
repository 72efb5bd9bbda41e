/*
 * Answers the update dialog's buttons. The positive button starts the download through the
 * activity; any other button stores the offered version in device info.
 */
package com.brinotro.diandianmenu.ui;

import android.content.DialogInterface;

import com.brinotro.diandianmenu.MyApp;

/**
 * Buttons of the update prompt: confirm downloads the new app; declining a recommended update
 * remembers its version, so the start-up check skips it.
 */
final class AppUpdateClickListener implements DialogInterface.OnClickListener {
	final AppUpdateActivity activity;

	AppUpdateClickListener(AppUpdateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Every other button, not only the negative one, counts as declining. The version stored
		// is activity.newVersion as it stands at the moment of the click.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			activity.downloadApp();
		} else {
			((MyApp) activity.getApplication()).getSession().putDeviceInfo("ignore_appversion", activity.newVersion);
		}
	}
}
