/*
 * Base for task callbacks. Subclasses receive successful results through onResult, while
 * handleError maps an exception through ErrorType.fromException to feedback shown on the stored
 * context. A session timeout opens a dialog whose OK button is handled by LoginRedirectListener.
 * Network errors and bad parameters show fixed dialogs, version mismatches show toasts, and other
 * failures show the exception message. Parameter, JSON and unmatched errors are also written to
 * the file log.
 */
package com.brinotro.diandianmenu.task;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import com.brinotro.archive.DialogUtil;
import com.brinotro.archive.FileLogger;
import com.brinotro.archive.LoginRedirectListener;
import com.brinotro.archive.ToastUtil;
import com.brinotro.diandian.api.ErrorType;
import com.brinotro.diandianmenu.R;

public abstract class ErrorHandler {
	protected Context context;
	
	public ErrorHandler(Context context) {
		this.context = context;
	}
	
	protected abstract void onResult(TaskType mode, Object result);
	
	/**
	 * Writes at FileLogger's error level and does nothing when getInstance returns null.
	 */
	private static void logDebug(String tag, String message) {
		FileLogger logger = FileLogger.getInstance();
		
		if (logger != null) {
			logger.error(tag, message);
		}
	}
	
	/**
	 * Builds dialogs and toasts, so it must run on the UI thread; the tasks call it from
	 * onPostExecute.
	 */
	public void handleError(TaskType mode, Exception e) {
		switch (ErrorType.fromException(e)) {
		case NotSignInException:
			AlertDialog.Builder dialog = new AlertDialog.Builder(this.context);
			dialog.setTitle("提示");
			dialog.setMessage("会话超时，请重新登录");
			dialog.setPositiveButton(android.R.string.ok, new LoginRedirectListener(this.context));
			dialog.show();
			break;
		case IOException:
			DialogUtil.createDialog("系统信息", "网络异常，请检查网络连接", this.context)
					.show();
			break;
		case ParamsInvalidException:
			logDebug("DianDian", "Exception: "
					+ Log.getStackTraceString(e));
			DialogUtil.createDialog("提示", "请求参数有误", this.context).show();
			break;
		case JSONException:
			logDebug("DianDian", "Exception: "
					+ Log.getStackTraceString(e));
			DialogUtil.createDialog("错误", e.getMessage(), this.context).show();
			break;
		case LowVersionException:
			ToastUtil.showToast(this.context, R.string.error_version_low);
			break;
		case HighVersionException:
			ToastUtil.showToast(this.context, R.string.error_version_high);
			break;
		default:
			logDebug("DianDian", "Exception: "
					+  Log.getStackTraceString(e));
			DialogUtil.createDialog("错误", e.getMessage(), this.context).show();
			break;
		}
	}
}
