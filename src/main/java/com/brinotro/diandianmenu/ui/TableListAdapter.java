/*
 * Feeds the switch-table list from SwitchTableActivity.tables and shows each table's name in a
 * reused row. The activity's list is read on every call, so the adapter follows whatever list the
 * activity currently holds, and a null list shows as empty.
 */
package com.brinotro.diandianmenu.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinotro.diandian.model.DinningTable;
import com.brinotro.diandianmenu.R;

final class TableListAdapter extends BaseAdapter {
	final SwitchTableActivity activity;
	private LayoutInflater inflater;

	public TableListAdapter(SwitchTableActivity tableListActivity) {
		this.activity = tableListActivity;
		inflater = LayoutInflater.from(tableListActivity);
	}
	
	@Override
	public final int getCount() {
		return activity.tables != null ? activity.tables.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		// Returns null while the activity has no table list, which matches the zero count.
		return activity.tables != null? TableListAdapter.this.activity.tables.get(position) : null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		TableViewHolder holder;

		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.list_table_item,
					parent, false);
			
			holder = new TableViewHolder(this);
			holder.nameView = ((TextView) convertView
					.findViewById(R.id.text1));
			convertView.setTag(holder);
		} else {
			holder = (TableViewHolder) convertView.getTag();
		}

		// There is no null check here; this relies on getCount returning 0 when tables is null, so
		// no row is requested in that case.
		DinningTable table = (DinningTable) TableListAdapter.this.activity.tables
				.get(position);
		holder.nameView.setText(table.getName());
		return convertView;
	}

}
