/*
 * Login screen that either forwards a device already marked logged in to FoodMenuActivity or shows
 * a username and password form. attemptLogin checks the fields and starts one LoginTask with a
 * LoginCallback, and this activity is the task's progress listener. The helpers for the download
 * dialog, the admin-password and device-name prompts, clearing state and startFoodMenu are not
 * called within this class and are left for the callback and listener classes that receive this
 * activity. An update check runs on its own thread from onCreate.
 */
package com.brinotro.diandianmenu.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.brinotro.archive.DialogUtil;
import com.brinotro.archive.TimeUtil;
import com.brinotro.archive.ToastUtil;
import com.brinotro.diandian.api.ProgressListener;
import com.brinotro.diandian.dao.AppDatabaseHelper;
import com.brinotro.diandian.model.Device;
import com.brinotro.diandianmenu.ActivityStack;
import com.brinotro.diandianmenu.MyApp;
import com.brinotro.diandianmenu.R;
import com.brinotro.diandianmenu.task.LoginTask;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户登陆页面
 * 
 * 
 */
public class LoginActivity extends Activity implements View.OnClickListener, ProgressListener {
	/**
	 * Filled from the stored username on start and overwritten with the field text on each
	 * attempt.
	 */
	String username;
	private String password;
	AppDatabaseHelper dataStore;

	// UI references.
	EditText usernameField;
	EditText passwordField;
	View loginForm;
	AlertDialog dialog;

	/**
	 * Non-null while a login is running; attemptLogin ignores calls until clearLoginTask resets
	 * it, and onProgress stops reporting once it is null.
	 */
	LoginTask loginTask = null;
	/**
	 * Built on the first attempt and reused; clearLoginProgressDialog drops it so the next attempt
	 * builds a new one.
	 */
	ProgressDialog loginProgressDialog = null;
	/**
	 * Created only on the login-form path of onCreate, so it stays null when the screen forwards
	 * straight to the menu.
	 */
	ProgressDialog downloadProgressDialog = null;
	long lastProgressTime = 0;

	// 返回按钮被点时间
	private long lastBackPressTime = 0;

	private Runnable updateCheckRunnable = new AppUpdateCheckTask(this);

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().pushActivity(this);

		MobclickAgent.updateOnlineConfig(this);
		// The update check starts before the login state is read, so it runs even when the screen
		// forwards to the menu at once.
		Thread thread = new Thread(updateCheckRunnable);
		thread.start();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		getActionBar().hide();

		setContentView(R.layout.activity_login);

		dataStore = ((MyApp) getApplication()).getSession();
		String isLogin = dataStore.getDeviceInfo("isLogin");
		// Only the exact string "true" counts as logged in; null or any other value shows the
		// form.
		if (isLogin != null && "true".equals(isLogin)) {
			Intent foodMenuIntent = new Intent(this, FoodMenuActivity.class);
			startActivity(foodMenuIntent);
			finish();
		} else {
			this.username = dataStore.getDeviceInfo("username");
			// A missing stored username becomes empty text in the field.
			this.username = (this.username != null) ? this.username : "";

			// Set up the login form.
			usernameField = (EditText) findViewById(R.id.edt_username);
			usernameField.setText(username);

			passwordField = (EditText) findViewById(R.id.edt_password);
			passwordField.setOnEditorActionListener(new LoginEditorActionListener(this));

			loginForm = findViewById(R.id.login_form);
			findViewById(R.id.btn_sign_in).setOnClickListener(this);
			findViewById(R.id.btn_register).setOnClickListener(this);

			downloadProgressDialog = new ProgressDialog(this);
			downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			downloadProgressDialog.setCancelable(false);
			downloadProgressDialog.setCanceledOnTouchOutside(false);
			downloadProgressDialog.setProgressNumberFormat("%1d KB/%2d KB");
			downloadProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
					new UpdateCancelListener(this));
		}
	}

	/**
	 * 取应用版本号
	 */
	int getVersionCode() throws PackageManager.NameNotFoundException {
		// NameNotFoundException is passed on to the caller.
		return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
	}

	/**
	 * 登录
	 */
	final void attemptLogin() {

		if (loginTask != null) {
			return;
		}

		// Reset errors.
		usernameField.setError(null);
		passwordField.setError(null);

		// Store values at the time of the login attempt.
		username = usernameField.getText().toString();
		password = passwordField.getText().toString();

		// The password is checked before the username, so when both are empty both fields show an
		// error and the username field gets focus.
		boolean cancel = false;
		View focusView = null;

		// Check for a valid password.
		if (TextUtils.isEmpty(password)) {
			passwordField.setError(getString(R.string.error_field_required));
			focusView = passwordField;
			cancel = true;
		}

		// Check for a valid username.
		if (TextUtils.isEmpty(username)) {
			usernameField.setError(getString(R.string.error_field_required));
			focusView = usernameField;
			cancel = true;
		}

		if (cancel) {
			focusView.requestFocus();
		} else {
			if (loginProgressDialog == null) {
				loginProgressDialog = new ProgressDialog(this);
				loginProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				loginProgressDialog.setCancelable(false);
				loginProgressDialog.setCanceledOnTouchOutside(false);
				loginProgressDialog.setMessage("登录中,请稍候...");
			}
			loginProgressDialog.show();
			loginTask = new LoginTask(this, new LoginCallback(this, this));
			loginTask.setListener(this);
			loginTask.login(username, password);
		}
	}

	/**
	 * 显示或隐藏餐厅数据下载进度
	 */
	void setDownloadProgressShown(boolean show) {
		// Hiding always runs. Showing runs only when the dialog is not already up, so a repeated
		// show call leaves the message and the cancel button alone. The login form is hidden while
		// the dialog shows.
		if (!show || !downloadProgressDialog.isShowing()) {
			loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
			if (show) {
				downloadProgressDialog.setMessage("正在下载餐厅数据...");
				Button cancelButton = downloadProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
				// getButton can return null before the dialog has been shown once, hence the
				// check.
				if (cancelButton != null) {
					cancelButton.setEnabled(true);
				}
				downloadProgressDialog.show();
			} else {
				downloadProgressDialog.dismiss();
			}
		}
	}

	void clearLoginTask() {
		loginTask = null;
	}

	/**
	 * 输入管理员密码
	 */
	void promptAdminPassword() {
		// No dialog is built for an activity that is already finishing.
		if (!isFinishing()) {
			EditText passwordInput = new EditText(this);
			passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			AlertDialog adminDialog = new AlertDialog.Builder(this).setTitle(R.string.title_input_admin_passwd)
					.setView(passwordInput).setPositiveButton("确定", new PasswordConfirmListener(this, passwordInput))
					.create();
			// Not cancelable, so the prompt closes only through its OK button.
			adminDialog.setCancelable(false);
			adminDialog.show();
		}
	}

	/**
	 * 输入设备名称
	 */
	void promptDeviceName() {
		String title = getResources().getString(R.string.title_input_device_name);
		EditText deviceNameField = new EditText(this);
		// A stored device is reused with its name prefilled. Without a stored id a new one comes
		// from TimeUtil.generateId. A stored id with no matching record gets a fresh Device under
		// that id.
		String deviceId = dataStore.getDeviceId();
		Device deviceInfo = null;
		if (deviceId != null) {
			deviceInfo = dataStore.getDevice(deviceId);
		} else {
			deviceId = TimeUtil.generateId();
		}
		if (deviceInfo == null) {
			deviceInfo = new Device(deviceId);
		} else {
			deviceInfo.setId(deviceId);
		}
		deviceInfo.setType(Integer.valueOf(2));
		// Needs getRestaurant() to be non-null, so call this only after login has set the restaurant.
		deviceInfo.setRestaurantId(dataStore.getRestaurant().getId());
		deviceNameField.setText(deviceInfo.getName());
		dialog = new AlertDialog.Builder(this).setTitle(title).setView(deviceNameField)
				.setPositiveButton("确定", new RegisterClickListener(this, deviceNameField, this, deviceInfo)).create();
		dialog.show();
	}

	void clearLoginProgressDialog() {
		loginProgressDialog = null;
	}

	/**
	 * 进入点餐页面
	 */
	void startFoodMenu() {
		startActivity(new Intent(this, FoodMenuActivity.class));
		finish();
	}

	/**
	 * 下载进度回调
	 */
	@Override
	public final boolean onProgress(long downloaded, long total) {
		// Returns false once no login is active; otherwise the dialog update is posted with
		// runOnUiThread, so the caller may report from any thread.
		if (loginTask == null) {
			return false;
		}

		runOnUiThread(new DownloadProgressRunnable(this, downloaded, total));
		return true;
	}

	/**
	 * 点击处理
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_sign_in:
			attemptLogin();
			break;

		case R.id.btn_register:
			AlertDialog registerDialog = DialogUtil.createDialog("注册餐厅", "注册餐厅和管理菜单需要使用 “云桌管家” 客户端，确定下载安装吗？", this,
					new UpdateDownloadConfirmListener(this));
			registerDialog.show();
			break;
		}
	}

	/**
	 * 关闭页面
	 */
	@Override
	protected void onDestroy() {
		ActivityStack.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 退出按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			// 2秒内退出程序,再点退出程序
			if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
				ToastUtil.showToast(this, "再按一次退出程序");
				lastBackPressTime = System.currentTimeMillis();
			} else {
				finish();
				MyApp.closeAllActivities();
			}
			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * 暂停 处理
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoginActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * 恢复 处理
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LoginActivity");
		MobclickAgent.onResume(this);

	}

	/**
	 * 菜单创建
	 */
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {

		super.onCreateOptionsMenu(menu);
		return true;
	}
}
