/*
 * Binding callbacks for P2PService. On connect, it stores the binder interface in MyApp.p2pService
 * and starts the service explicitly if the service reports it is not running, so the service keeps
 * running apart from the binding. On disconnect, it sets the field back to null, which MyApp
 * checks before using it.
 */
package com.brinotro.diandianmenu;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.brinotro.diandian.bll.P2PService;
import com.brinotro.diandian.bll.P2PServiceStub;

final class P2PConnection implements ServiceConnection {

    final MyApp app;

    P2PConnection(MyApp app) {
        this.app = app;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        app.p2pService = P2PServiceStub.asInterface(service);
        try {
            // isRunning is a remote call; a RemoteException is printed and otherwise ignored.
            if (!app.p2pService.isRunning()) {
                Intent serviceIntent = new Intent(app, P2PService.class);
                serviceIntent.putExtra("TEST", "From MyApp onServiceConnected");
                app.startService(serviceIntent);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        Log.d("onServiceDisconnected", name.toString());
        app.p2pService = null;
    }
}
