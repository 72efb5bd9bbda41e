package com.brinotro.diandianmenu.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.brinotro.diandianmenu.AppUpdateService;

/**
 * Starts the app download service when the user confirms.
 */
final class UpdateDownloadConfirmListener
        implements DialogInterface.OnClickListener
{
    final LoginActivity activity;

    UpdateDownloadConfirmListener(LoginActivity paramLoginActivity)
    {
        this.activity = paramLoginActivity;
    }

    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        // -1 is DialogInterface.BUTTON_POSITIVE. Any other button does nothing.
        if (paramInt == -1)
        {
            Intent localIntent = new Intent(this.activity, AppUpdateService.class);
            localIntent.setAction("action_download_app");
            localIntent.putExtra("app_type", 0);
            this.activity.startService(localIntent);
        }
    }
}
