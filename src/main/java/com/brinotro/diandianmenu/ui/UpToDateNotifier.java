/*
 * Shows a toast on its SettingsUpdateCheckTask's activity saying the app is already the latest
 * version.
 */
package com.brinotro.diandianmenu.ui;

import com.brinotro.archive.ToastUtil;

final class UpToDateNotifier implements Runnable {
	final SettingsUpdateCheckTask task;

	UpToDateNotifier(SettingsUpdateCheckTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		ToastUtil.showToast(this.task.activity, "已是最新版本");
	}
}
