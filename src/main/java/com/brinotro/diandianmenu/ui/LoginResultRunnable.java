package com.brinotro.diandianmenu.ui;

import com.brinotro.diandian.api.ErrorType;
import com.brinotro.diandianmenu.R;
import com.brinotro.diandianmenu.task.TaskType;

/**
 * Shows the outcome of a login task: it first clears the progress UI, then marks the failing field
 * or passes the error to the shared handler.
 */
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
		LoginActivity.showProgress(task.activity, false);
		if (null != this.task.activity.progressDialog)
			this.task.activity.progressDialog.dismiss();
		// Only a missing user or a wrong password is shown on a field; every other error type goes
		// to handleLoginError.
		switch (ErrorType.fromException(this.error)) {
		case UserNotFoundException:
			this.activity.usernameView.setError(task.activity
					.getString(R.string.error_invalid_username));
			this.activity.usernameView.requestFocus();
			break;
		case WrongPasswordException:
			this.activity.passwordView.setError(task.activity
					.getString(R.string.error_incorrect_password));
			this.activity.passwordView.requestFocus();
			break;
		default:
			LoginCallback.handleLoginError(task, operation, error);
			break;
		}
	}
}
