/*
 * Shows the open bills of the table chosen on the menu screen as a row of tabs over a ViewPager,
 * one page per bill. refreshList loads the bills and rebuilds the tabs, fragments and adapter.
 * Each page gets its index as the billIndex argument, and getBill maps an index to a bill. A Timer
 * asks for a refresh every ten seconds, and refreshBills hands the work to UnpaidBillsHandler on
 * the UI thread. onDestroy stops both the timer and any queued refreshes.
 */
package com.brinotro.diandianmenu.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotro.diandian.dao.AppDatabaseHelper;
import com.brinotro.diandian.model.DinningTable;
import com.brinotro.diandian.model.OrderRecord;
import com.brinotro.diandianmenu.ActivityStack;
import com.brinotro.diandianmenu.MyApp;
import com.brinotro.diandianmenu.R;
import com.brinotro.diandianmenu.pager.FragmentListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 未结账清单：当前餐桌的每张未结账清单一个标签和一页，定时刷新
 */
public class UnpaidBillsActivity extends FragmentActivity {
    DinningTable currentTable;
    DinningTable pendingTable;
    HorizontalScrollView tabScroll;
    ViewPager viewPager;
    List tabViews = new ArrayList();
    private LinearLayout tabLayout;
    private List bills = new ArrayList();
    /**
     * One handler per activity; onDestroy removes its pending MSG_DATA_REFRESH messages.
     */
    private final UnpaidBillsHandler handler = new UnpaidBillsHandler(this);
    /**
     * The Timer runs its tasks on its own background thread, not the UI thread.
     */
    private final Timer refreshTimer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().pushActivity(this);
        setContentView(R.layout.activity_unpaid_bills);
        tabScroll = (HorizontalScrollView) findViewById(R.id.tab_scroll);
        tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setOnPageChangeListener(new PageChangeListener(this));

        // Started without extras: the table is the one chosen on the menu screen.
        AppDatabaseHelper dataStore = ((MyApp) getApplication()).getSession();
        // If this yields null, refreshList shows no tabs or pages.
        currentTable = dataStore.getDinningTable(dataStore.getDeviceInfo("selectedTableID"));
        refreshList();
        // First run after 10 s, then every 10 s, on the timer's thread.
        refreshTimer.schedule(new RefreshTimerTask(this), 10000L, 10000L);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().removeActivity(this);
        // The timer is cancelled before queued messages are removed, so no later scheduled run can
        // add a refresh after the removal.
        refreshTimer.cancel();
        handler.removeMessages(UnpaidBillsHandler.MSG_DATA_REFRESH);
        super.onDestroy();
    }

    OrderRecord getBill(int index) {
        // Only the upper bound is checked. An index past the current list, e.g. 3 when the table
        // now has 2 bills, gives null, while a negative index still throws.
        return index < bills.size() ? (OrderRecord) bills.get(index) : null;
    }

    /**
     * Also called on the timer thread, so the views are rebuilt on the UI thread.
     */
    void refreshBills() {
        handler.sendEmptyMessage(UnpaidBillsHandler.MSG_DATA_REFRESH);
    }

    /**
     * Reloads the open bills of currentTable and rebuilds one tab and one page per bill, staying on
     * the current page when it still exists.
     */
    void refreshList() {
        // Bills are queried from the session by the table id, with null as the second argument.
        // With no table the list is empty.
        bills = currentTable != null
                ? ((MyApp) getApplication()).getSession().queryBills(currentTable.getId(), null)
                : new ArrayList();
        // Tabs and tabViews are cleared together so that tab i and page i keep the same index,
        // which selectTab relies on.
        tabLayout.removeAllViews();
        tabViews.clear();
        List fragments = new ArrayList();
        for (int i = 0; i < bills.size(); i++) {
            TextView tab = new TextView(this);
            // Tabs are numbered from 1, e.g. the first bill reads 清单1.
            tab.setText(String.format("清单%d", i + 1));
            tab.setPadding(24, 12, 24, 12);
            tab.setOnClickListener(new PageTabClickListener(this, i));
            tabLayout.addView(tab);
            tabViews.add(tab);

            UnpaidBillFragment fragment = new UnpaidBillFragment();
            Bundle arguments = new Bundle();
            // The page receives only its index, not the bill itself.
            arguments.putInt("billIndex", i);
            fragment.setArguments(arguments);
            fragments.add(fragment);
        }
        // Read before the adapter is replaced so that the page in view can be restored afterwards.
        int page = viewPager.getCurrentItem();
        viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), fragments));
        // Restored only if that bill still exists. On page 2 with three bills shrinking to two, 2
        // < 2 fails, and the pager keeps whatever item it holds after the new adapter is set.
        if (page < bills.size()) {
            viewPager.setCurrentItem(page);
        }
        // Highlights the tab for whichever page the pager ends on.
        selectTab(viewPager.getCurrentItem());
    }

    void selectTab(int position) {
        // The tab at position gets ic_selected_tab, and every other tab has its background cleared
        // with 0. A position with no tab clears them all.
        for (int i = 0; i < tabViews.size(); i++) {
            ((TextView) tabViews.get(i)).setBackgroundResource(i == position ? R.drawable.ic_selected_tab : 0);
        }
    }

    /**
     * Nothing on this screen starts the table change that ChangeTableCallback reports, so there is
     * no progress of its own to close; OrderTask closes its spinner itself.
     */
    void dismissProgress() {
    }
}
