package com.brinotro.diandianmenu.ui;

import android.content.Intent;

import com.brinotro.archive.FileLogger;
import com.brinotro.archive.ValueHolder;
import com.brinotro.diandian.api.ApiClient;
import com.brinotro.diandianmenu.MyApp;

import java.io.IOException;

/**
 * Asks the server for a newer app version and opens AppUpdateActivity when an update is offered.
 */
final class AppUpdateCheckTask
        implements Runnable
{
    final LoginActivity activity;

    AppUpdateCheckTask(LoginActivity paramLoginActivity)
    {
        this.activity = paramLoginActivity;
    }

    @Override
    public final void run()
    {
        ApiClient localApiClient = new ApiClient();
        try
        {
            try
            {
                ValueHolder localValueHolder = new ValueHolder();
                // The offered version comes back through localValueHolder as an Integer.
                int i = localApiClient.fetchAppVersion(this.activity.getVersionCode(), localValueHolder);
                // 200: an update is recommended, 201: an update is required
                if ((i == 200) || (i == 201))
                {
                    // A recommended update is skipped when the stored ignore_appversion equals the
                    // offered version. Required updates are never skipped.
                    if (200 == i)
                    {
                        MyApp localMyApp = (MyApp)this.activity.getApplication();
                        String str2 = localMyApp.getSession().getDeviceInfo("ignore_appversion");
                        if ((str2 != null) && (str2.equals(((Integer)localValueHolder.value).toString()))) {
                            return;
                        }
                    }
                    Intent localIntent = new Intent(this.activity, AppUpdateActivity.class);
                    switch (i)
                    {
                        case 200:
                            localIntent.setAction("recommend_update");
                            // Only the recommended path passes the new version on.
                            localIntent.putExtra("param_new_version", ((Integer)localValueHolder.value).toString());
                            break;
                        case 201:
                            localIntent.setAction("must_update");
                            break;
                        default:
                            break;
                    }
                    this.activity.startActivity(localIntent);
                }
            }
            catch (IOException localIOException)
            {
            }
        }
        catch (Exception localException)
        {
            // Other exceptions are only logged, and the check ends without retrying.
            FileLogger.getInstance().error("LoginActivity.AppNewCheckRunnable", localException.getMessage());
        }
    }
}
