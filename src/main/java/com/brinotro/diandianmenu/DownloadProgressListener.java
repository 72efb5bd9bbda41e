/*
 * Progress callback for the update download. While the service's downloading flag is set, it
 * redraws the notification's progress bar at most about once a second and returns true; once the
 * flag is cleared, it returns false.
 */
package com.brinotro.diandianmenu;

import com.brinotro.diandian.api.ProgressListener;

final class DownloadProgressListener implements ProgressListener {

    final AppUpdateService service;
    private long lastUpdateTime;

    DownloadProgressListener(AppUpdateService service) {
        this.service = service;
        this.lastUpdateTime = 0;
    }


    @Override
    public final boolean onProgress(long downloaded, long contentLength) {
        if(service.downloading) {
            // With lastUpdateTime starting at 0, the first call always redraws; calls within the
            // next 1000 ms skip the redraw.
            if(System.currentTimeMillis() - lastUpdateTime > 1000) {
                service.notification.contentView.setProgressBar(R.id.progressbar, (int) contentLength, (int) downloaded, false);
                service.startForeground(1, service.notification);
                lastUpdateTime = System.currentTimeMillis();
            }

            return true;
        }

        return false;
    }
}
