/*
 * Keeps one lazily created StarBeautyManager per process that stores a single
 * StarBeautyDataCallback, replaced by each later setBeautyDataCallback call.
 */
package com.selrobex.starrtcsdk.core.beauty;

public class StarBeautyManager {

    private static StarBeautyManager instance;
    private StarBeautyDataCallback dataCallback;
    private StarBeautyManager(){

    }
    public static StarBeautyManager getInstance(){
        if(instance == null){
            instance = new StarBeautyManager();
        }
        return instance;
    }

    public void setBeautyDataCallback(StarBeautyDataCallback callback){
        dataCallback = callback;
    }
    /**
     * Returns null until setBeautyDataCallback has been called.
     */
    public StarBeautyDataCallback getBeautyDataCallback(){
        return dataCallback;
    }
}
