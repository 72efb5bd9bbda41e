/*
 * Saves a new admin password typed into the settings dialog and keeps the dialog open until the
 * input is valid.
 */
package com.brinotro.diandianmenu.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.brinotro.archive.DialogUtil;
import com.brinotro.archive.ToastUtil;
import com.brinotro.diandian.dao.AppDatabaseHelper;
import com.brinotro.diandianmenu.MyApp;

final class ChangePasswordListener implements DialogInterface.OnClickListener {
	final SettingsActivity activity;
	private final EditText passwordInput;

	ChangePasswordListener(SettingsActivity activity, EditText passwordInput) {
		this.activity = activity;
		this.passwordInput = passwordInput;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AppDatabaseHelper session = ((MyApp) this.activity.getApplication())
				.getSession();
		// Auto-dismiss is switched off first, so an empty entry leaves the dialog open with the
		// field error showing. It is switched back on only after a successful save.
		DialogUtil.setAutoDismiss(dialog, false);
		String password = passwordInput.getText().toString();
		if (TextUtils.isEmpty(password)) {
			passwordInput.setError("不能为空");
			passwordInput.requestFocus();
		} else {
			// The password is stored as device info under the adminPassword key through the
			// application's session.
			session.putDeviceInfo("adminPassword", password);
			ToastUtil.showToast(activity, "修改成功");
			DialogUtil.setAutoDismiss(dialog, true);
		}

	}
}
