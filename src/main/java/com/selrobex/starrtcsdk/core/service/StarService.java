/*
 * Service that, when created, picks a foreground strategy by API level. From N upward it only
 * logs. Below JELLY_BEAN_MR2 it calls startForeground directly. Otherwise it binds to
 * StarAssistService. When that bind connects, both services start foreground with the same id 1,
 * and the helper then stops foreground and removes its notification. After that the binding is
 * released.
 */
package com.selrobex.starrtcsdk.core.service;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.selrobex.starrtcsdk.core.utils.StarLog;

public class StarService extends Service {

    public StarService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding yields no binder, so this service is reached by starting it rather than by
        // binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bindAssistService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    private void bindAssistService(){
        try {
            // The N check comes first, so on N and later neither startForeground nor the helper
            // bind is reached.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                StarLog.d("StarService","no assist service:"+Build.VERSION.SDK_INT);
            } else if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR2){
                startForeground(1, new Notification());
            } else {
                // The existing connection is reused only while a bind is still pending; it is
                // cleared once the connection is made.
                if (null == assistConnection) {
                    assistConnection = new AssistConnection();
                }
                bindService(new Intent(this, StarAssistService.class), assistConnection, Service.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            // A failure from startForeground or bindService is only logged, and onCreate completes
            // normally.
            StarLog.d("StarService",e.getMessage());
        }
    }

    /**
     * Holds the connection between bindService and onServiceConnected; it is set to null
     * afterwards, so a later bind creates a new one.
     */
    private AssistConnection assistConnection;
    private class AssistConnection implements ServiceConnection {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            StarLog.d("StarService","Assist onServiceDisconnected");

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            StarLog.d("StarService","Assist onServiceConnected");
            // The cast holds because StarAssistService.onBind always returns a
            // StarAssistServiceBinder.
            StarAssistService.StarAssistServiceBinder myBinder = (StarAssistService.StarAssistServiceBinder)service;
            StarAssistService mAssistService = myBinder.getService();
            if(null!=mAssistService){
                // This service enters the foreground before the helper does, so the helper's
                // stopForeground(true) happens while this service is already foreground with id 1.
                startForeground(1, new Notification());
                mAssistService.startForeground(1, new Notification());
                mAssistService.stopForeground(true);
            }
            // The binding is dropped right after the foreground calls; no other binding to the
            // helper is made here.
            unbindService(assistConnection);
            assistConnection = null;
        }
    }

}
