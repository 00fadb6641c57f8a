package com.selrobex.starrtcsdk.core.utils;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.core.SelroBexCore;

@KeepMe
public class StarLog {
    /**
     * Each level sends "TAG|msg" to a different SelroBexCore setter instead of the Android log.
     */
    public static void v(String TAG, String msg){
        SelroBexCore.getInstance().setSocketUrl(TAG+"|"+msg);
    }
    public static void d(String TAG, String msg){
        SelroBexCore.getInstance().setServerAddress(TAG+"|"+msg);
    }
    public static void e(String TAG, String msg){
        SelroBexCore.getInstance().setSessionKey(TAG+"|"+msg);
    }
}
