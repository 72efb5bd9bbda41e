/*
 * Calls refreshBills each time the timer fires; java.util.Timer runs it on its own thread, not the
 * UI thread.
 */
package com.brinotro.diandianmenu.ui;

import java.util.TimerTask;

final class RefreshTimerTask extends TimerTask {
    final UnpaidBillsActivity activity;

    RefreshTimerTask(UnpaidBillsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshBills();
    }
}
