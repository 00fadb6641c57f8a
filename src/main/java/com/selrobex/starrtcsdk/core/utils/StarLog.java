package com.selrobex.starrtcsdk.core.utils;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.core.SelroBexCore;

@KeepMe
public class StarLog {
    /**
     * Each level sends "TAG|msg" to the core's log sink of that level.
     */
    public static void v(String TAG, String msg){
        SelroBexCore.getInstance().logVerbose(TAG+"|"+msg);
    }
    public static void d(String TAG, String msg){
        SelroBexCore.getInstance().logDebug(TAG+"|"+msg);
    }
    public static void e(String TAG, String msg){
        SelroBexCore.getInstance().logError(TAG+"|"+msg);
    }
}
