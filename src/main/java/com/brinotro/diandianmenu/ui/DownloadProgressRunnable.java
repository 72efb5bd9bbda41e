/*
 * Applies one download progress report to LoginActivity's dialogs; each report is a new instance
 * carrying two byte counts. It first closes the login progress dialog if that is showing. It then
 * either updates the download dialog in kilobytes, throttled through the activity's
 * lastProgressTime, or, once downloaded equals total, marks the download finished.
 */
package com.brinotro.diandianmenu.ui;

import android.content.DialogInterface;
import android.widget.Button;

final class DownloadProgressRunnable
        implements Runnable
{
    final LoginActivity owner;
    private final long downloaded;
    private final long total;

    DownloadProgressRunnable(LoginActivity owner, long downloaded, long total)
    {
        this.owner = owner;
        this.downloaded = downloaded;
        this.total = total;
    }

    @Override
    public final void run()
    {
        if ((this.owner.loginProgressDialog != null) && (this.owner.loginProgressDialog.isShowing()))
        {
            this.owner.loginProgressDialog.dismiss();
            this.owner.clearLoginProgressDialog();
        }
        // Equality alone means finished; any other pair of counts is treated as still in progress.
        if (this.downloaded != this.total)
        {
            // Refresh the progress at most every 500 ms
            if (this.owner.lastProgressTime + 500L >= System.currentTimeMillis()) {
                return;
            }
            // Values are shown in kilobytes: for example, 3,500,000 of 10,000,000 bytes shows as
            // 3417 of 9765.
            this.owner.downloadProgressDialog.setProgress((int)this.downloaded / 1024);
            this.owner.downloadProgressDialog.setMax((int)this.total / 1024);
            this.owner.setDownloadProgressShown(true);
            // Stamped after the update, so the next report within 500 ms is dropped.
            this.owner.lastProgressTime = System.currentTimeMillis();
            return;
        }
        this.owner.downloadProgressDialog.setProgress((int)this.downloaded / 1024);
        this.owner.downloadProgressDialog.setMessage("下载数据完毕，正在处理...");
        // The negative button is enabled only once the download has finished, and skipped if
        // the dialog has no such button.
        Button cancelButton = this.owner.downloadProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (cancelButton != null) {
            cancelButton.setEnabled(true);
        }
    }
}
