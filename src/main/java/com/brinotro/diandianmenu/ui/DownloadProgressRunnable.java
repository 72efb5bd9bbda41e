package com.brinotro.diandianmenu.ui;

import android.app.ProgressDialog;
import android.widget.Button;

/**
 * Applies one download progress report to the dialogs on the UI thread, with sizes shown in KB.
 */
final class DownloadProgressRunnable
        implements Runnable
{
    final LoginActivity owner;
    private final long downloaded;
    private final long total;

    DownloadProgressRunnable(LoginActivity paramLoginActivity, long paramLong1, long paramLong2)
    {
        this.owner = paramLoginActivity;
        this.downloaded = paramLong1;
        this.total = paramLong2;
    }

    @Override
    public final void run()
    {
        // The first report closes the wait dialog, since progress is shown from then on.
        if ((this.owner.loginProgressDialog != null) && (this.owner.loginProgressDialog.isShowing()))
        {
            this.owner.loginProgressDialog.dismiss();
            this.owner.clearLoginProgressDialog();
        }
        // downloaded equal to total marks completion. That final update bypasses the 500 ms
        // throttle.
        if (this.downloaded != this.total)
        {
            // Refresh the progress at most every 500 ms
            if (this.owner.lastProgressTime + 500L >= System.currentTimeMillis()) {
                return;
            }
            ProgressDialog localProgressDialog2 = this.owner.downloadProgressDialog;
            int i = (int)this.downloaded;
            // Bytes are cast to int and then divided by 1024. For example, 1,536,000 bytes shows
            // as 1500.
            localProgressDialog2.setProgress(i / 1024);
            ProgressDialog localProgressDialog3 = this.owner.downloadProgressDialog;
            int j = (int)this.total;
            localProgressDialog3.setMax(j / 1024);
            this.owner.setDownloadProgressShown(true);
            this.owner.lastProgressTime = System.currentTimeMillis();
            return;
        }
        ProgressDialog localProgressDialog1 = this.owner.downloadProgressDialog;
        int k = (int)this.downloaded;
        localProgressDialog1.setProgress(k / 1024);
        this.owner.downloadProgressDialog.setMessage("下载数据完毕，正在处理...");
        // -2 is BUTTON_NEGATIVE. It is enabled only once the download has finished, and skipped if
        // the dialog has no such button.
        Button localButton = this.owner.downloadProgressDialog.getButton(-2);
        if (localButton != null) {
            localButton.setEnabled(true);
        }
    }
}
