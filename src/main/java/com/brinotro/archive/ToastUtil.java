/*
 * Shows short toasts on the given context, from either literal text or a string resource ID.
 */
package com.brinotro.archive;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息工具类
 */
public final class ToastUtil {

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
