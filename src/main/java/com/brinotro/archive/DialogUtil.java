/*
 * Builds AlertDialogs with fixed button labels, leaving the show call to the caller, and sets
 * Dialog's private mShowing flag by reflection so that a button press can keep a dialog open.
 */
package com.brinotro.archive;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import java.lang.reflect.Field;

/**
 * 对话框工具类
 */
public final class DialogUtil {

	/**
	 * An information dialog with one OK button. The caller shows it.
	 */
	public static AlertDialog createDialog(String title, String message, Context context) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", new EmptyClickListener()).create();
	}

	/**
	 * A confirm dialog: listener handles both buttons (which one is the second argument). The caller shows it.
	 */
	public static AlertDialog createDialog(String title, String message, Context context,
			DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", listener)
				.setNegativeButton("取消", listener).create();
	}

	/**
	 * With false, a button press leaves the dialog open; true lets it close again. The dialog's
	 * own dismiss does nothing while it counts itself as not showing.
	 */
	public static void setAutoDismiss(DialogInterface dialog, boolean autoDismiss) {
		try {
			// getDeclaredField only finds fields declared on that exact class, so the lookup uses
			// Dialog and not the runtime subclass.
			Field field = Dialog.class.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, autoDismiss);
		} catch (Exception e) {
			// A failed lookup or write is only printed, and the dialog keeps its normal closing
			// behaviour.
			e.printStackTrace();
		}
	}
}
