/*
 * Builds the five rows of the settings list, each identified by a string resource id stored in
 * items. getView picks a row's layout by that id: plain text rows for logout, password change and
 * version, and checked rows for the two toggles. The check state of the toggles is read from
 * LoginChecker and pushed into the activity's ListView. Positions map straight to the order fixed
 * in the constructor.
 */
package com.brinotro.diandianmenu.ui;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotro.diandianmenu.R;
import com.brinotro.diandianmenu.settings.LoginChecker;

import java.util.ArrayList;

final class SettingsAdapter extends BaseAdapter {
	final SettingsActivity activity;
	private LayoutInflater inflater;
	/**
	 * Holds Integer string resource ids. Each id serves both as the row's label and as the key
	 * that getView switches on.
	 */
	private ArrayList items;

	public SettingsAdapter(SettingsActivity activity) {
		super();
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		
		// The order here is the display order. A new row needs a matching case in getView;
		// otherwise getView returns convertView unchanged.
		this.items = new ArrayList();
		this.items.add(Integer.valueOf(R.string.settings_device_logout));
		this.items.add(Integer.valueOf(R.string.settings_food_completed_notification));
		this.items.add(Integer.valueOf(R.string.settings_switch_table_with_validate));
		this.items.add(Integer.valueOf(R.string.settings_change_password));
		this.items.add(Integer.valueOf(R.string.settings_version_info));
	}

	@Override
	public final int getCount() {
		return this.items.size();
	}

	@Override
	public final Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		int settingType = ((Integer) this.items.get(position)).intValue();
		// Every known case inflates a new row and ignores convertView, so a recycled row with the
		// other layout is never reused for the wrong kind of entry.
		switch (settingType) {
		case R.string.settings_device_logout:
			convertView = this.inflater.inflate(
					android.R.layout.simple_list_item_1, parent, false);

			TextView singleTextView = (TextView) convertView
					.findViewById(android.R.id.text1);
			singleTextView
					.setText(this.activity.getResources().getText(settingType));
			break;
		case R.string.settings_version_info:
			convertView = this.inflater.inflate(
					android.R.layout.simple_list_item_1, parent, false);

			singleTextView = (TextView) convertView
					.findViewById(android.R.id.text1);

			try {
				int versionName = R.string.settings_version_info;

				// The row shows the label followed by the version name in parentheses. If either
				// lookup throws, the stack trace is printed and the row is left without text.
				singleTextView.setText(String.format("%s(%s)", this.activity
						.getResources().getText(versionName),
						SettingsActivity.getVersionName(this.activity)));
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case R.string.settings_food_completed_notification:
			convertView = this.inflater.inflate(
					android.R.layout.simple_list_item_checked, parent, false);

			singleTextView = (TextView) convertView
					.findViewById(android.R.id.text1);
			singleTextView
					.setText(this.activity.getResources().getText(settingType));
			boolean foodCompletedChecked = new LoginChecker(this.activity)
					.isFoodCompletedNotify();
			ListView listView = this.activity.getListView();
			// The check state lives in the ListView rather than in the row view. It is therefore
			// set through setItemChecked at this position each time the row is drawn.
			listView.setItemChecked(position, foodCompletedChecked);
			break;
		case R.string.settings_switch_table_with_validate:
			convertView = this.inflater.inflate(
					android.R.layout.simple_list_item_checked, parent, false);

			singleTextView = (TextView) convertView
					.findViewById(android.R.id.text1);
			singleTextView
					.setText(this.activity.getResources().getText(settingType));
			boolean switchTableChecked = new LoginChecker(this.activity)
					.isSwitchTableWithoutValidate();
			ListView switchTableListView = this.activity.getListView();
			// The row's check mark is the inverse of isSwitchTableWithoutValidate, so the row
			// appears checked when that setting is off.
			switchTableListView.setItemChecked(position, !switchTableChecked);
			break;
		case R.string.settings_change_password:
			convertView = inflater.inflate(
					android.R.layout.simple_list_item_1, parent, false);
			singleTextView = (TextView) convertView
					.findViewById(android.R.id.text1);
			singleTextView.setText(activity.getResources().getText(settingType));
			break;
		default:
			break;
		}
		return convertView;
	}
}
