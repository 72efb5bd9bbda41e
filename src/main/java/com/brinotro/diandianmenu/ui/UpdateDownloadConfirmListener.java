/*
 * Starts AppUpdateService with the download action and an app type extra of 0 when the update
 * prompt's positive button is tapped; the rest of the work is left to the service.
 */
package com.brinotro.diandianmenu.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.brinotro.diandianmenu.AppUpdateService;

final class UpdateDownloadConfirmListener
        implements DialogInterface.OnClickListener
{
    final LoginActivity activity;

    UpdateDownloadConfirmListener(LoginActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Any other button does nothing.
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            Intent intent = new Intent(this.activity, AppUpdateService.class);
            intent.setAction("action_download_app");
            intent.putExtra("app_type", 0);
            this.activity.startService(intent);
        }
    }
}
