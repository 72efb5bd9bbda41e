/*
 * Refreshes the open notification list when a broadcast arrives, but only while the food-completed
 * notification setting is on.
 */
package com.brinotro.diandianmenu.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinotro.diandianmenu.MyApp;
import com.brinotro.diandianmenu.settings.LoginChecker;

final class NotificationReceiver extends BroadcastReceiver {
	final NotificationListActivity activity;

	NotificationReceiver(NotificationListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (new LoginChecker(activity)
				.isFoodCompletedNotify()) {
			// Types 0 and 1 reload the history from the application and redraw the list. A missing
			// type extra defaults to 0 and counts as one of these. Other types are ignored.
			switch (intent.getByteExtra("type", (byte)0)) {
			case 0:
			case 1:
				this.activity.notifications = ((MyApp) activity.getApplication())
						.getHistory();
				this.activity.adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}
}
