package com.brinotro.archive;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.brinotro.diandianmenu.ActivityStack;
import com.brinotro.diandianmenu.MyApp;
import com.brinotro.diandianmenu.ui.LoginActivity;

/**
 * 根据点击类型跳转到登录页面
 * 
 */
public final class LoginRedirectListener implements DialogInterface.OnClickListener {

	private final Context context;

	public LoginRedirectListener(Context context) {
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		// Other buttons do nothing. Login starts before
		// finishAll clears the stacked activities.
		case DialogInterface.BUTTON_POSITIVE:
			// signed out, so the login screen shows its form instead of returning to the menu
			((MyApp) context.getApplicationContext()).getSession().putDeviceInfo("isLogin", null);
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
			ActivityStack.getInstance().finishAll();
			break;
		}
	}

}
