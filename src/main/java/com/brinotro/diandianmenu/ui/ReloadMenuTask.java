/*
 * Installs the menu cache from the activity's data store and posts a menu reload to the UI thread.
 * It then sets a ConnectionListener as the cache's next listener, replacing the earlier one, so
 * later menu changes refresh the categories.
 */
package com.brinotro.diandianmenu.ui;

import com.brinotro.diandian.dao.SyncListener;

final class ReloadMenuTask implements Runnable {

    final FoodMenuActivity activity;

    ReloadMenuTask(FoodMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MenuCache.install(this.activity.dataStore);

        this.activity.runOnUiThread(new RefreshTask(this));

        MenuCache cache = MenuCache.instance;
        ConnectionListener listener = new ConnectionListener(this);
        SyncListener previous = cache.next;
        cache.next = listener;
    }

}
