/*
 * Shows an update prompt chosen by the launching intent's action. "recommend_update" gives an
 * optional confirm dialog and "must_update" gives a single-button dialog that also closes every
 * activity held by ActivityStack. Any other action finishes at once. Both dialogs share one click
 * listener and get the same dismiss listener, and downloadApp starts AppUpdateService with the
 * download action and app type 1.
 */
package com.brinotro.diandianmenu.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.brinotro.archive.DialogUtil;
import com.brinotro.diandianmenu.ActivityStack;
import com.brinotro.diandianmenu.AppUpdateService;

/**
 * 发现应用升级，是否马上升级提示界面
 * 
 */
public class AppUpdateActivity extends Activity {
	String newVersion;
	String action;

	private DialogInterface.OnClickListener updateDialogListener = new AppUpdateClickListener(this);

	/**
	 * 启动服务下载新版应用
	 */
	void downloadApp() {
		Intent intent = new Intent(this, AppUpdateService.class);
		intent.setAction("action_download_app");
		intent.putExtra("app_type", 1);
		startService(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		this.action = intent.getAction();
		AlertDialog dialog = null;

		if (action.equals("recommend_update")) {
			newVersion = intent.getStringExtra("param_new_version");
			dialog = DialogUtil.createDialog("更新提醒", "发现新版本，是否升级为新版本？", this, updateDialogListener);
		} else if (action.equals("must_update")) {
			dialog = new AlertDialog.Builder(this).setTitle("更新提醒").setMessage("新版有重大更新，请升级为新版本！")
					.setPositiveButton("确定", updateDialogListener).create();

			ActivityStack.getInstance().finishAll();
		} else {
			// Any other action leaves no dialog to build, so the return keeps the code below from
			// using a null dialog.
			finish();
			return;
		}

		dialog.setOnDismissListener(new AppUpdateDismissListener(this));
		dialog.show();
	}
}
