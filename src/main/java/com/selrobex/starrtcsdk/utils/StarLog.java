/*
 * Routes debug logging through a global switch that starts on, and prefixes every tag with a fixed
 * SDK marker.
 */
package com.selrobex.starrtcsdk.utils;

import android.util.Log;

public class StarLog {

    private static boolean isDebug=true;

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    public static void d(String tag,String txt){
        if(isDebug) {
            Log.d("starSDK_:" + tag, txt);
        }
    }

}
