/*
 * Shows the notification history as a list and stays in step with new notifications through a
 * broadcast receiver tied to the activity's lifetime. The activity also registers itself in
 * ActivityStack, so it is finished along with the others.
 */
package com.brinotro.diandianmenu.ui;

import android.app.ListActivity;
import android.content.IntentFilter;
import android.os.Bundle;

import com.brinotro.diandianmenu.ActivityStack;
import com.brinotro.diandianmenu.MyApp;

import java.util.List;

/**
 * 通知列表：显示本次运行收到的订单状态通知，新通知到达时刷新
 */
public class NotificationListActivity extends ListActivity {
    List notifications;
    NotificationAdapter adapter;
    private NotificationReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().pushActivity(this);
        // The list comes from MyApp's history; this screen only reads it.
        notifications = ((MyApp) getApplication()).getHistory();
        adapter = new NotificationAdapter(this);
        setListAdapter(adapter);

        // Same broadcast as FoodMenuActivity's OrderStatusReceiver, which stores the history.
        receiver = new NotificationReceiver(this);
        // Registered in onCreate and unregistered in onDestroy. The two calls must stay paired,
        // because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        registerReceiver(receiver, new IntentFilter("com.brinotro.diandian.notification"));
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().removeActivity(this);
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
