/*
 * Runnable posted to the UI thread that makes the activity reload its menus.
 */
package com.brinotro.diandianmenu.ui;

final class RefreshTask implements Runnable {

    final ReloadMenuTask task;

    RefreshTask(ReloadMenuTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.activity.reloadMenus();
    }

}
