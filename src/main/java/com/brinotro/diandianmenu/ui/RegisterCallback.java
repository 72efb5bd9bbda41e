/*
 * Continues device registration once DeviceTask reports success: the activity's dialog may close
 * again, and the admin password prompt follows. Errors get ErrorHandler's default handling.
 */
package com.brinotro.diandianmenu.ui;

import android.content.Context;

import com.brinotro.archive.DialogUtil;
import com.brinotro.diandianmenu.task.ErrorHandler;
import com.brinotro.diandianmenu.task.TaskType;

final class RegisterCallback
        extends ErrorHandler
{
    final LoginActivity activity;

    public RegisterCallback(LoginActivity activity, Context context)
    {
        super(context);
        this.activity = activity;
    }

    @Override
    protected final void onResult(TaskType taskType, Object result)
    {
        DialogUtil.setAutoDismiss(this.activity.dialog, true);
        this.activity.promptAdminPassword();
    }
}
