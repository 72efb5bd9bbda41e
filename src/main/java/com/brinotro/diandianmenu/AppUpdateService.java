/*
 * Foreground service that downloads an app update. A download action starts DownloadTask on a new
 * thread and shows an ongoing notification, whose progress bar DownloadProgressListener redraws. A
 * stop action clears the shared downloading flag, which the listener passes back to the download
 * by returning false; the task clears the flag when it ends.
 */
package com.brinotro.diandianmenu;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.brinotro.diandian.api.ProgressListener;

public class AppUpdateService extends Service {

    int downloadType = 1;
    boolean downloading = false;
    Notification notification ;

    private Runnable downloadTask = new DownloadTask(this);
    ProgressListener progressListener = new DownloadProgressListener(this);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        notification =  new Notification();
        notification.icon = R.drawable.ic_launcher;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.contentView =  new RemoteViews(getPackageName(), R.layout.download_remote_view_layout);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process was killed passes no intent.
        String action = intent != null ? intent.getAction() : null;
        if(AppConstants.ACTION_DOWNLOAD_APP.equals(action)) {
            downloadType = intent.getIntExtra("app_type", 1);
            // A repeated download action while one is running only overwrites downloadType; no
            // second thread is started.
            if(!downloading) {
                downloading = true;
                startForeground(1, notification);
                new Thread(downloadTask).start();
            }
        } else if(AppConstants.ACTION_STOP_DOWNLOAD.equals(action) && downloading) {
            // Once the flag is false, the progress listener returns false on its next call; the
            // notification is removed here.
            downloading = false;
            stopForeground(true);
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
