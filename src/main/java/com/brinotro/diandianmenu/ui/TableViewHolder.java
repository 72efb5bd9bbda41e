/*
 * Caches a table row's name view so TableListAdapter can refill recycled rows.
 */
package com.brinotro.diandianmenu.ui;

import android.widget.TextView;

final class TableViewHolder {
	final TableListAdapter adapter;
	TextView nameView;

	TableViewHolder(TableListAdapter tableListAdapter) {
		this.adapter = tableListAdapter;
	}
}
