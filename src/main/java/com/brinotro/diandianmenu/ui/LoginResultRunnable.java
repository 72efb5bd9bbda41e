/*
 * Reports a failed login on the UI thread. It hides the download progress and the login progress
 * dialog, then turns the exception into an ErrorType to decide where the message goes.
 */
package com.brinotro.diandianmenu.ui;

import com.brinotro.diandian.api.ErrorType;
import com.brinotro.diandianmenu.R;
import com.brinotro.diandianmenu.task.TaskType;

final class LoginResultRunnable implements Runnable {
	final LoginCallback task;
	private final Exception error;
	private final LoginActivity activity;
	private final TaskType operation;

	LoginResultRunnable(LoginCallback task, Exception error,
			LoginActivity activity, TaskType operation) {
		this.task = task;
		this.error = error;
		this.activity = activity;
		this.operation = operation;
	}

	@Override
	public final void run() {
		task.activity.setDownloadProgressShown(false);
		// The progress dialog may never have been created, so it is checked for null before it is
		// dismissed.
		if (null != this.task.activity.loginProgressDialog)
			this.task.activity.loginProgressDialog.dismiss();
		// Only a missing user or a wrong password is shown on a field; every other error type goes
		// to the inherited handleError.
		switch (ErrorType.fromException(this.error)) {
		case UserNotFoundException:
			// The error text goes on the field and focus moves there, so the message sits next to
			// the input the user has to correct.
			this.activity.usernameField.setError(task.activity
					.getString(R.string.error_invalid_username));
			this.activity.usernameField.requestFocus();
			break;
		case WrongPasswordException:
			this.activity.passwordField.setError(task.activity
					.getString(R.string.error_incorrect_password));
			this.activity.passwordField.requestFocus();
			break;
		default:
			// Falls back to the callback's inherited error handling and passes the original
			// operation and exception unchanged.
			LoginCallback.callSuperHandleError(task, operation, error);
			break;
		}
	}
}
