/*
 * Body of the update download thread. It creates the update file in the private files directory
 * and has ApiClient download into it, reporting progress to the service's listener. On HTTP 200 it
 * opens the system installer view for the file. Whatever happens, the service is stopped and its
 * downloading flag cleared.
 */
package com.brinotro.diandianmenu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brinotro.archive.FileLogger;
import com.brinotro.diandian.api.ApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class DownloadTask implements Runnable {

    final AppUpdateService service;

    DownloadTask(AppUpdateService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        ApiClient client = new ApiClient();
        try {
            // Opening and closing the stream creates or truncates the file with this mode before
            // the download writes into it.
            FileOutputStream fos = service.openFileOutput(AppConstants.NewApkFileName,
                            Context.MODE_WORLD_READABLE);
            fos.close();
            File apkFile = new File(service.getFilesDir(),
                    AppConstants.NewApkFileName);
            apkFile.deleteOnExit();
            // Type 1 sends the installed versionCode; any other type sends 0.
            int localVersion = service.downloadType == 1 ? service.getPackageManager().getPackageInfo(service.getPackageName(), 0).versionCode: 0;
            int httpCode = client.downloadAppUpdate(localVersion, service.downloadType, apkFile, service.progressListener);

            if(200 == httpCode) {
                Uri packageUri = Uri.fromFile(apkFile);
                Intent appIntent = new Intent(
                        Intent.ACTION_VIEW, packageUri);
                // The platform picks its own installer for the package type.
                appIntent.setDataAndType(packageUri, "application/vnd.android.package-archive");
                appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                service.startActivity(appIntent);
            }
        } catch (IOException e) {
            FileLogger.getInstance().warn("AppUndateService.Runnable", e.getMessage());
        } catch (Exception e) {
            FileLogger.getInstance().warn("AppUndateService.Runnable", e.getMessage());
        } finally {
            // Runs on success, on failure and on a non-200 status alike, so a later download
            // action can start a fresh thread.
            service.stopSelf();
            service.downloading = false;
        }
    }
}
