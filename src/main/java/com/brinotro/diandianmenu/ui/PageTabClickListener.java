/*
 * Each tab holds its page index; tapping the tab switches the activity's view pager to that page.
 */
package com.brinotro.diandianmenu.ui;

import android.view.View;

final class PageTabClickListener implements View.OnClickListener {
    final UnpaidBillsActivity activity;

    private int position;

    public PageTabClickListener(UnpaidBillsActivity activity, int position) {
        super();

        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        activity.viewPager.setCurrentItem(position);
    }
}
