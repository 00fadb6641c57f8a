/*
 * Holds one process-wide slot for the beauty frame callback, reached through a lazily created
 * singleton that the setter and getter share.
 */
package com.selrobex.starrtcsdk.core.beauty;

import com.selrobex.starrtcsdk.KeepMe;

@KeepMe
public class XHBeautyManager {
    private static XHBeautyManager instance;
    private XHBeautyDataCallback dataCallback;

    private XHBeautyManager() {
    }
    public static XHBeautyManager getInstance(){
        if (instance == null) {
            instance = new XHBeautyManager();
        }
        return instance;
    }

    public void setBeautyDataCallback(XHBeautyDataCallback dataCallback) {
        // Replaces any earlier callback; passing null empties the slot, so the getter then returns
        // null.
        this.dataCallback = dataCallback;
    }

    public XHBeautyDataCallback getBeautyDataCallback(){
        return dataCallback;
    }
}
