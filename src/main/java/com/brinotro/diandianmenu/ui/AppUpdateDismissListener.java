package com.brinotro.diandianmenu.ui;

import android.content.DialogInterface;

/**
 * Finishes AppUpdateActivity whenever its dialog is dismissed, by any button or by back.
 */
final class AppUpdateDismissListener
        implements DialogInterface.OnDismissListener
{
    final AppUpdateActivity activity;

    AppUpdateDismissListener(AppUpdateActivity paramAppUpdateActivity)
    {
        this.activity = paramAppUpdateActivity;
    }

    @Override
    public final void onDismiss(DialogInterface paramDialogInterface)
    {
        this.activity.finish();
    }
}
