/*
 * Receives the outcome of the login task for LoginActivity. On success it closes both progress
 * dialogs, stores the username and moves on. With no restaurant it shows a notice offering a
 * website link; otherwise the current device's state and type decide between asking for the admin
 * password and asking for a device name. On error it clears the task and switches to the UI
 * thread, where LoginResultRunnable can use ErrorHandler's own handling through
 * callSuperHandleError.
 */
package com.brinotro.diandianmenu.ui;

import android.app.AlertDialog;
import android.content.Context;

import com.brinotro.diandianmenu.R;
import com.brinotro.diandianmenu.task.ErrorHandler;
import com.brinotro.diandianmenu.task.TaskType;
import com.brinotro.diandian.model.Device;
import com.brinotro.diandian.model.Restaurant;

final class LoginCallback
        extends ErrorHandler
{
    final LoginActivity activity;

    public LoginCallback(LoginActivity activity, Context context)
    {
        super(context);
        this.activity = activity;
    }

    // Lets LoginResultRunnable reach the inherited error handling
    static void callSuperHandleError(LoginCallback callback, TaskType taskType, Exception error)
    {
        callback.superHandleError(taskType, error);
    }

    @Override
    public final void handleError(TaskType taskType, Exception error)
    {
        // Cleared first in both paths, so the activity no longer holds the finished task.
        this.activity.clearLoginTask();
        this.activity.runOnUiThread(new LoginResultRunnable(this, error, this.activity, taskType));
    }

    @Override
    protected final void onResult(TaskType taskType, Object result)
    {
        this.activity.clearLoginTask();
        if (this.activity.loginProgressDialog != null) {
            this.activity.loginProgressDialog.dismiss();
        }
        if (this.activity.downloadProgressDialog != null) {
            this.activity.downloadProgressDialog.dismiss();
        }
        this.activity.dataStore.putDeviceInfo("username", this.activity.username);
        // A null result means the account has no registered restaurant, which the notice reports.
        if ((Restaurant)result == null) {
            String message = this.activity.getString(R.string.unregister_restaurant_alert);
            // Skipped while the activity is finishing, since a dialog shown on a finishing
            // activity has no window to live in.
            if (!this.activity.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setTitle("提示").setMessage(message).setPositiveButton("了解更多", new OpenWebsiteListener(this)).setNegativeButton("关闭", new NoOpClickListener(this));
                builder.create().show();
            }
        }
        else
        {
            Device device = this.activity.dataStore.getCurrentDevice();
            // A device of type 2 whose state is not 1 needs the admin password; a missing device,
            // or any other type or state, goes on to naming the device. getState and getType are
            // unboxed, so a null value from either throws here.
            if ((device != null) && (device.getState().intValue() != 1) && (device.getType().intValue() == 2)) {
                this.activity.promptAdminPassword();
            } else {
                this.activity.promptDeviceName();
            }
        }
    }

    /**
     * Private, so only callSuperHandleError reaches it from outside; it calls the parent's
     * handling and skips this class's override.
     */
    private void superHandleError(TaskType taskType, Exception error)
    {
        super.handleError(taskType, error);
    }
}
