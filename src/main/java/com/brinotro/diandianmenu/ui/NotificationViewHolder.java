/*
 * Caches one notification row's title, content and time views for reuse by NotificationAdapter.
 */
package com.brinotro.diandianmenu.ui;

import android.widget.TextView;

final class NotificationViewHolder {
	final NotificationAdapter adapter;
	TextView titleView;
	TextView contentView;
	TextView timeView;

	NotificationViewHolder(NotificationAdapter adapter) {
		this.adapter = adapter;
	}
}
