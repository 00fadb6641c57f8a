/*
 * Resolves host names to IP addresses on a background thread and caches the results in the private
 * SharedPreferences file "com.selrobex.sdk". Each host is stored under two keys: the address and
 * the time it was saved. getIPAddr reads the timestamp with loadTs, then either resolves again and
 * writes both keys through saveCachAddr and saveTs, or returns the cached address from
 * loadCachAddr. When a refresh is due, a host containing no letters is passed back as given, with
 * no lookup and nothing cached.
 */
package com.selrobex.starrtcsdk.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.core.im.callback.IStarCallback;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * 作用：获取IP地址。本地存储IP记录，超过1天才去重新获取
 */
@KeepMe
public class IPAddrCacher {

    private Context theContext;
    private IStarCallback theCallback;

    public IPAddrCacher(Context context) {
        // The application context is kept so that holding this object does not keep an activity
        // alive.
        theContext = context.getApplicationContext();
    }

    /**
     * Resolves on a new thread per call. The callback reports true with either the address or the
     * host unchanged, or false with the host when it cannot be resolved. The callback parameter,
     * not theCallback, is the one used.
     */
    public void  getIPAddr(final String host,IStarCallback callback){
        theCallback = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long nowTime = System.currentTimeMillis();
                long lastTime = loadTs(host);
                // 24 × 60 × 60 × 1000 = 86,400,000 ms.
                long waitTime = 60*60*24*1000;//1天
                try {
                    // A stored time of 0 means no timestamp exists yet. For example, a save made
                    // 25 hours ago gives 90,000,000 > 86,400,000, so the address is refreshed.
                    if(lastTime==0 || nowTime -lastTime > waitTime){

                        if(judgeContainsStr(host)){
                            InetAddress address = InetAddress.getByName(host);
                            String addr = address.getHostAddress();
                            saveCachAddr(host,addr);
                            saveTs(host);
                            callback.callback(true,"data",addr);
                        }else{
                            callback.callback(true,"data",host);
                        }
                    }else{
                        // Even when the timestamp is recent, the address key can be missing. In
                        // that case the empty default forces a fresh lookup and rewrites both
                        // keys.
                        String addr = loadCachAddr(host);
                        if(addr.isEmpty()) {
                            InetAddress address = InetAddress.getByName(host);
                            addr = address.getHostAddress();
                            saveCachAddr(host,addr);
                            saveTs(host);
                            callback.callback(true,"data",addr);
                        }else{
                            callback.callback(true,"data",addr);
                        }
                    }
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    callback.callback(false, e.getMessage(), host);
                }
            }
        }).start();
    }

    public String loadCachAddr(String hostName){
        SharedPreferences preference = theContext.getSharedPreferences("com.selrobex.sdk",Context.MODE_PRIVATE);
        return preference.getString("host_"+hostName,"");
    }
    public void saveCachAddr(String hostName,String ip){
        SharedPreferences preference = theContext.getSharedPreferences("com.selrobex.sdk",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("host_"+hostName, ip);
        // commit writes synchronously, which suits the worker thread that calls it.
        editor.commit();
    }

    // the timestamp uses its own key so it does not overwrite the cached address
    public long loadTs(String hostName){
        SharedPreferences preference = theContext.getSharedPreferences("com.selrobex.sdk",Context.MODE_PRIVATE);
        return preference.getLong("ts_host_"+hostName,0);
    }

    public void saveTs(String hostName){
        SharedPreferences preference = theContext.getSharedPreferences("com.selrobex.sdk",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        // Records the time of saving, not the time the lookup began.
        editor.putLong("ts_host_"+hostName, System.currentTimeMillis());
        editor.commit();
    }

    private boolean judgeContainsStr(String str) {
        // The pattern is true when the whole string contains at least one ASCII letter anywhere.
        Pattern pattern = Pattern.compile(".*[a-zA-Z]+.*");
        Matcher m = pattern.matcher(str);
        return m.matches();
    }
}
