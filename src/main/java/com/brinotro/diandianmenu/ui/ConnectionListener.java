/*
 * Sync listener whose menu-change callback ignores the given store and posts a SelectFoodTask to
 * the activity's UI thread, whichever thread delivers the callback.
 */
package com.brinotro.diandianmenu.ui;

import com.brinotro.diandian.dao.LocalStore;
import com.brinotro.diandian.dao.SyncListener;

final class ConnectionListener implements SyncListener {


    final ReloadMenuTask task;

    ConnectionListener(ReloadMenuTask task) {
        this.task = task;
    }


    @Override
    public void onMenuChanged(final LocalStore menu) {
        task.activity.runOnUiThread(new SelectFoodTask(this));
    }
}
