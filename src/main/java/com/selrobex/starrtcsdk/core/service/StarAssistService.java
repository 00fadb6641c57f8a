/*
 * Bound helper service whose binder returns the running service instance itself, so a component
 * that binds can call startForeground and stopForeground on this service directly.
 */
package com.selrobex.starrtcsdk.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.selrobex.starrtcsdk.core.utils.StarLog;

public class StarAssistService extends Service {

    public class StarAssistServiceBinder extends Binder {
        public StarAssistService getService() {
            return StarAssistService.this;
        }
    }

    public StarAssistService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        StarLog.d("StarAssistService", "onBind");
        // A fresh binder is built per bind; StarService casts it back to this type.
        return new StarAssistServiceBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StarLog.d("StarAssistService", "onDestroy");
    }
}
