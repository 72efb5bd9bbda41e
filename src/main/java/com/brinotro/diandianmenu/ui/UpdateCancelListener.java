/*
 * Cancels the update download from its progress dialog. Any running login task is cancelled and
 * released, the cached update file is deleted and the download dialog flag is cleared.
 */
package com.brinotro.diandianmenu.ui;

import android.content.DialogInterface;

import java.io.File;

final class UpdateCancelListener
        implements DialogInterface.OnClickListener
{
    final LoginActivity activity;

    UpdateCancelListener(LoginActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        if (this.activity.loginTask != null)
        {
            this.activity.loginTask.cancel(true);
            this.activity.clearLoginTask();
        }
        // The partial download is removed now; an app process is killed, never exits.
        new File(this.activity.getCacheDir(), "update.dat").delete();
        // Cleared whether or not a task was running.
        this.activity.setDownloadProgressShown(false);
    }
}
