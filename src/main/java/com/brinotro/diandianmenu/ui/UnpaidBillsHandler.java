/*
 * Handles messages for UnpaidBillsActivity: MSG_DATA_REFRESH reloads the activity's list, and
 * other codes go only to the base handler. Built without a Looper argument, it is tied to the
 * looper of the thread that creates it.
 */
package com.brinotro.diandianmenu.ui;

import android.os.Handler;
import android.os.Message;

final class UnpaidBillsHandler extends Handler {
    final UnpaidBillsActivity activity;

    UnpaidBillsHandler(UnpaidBillsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_DATA_REFRESH:
            activity.refreshList();
            break;
        }
        super.handleMessage(msg);
    }

    /**
     * Message code checked in handleMessage; senders must use this value in Message.what.
     */
    static final int MSG_DATA_REFRESH = 1;
}
