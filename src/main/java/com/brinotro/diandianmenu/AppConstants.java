/*
 * Shared names: the two intent actions AppUpdateService handles and the update file's name.
 */
package com.brinotro.diandianmenu;

public final class AppConstants {
    static final String ACTION_DOWNLOAD_APP = "action_download_app";
    static final String ACTION_STOP_DOWNLOAD = "action_stop_download";
    static final String NewApkFileName = "app.apk";

}
