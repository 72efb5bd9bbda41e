package com.brinotro.diandianmenu.ui;

import android.content.DialogInterface;

import java.io.File;

/**
 * Cancel handler for the update progress dialog. It stops loading and hides progress.
 */
final class UpdateCancelListener
        implements DialogInterface.OnClickListener
{
    final LoginActivity activity;

    UpdateCancelListener(LoginActivity paramLoginActivity)
    {
        this.activity = paramLoginActivity;
    }

    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        if (this.activity.loginTask != null)
        {
            this.activity.loginTask.cancel(true);
            this.activity.clearLoginTask();
        }
        // deleteOnExit defers removal of the file until the VM exits. The file is not deleted now.
        new File(this.activity.getCacheDir(), "update.dat").deleteOnExit();
        this.activity.setDownloadProgressShown(false);
    }
}
