/*
 * Finishes AppUpdateActivity when the dialog this listener is attached to is dismissed, by any
 * means, so the activity does not outlive that dialog.
 */
package com.brinotro.diandianmenu.ui;

import android.content.DialogInterface;

final class AppUpdateDismissListener
        implements DialogInterface.OnDismissListener
{
    final AppUpdateActivity activity;

    AppUpdateDismissListener(AppUpdateActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog)
    {
        this.activity.finish();
    }
}
