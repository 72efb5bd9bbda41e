package com.brinotro.diandianmenu.ui;

import android.widget.TextView;

final class PageChangeListener implements android.support.v4.view.bb {
    final UnpaidBillsActivity activity;

    PageChangeListener(UnpaidBillsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void a(int position) {
        // Tabs are looked up by page position. A missing tab leaves both the selection and the
        // scroll unchanged.
        TextView tabView = (TextView) activity.tabViews.get(position);
        if (tabView != null) {
            activity.selectTab(position);

            int location[] = new int[2];
            tabView.getLocationOnScreen(location);
            int x = location[0];

            // The scroll target is the tab's x coordinate on screen.
            activity.tabScroll.scrollTo(x, 0);
        }
    }

}
