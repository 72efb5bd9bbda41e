/*
 * Supplies list rows for the notification history held in NotificationListActivity.notifications.
 * It reads the activity's list on every call, so a replaced list shows up after
 * notifyDataSetChanged. Rows are inflated once and then reused through a NotificationViewHolder
 * kept in the view's tag.
 */
package com.brinotro.diandianmenu.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinotro.diandian.model.HistoryItem;
import com.brinotro.diandianmenu.R;

final class NotificationAdapter extends BaseAdapter  {
	final NotificationListActivity activity;
    private LayoutInflater inflater;
		
	public NotificationAdapter(NotificationListActivity activity) {
		super();
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}
	
    @Override
    public final int getCount()
    {
        return this.activity.notifications.size();
    }

    @Override
    public final Object getItem(int position)
    {
        return this.activity.notifications.get(position);
    }

    @Override
    public final long getItemId(int position)
    {
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }
    
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		NotificationViewHolder holder;
		// A null convertView means there is no recycled row. The three text views are looked up
		// once and cached in the holder.
		if (convertView == null) {
			holder = new NotificationViewHolder(this);
			convertView = this.inflater
					.inflate(R.layout.notification_list_item, parent, false);
			holder.titleView = ((TextView) convertView
					.findViewById(R.id.txt_title));
			holder.contentView = ((TextView) convertView
					.findViewById(R.id.txt_content));
			holder.timeView = ((TextView) convertView
					.findViewById(R.id.txt_time));
			convertView.setTag(holder);
		} else {
			holder = (NotificationViewHolder) convertView.getTag();
		}

		HistoryItem notification = (HistoryItem) this.activity.notifications
				.get(position);
		holder.titleView.setText(notification.getTitle());
		holder.contentView.setText(notification.getContent());
		// Only characters 10 through 15 of the time string are shown, so the string needs at least
		// 16 characters or substring throws.
		holder.timeView.setText(notification.getTime().substring(10, 16));
		return convertView;
	}
}
