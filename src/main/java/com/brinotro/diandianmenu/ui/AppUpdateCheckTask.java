/*
 * Asks the API client whether a newer app version exists for the running version code. When the
 * answer calls for it, it opens AppUpdateActivity with an action that says whether the update is
 * optional or mandatory. A recommended update is skipped if the session's stored ignored version
 * matches the offered one; a required update cannot be skipped that way. IOException ends the
 * check silently, while any other exception is only logged.
 */
package com.brinotro.diandianmenu.ui;

import android.content.Intent;

import com.brinotro.archive.FileLogger;
import com.brinotro.archive.ValueHolder;
import com.brinotro.diandian.api.ApiClient;
import com.brinotro.diandianmenu.MyApp;

import java.io.IOException;

final class AppUpdateCheckTask
        implements Runnable
{
    final LoginActivity activity;

    AppUpdateCheckTask(LoginActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        ApiClient apiClient = new ApiClient();
        try
        {
            try
            {
                ValueHolder newVersionHolder = new ValueHolder();
                // The offered version comes back through newVersionHolder as an Integer.
                int status = apiClient.fetchAppVersion(this.activity.getVersionCode(), newVersionHolder);
                // 200: an update is recommended, 201: an update is required
                if ((status == 200) || (status == 201))
                {
                    // Only the optional case honours the ignore setting; for example, a stored
                    // value of 12 and an offered version of 12 end the task without opening
                    // anything.
                    if (200 == status)
                    {
                        String ignoredVersion = ((MyApp)this.activity.getApplication()).getSession().getDeviceInfo("ignore_appversion");
                        if ((ignoredVersion != null) && (ignoredVersion.equals(((Integer)newVersionHolder.value).toString()))) {
                            return;
                        }
                    }
                    Intent intent = new Intent(this.activity, AppUpdateActivity.class);
                    switch (status)
                    {
                        case 200:
                            intent.setAction("recommend_update");
                            // Only the recommended case passes the offered version along, as a
                            // string; the required case sends the action alone.
                            intent.putExtra("param_new_version", ((Integer)newVersionHolder.value).toString());
                            break;
                        case 201:
                            intent.setAction("must_update");
                            break;
                        default:
                            break;
                    }
                    this.activity.startActivity(intent);
                }
            }
            catch (IOException e)
            {
            }
        }
        catch (Exception ex)
        {
            // Logged under a fixed tag, and no update screen is opened.
            FileLogger.getInstance().error("LoginActivity.AppNewCheckRunnable", ex.getMessage());
        }
    }
}
