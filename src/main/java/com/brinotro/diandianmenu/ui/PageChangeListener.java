/*
 * Keeps the tab strip in step with the pager. When a page is selected, it marks the matching tab
 * and scrolls the strip so that tab's left edge is at the start.
 */
package com.brinotro.diandianmenu.ui;

import android.widget.TextView;

final class PageChangeListener extends android.support.v4.view.ViewPager.SimpleOnPageChangeListener {
    final UnpaidBillsActivity activity;

    PageChangeListener(UnpaidBillsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        TextView tabView = (TextView) activity.tabViews.get(position);
        // A null tab entry leaves both the selection and the scroll untouched.
        if (tabView != null) {
            activity.selectTab(position);

            // The scroll target is the tab's offset inside the strip.
            activity.tabScroll.scrollTo(tabView.getLeft(), 0);
        }
    }

}
