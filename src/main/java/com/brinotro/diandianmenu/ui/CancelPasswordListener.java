/*
 * Re-enables auto-dismiss on the dialog for any button pressed, undoing the hold that
 * ChangePasswordListener places on it while it checks the input.
 */
package com.brinotro.diandianmenu.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.brinotro.archive.DialogUtil;

final class CancelPasswordListener implements DialogInterface.OnClickListener {
	final Activity activity;

	CancelPasswordListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		DialogUtil.setAutoDismiss(dialog, true);
	}
}
