package com.brinotro.diandianmenu.ui;

import com.brinotro.archive.DialogUtil2;

/**
 * Runs on the UI thread to toast that the app is already the latest version.
 */
final class UpToDateNotifier implements Runnable {
	final AppUpdateCheckTask2 task;

	UpToDateNotifier(AppUpdateCheckTask2 appUpdateCheckRunnable) {
		this.task = appUpdateCheckRunnable;
	}

	@Override
	public final void run() {
		DialogUtil2.showToast(this.task.activity, "已是最新版本");
	}
}
