/*
 * Holds the child views of one recycled cart row, found once in FoodListAdapter.getView and read
 * back from the view tag on reuse.
 */
package com.brinotro.diandianmenu.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotro.diandianmenu.widget.NumberView;

final class ViewHolder {
    final FoodListAdapter foodListAdapter;

    ViewHolder(FoodListAdapter adapter) {
        this.foodListAdapter = adapter;
    }

    LinearLayout itemsLayout;
    TextView price;
    TextView remarkView;
    TextView title;
    NumberView countView;
}
