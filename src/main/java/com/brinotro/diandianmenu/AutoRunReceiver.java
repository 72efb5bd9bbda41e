/*
 * Starts P2PService whenever a broadcast reaches this receiver, ignoring the intent's action and
 * extras.
 */
package com.brinotro.diandianmenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brinotro.diandian.bll.P2PService;

public class AutoRunReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("onReceive", "Start service");
        context.startService(new Intent(context, P2PService.class));
    }
}
