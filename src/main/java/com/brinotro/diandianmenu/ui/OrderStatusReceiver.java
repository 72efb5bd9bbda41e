/*
 * Broadcast receiver that turns kitchen status messages into history entries and system
 * notifications. The type byte picks the label: 0 means finished and 1 means out of stock. The
 * label, message and current time go into the app's history through MyApp, and then a notification
 * that opens NotificationListActivity is posted.
 */
package com.brinotro.diandianmenu.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.brinotro.diandian.model.HistoryItem;
import com.brinotro.diandianmenu.MyApp;
import com.brinotro.diandianmenu.R;
import com.brinotro.diandianmenu.settings.LoginChecker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class OrderStatusReceiver extends BroadcastReceiver {
    final FoodMenuActivity activity;

    OrderStatusReceiver(FoodMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts are ignored unless food-completed notices are on, and a missing Message extra is ignored as well.
        if (new LoginChecker(this.activity).isFoodCompletedNotify()) {
            String message = intent.getStringExtra("Message");
            if (message != null) {
                String tips;
                // A broadcast without a type extra defaults to 0 and so is labelled as finished.
                switch (intent.getByteExtra("type", (byte) 0)) {
                    case (byte) 0:
                        tips = "制作完成";
                        break;
                    case (byte) 1:
                        tips = "缺货";
                        break;
                    default:
                        // An unknown type returns before anything is stored or posted.
                        return;
                }
                // HH is the 24-hour hour, so a message at 14:05:09 is stored as 14:05:09.
                HistoryItem historyItem = new HistoryItem(tips, message, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
                ((MyApp) this.activity.getApplication()).addHistory(historyItem);
                Intent intentNotification = new Intent(this.activity, NotificationListActivity.class);
                // Request code 0 with FLAG_UPDATE_CURRENT means each notice updates one
                // PendingIntent in place instead of creating another.
                PendingIntent pendingIntent = PendingIntent.getActivity(this.activity, 0, intentNotification, PendingIntent.FLAG_UPDATE_CURRENT);
                // Auto-cancel removes the notice once it is tapped, and DEFAULT_ALL adds the
                // default sound, vibration and lights.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this.activity).setContentTitle(tips).
                        setContentText(message).setSmallIcon(R.drawable.ic_launcher)
                        .setTicker(tips).
                                setAutoCancel(true)
                                .setContentIntent(pendingIntent).setDefaults(Notification.DEFAULT_ALL);
                ((NotificationManager) this.activity.getSystemService("notification")).notify(R.id.notification_id_default, builder.getNotification());
            }

        }
    }
}
