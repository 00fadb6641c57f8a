/*
 * Exposes a bound service whose binder returns the service instance itself, so a client binding
 * from the same process can call its methods, such as startForeground, directly.
 */
package com.selrobex.starrtcsdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.selrobex.starrtcsdk.utils.StarLog;

public class StarAssistService extends Service{

    @Override
    public IBinder onBind(Intent intent) {
        StarLog.d("StarAssistService","onBind");
        return new StarAssistServiceBinder();
    }

    public class StarAssistServiceBinder extends Binder{
        public StarAssistService getService() {
            return StarAssistService.this;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StarLog.d("StarAssistService","onDestroy");
    }
}
