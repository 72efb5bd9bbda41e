/*
 * Lists settings rows whose items are string resource ids, and routes each click by that id.
 * Logout asks for confirmation, two rows save their check state through LoginChecker, password
 * change opens an input dialog, and version info checks for updates on a background thread. The
 * activity joins ActivityStack in onCreate and leaves it in onDestroy. Logout clears device info
 * before finishing every stacked activity.
 */
package com.brinotro.diandianmenu.ui;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brinotro.archive.DialogUtil;
import com.brinotro.diandian.dao.AppDatabaseHelper;
import com.brinotro.diandianmenu.ActivityStack;
import com.brinotro.diandianmenu.MyApp;
import com.brinotro.diandianmenu.R;
import com.brinotro.diandianmenu.settings.LoginChecker;

/**
 * 系统设置
 */
public class SettingsActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().pushActivity(this);
		// Multiple choice lets the checkable rows show the ticks SettingsAdapter sets.
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		setListAdapter(new SettingsAdapter(this));
	}

	@Override
	protected void onDestroy() {
		ActivityStack.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * The click has already toggled the row's check state, so a checkable row stores the new state.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// The adapter's items are Integer string ids. A row whose id matches no case does nothing.
		switch (((Integer) getListAdapter().getItem(position)).intValue()) {
		case R.string.settings_device_logout:
			DialogUtil.createDialog(getString(R.string.settings_device_logout), "确定注销当前设备吗？", this,
					new LogoutListener(this)).show();
			break;
		case R.string.settings_food_completed_notification:
			// Checked means notify, so the check state is stored unchanged.
			new LoginChecker(this).setFoodCompletedNotify(listView.isItemChecked(position));
			break;
		case R.string.settings_switch_table_with_validate:
			// The stored flag is the inverse of the tick: a ticked row means the password is
			// required, so ticked stores false for switching without validation.
			new LoginChecker(this).setSwitchTableWithoutValidate(!listView.isItemChecked(position));
			break;
		case R.string.settings_change_password:
			EditText passwordInput = new EditText(this);
			// Visible-password input shows the typed characters instead of masking them.
			passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			new AlertDialog.Builder(this).setTitle(R.string.settings_change_password).setView(passwordInput)
					.setPositiveButton("确定", new ChangePasswordListener(this, passwordInput))
					.setNegativeButton("取消", new CancelPasswordListener(this)).show();
			break;
		case R.string.settings_version_info:
			// Runs off the UI thread because the check calls the server. The task posts its toast
			// back to the UI thread itself.
			new Thread(new SettingsUpdateCheckTask(this)).start();
			break;
		}
	}

	/**
	 * Returns the versionCode of this installed package, which SettingsUpdateCheckTask sends to
	 * the server. The exception is left to the caller, which catches it.
	 */
	static int getVersionCode(SettingsActivity activity) throws PackageManager.NameNotFoundException {
		return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
	}

	/**
	 * Same package lookup as getVersionCode, but returns the display name.
	 */
	static String getVersionName(SettingsActivity activity) throws PackageManager.NameNotFoundException {
		return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
	}

	/**
	 * The device is gone: forget it and the login, as MyApp does for a deregistered device, then
	 * return to the login page.
	 */
	static void logout(SettingsActivity activity) {
		AppDatabaseHelper session = ((MyApp) activity.getApplication()).getSession();
		session.putDeviceInfo("DeviceID", null);
		session.putDeviceInfo("isLogin", null);
		session.putDeviceInfo("UserType", "-1");
		// LoginActivity is started before finishAll closes the activities held in ActivityStack,
		// this one included.
		activity.startActivity(new Intent(activity, LoginActivity.class));
		ActivityStack.getInstance().finishAll();
	}
}
