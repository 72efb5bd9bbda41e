package com.brinotro.diandianmenu.ui;

import android.content.Context;

import com.brinotro.archive.DialogUtil;
import com.brinotro.diandianmenu.task.ErrorHandler;
import com.brinotro.diandianmenu.task.TaskType;

/**
 * Finishes device registration by letting the device dialog close and continuing login.
 */
final class RegisterCallback
        extends ErrorHandler
{
    final LoginActivity activity;

    public RegisterCallback(LoginActivity paramLoginActivity, Context paramContext)
    {
        super(paramContext);
        this.activity = paramLoginActivity;
    }

    @Override
    protected final void onResult(TaskType paramTaskType, Object paramObject)
    {
        DialogUtil.setAutoDismiss(this.activity.dialog, true);
        this.activity.promptAdminPassword();
    }
}
