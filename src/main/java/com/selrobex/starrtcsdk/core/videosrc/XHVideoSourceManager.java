/*
 * Lazily created singleton that holds the single frame callback. The constructor installs a
 * pass-through XHVideoSourceCallback, which setVideoSourceCallback can later replace.
 */
package com.selrobex.starrtcsdk.core.videosrc;

import com.selrobex.starrtcsdk.KeepMe;

@KeepMe
public class XHVideoSourceManager {
    private static XHVideoSourceManager instance;

    private XHVideoSourceManager() {
        if(dataCallback==null) {
            setVideoSourceCallback(new XHVideoSourceCallback());
        }
    }

    public static XHVideoSourceManager getInstance() {
        // There is no locking, so the instance is created by whichever thread first sees null.
        if(instance==null){
            instance = new XHVideoSourceManager();
        }
        return instance;
    }

    private XHVideoSourceCallback dataCallback;

    public void setVideoSourceCallback(XHVideoSourceCallback cb){
        // A null callback is stored as is and later returned by getVideoSourceCallback.
        dataCallback = cb;
    }

    public XHVideoSourceCallback getVideoSourceCallback(){
        return dataCallback;
    }
}
