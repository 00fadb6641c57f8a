/*
 * Puts the service in the foreground when it is created, with the approach chosen by API level.
 * Below 18 it calls startForeground directly. From 18 to 23 it binds StarAssistService, and the
 * connection callback puts both services in the foreground with id 1. From 24 on it only logs. The
 * binding is released inside that same callback.
 */
package com.selrobex.starrtcsdk.service;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.selrobex.starrtcsdk.utils.StarLog;

public class StarService extends Service {

    /**
     * Created lazily in foregroundInit and reset to null once the connection callback runs, so it
     * is non-null only while a bind is pending.
     */
    private AssistConnection mConnection;

    public StarService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so callers of bindService on this service receive no binder.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        foregroundInit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    // Puts this service in the foreground; on API 18-23 the assist service
    // shares the notification id and removes it again when it stops.
    private void foregroundInit() {
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                StarLog.d("StarService","no assist service:" + Build.VERSION.SDK_INT);
            } else if (Build.VERSION.SDK_INT < 18) {
                this.startForeground(1, new Notification());
            } else {
                if (null == mConnection) {
                    this.mConnection = new AssistConnection();
                }
                Intent assistIntent = new Intent(this, StarAssistService.class);
                // BIND_AUTO_CREATE creates the assist service if it is not running; the rest of
                // the work happens asynchronously in onServiceConnected.
                bindService(assistIntent, this.mConnection, BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            StarLog.d("StarService",e.getMessage());
        }
    }

    private class AssistConnection implements ServiceConnection {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            StarLog.d("StarService","Assist onServiceDisconnected");
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            StarLog.d("StarService","Assist onServiceConnected");
            // The cast only succeeds if the binder is the local StarAssistServiceBinder returned
            // by onBind.
            StarAssistService mAssistService = ((StarAssistService.StarAssistServiceBinder)service).getService();
            if (mAssistService != null) {
                StarService.this.startForeground(1, new Notification());
                mAssistService.startForeground(1, new Notification());
                mAssistService.stopForeground(true);
            }
            // Unbinding here lets the assist service be destroyed once nothing else holds it;
            // clearing the field lets a later foregroundInit build a fresh connection.
            StarService.this.unbindService(mConnection);
            mConnection = null;
        }
    }
}
