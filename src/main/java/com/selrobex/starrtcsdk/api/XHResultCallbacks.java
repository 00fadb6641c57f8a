package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * A manager's pending result callbacks, one per key (an operation's name, or "sendMessage" and the
 * message's index); a repeated request replaces the earlier callback.
 */
final class XHResultCallbacks {
    private Map<String, IXHResultCallback> callbackMap = new HashMap<>();

    void put(String key, IXHResultCallback cb) {
        if (cb != null) {
            callbackMap.put(key, cb);
        }
    }

    boolean containsKey(String key) {
        return callbackMap.containsKey(key);
    }

    /** Answers and removes the callback under key; false when none was pending. */
    boolean complete(String key, boolean success, Object value) {
        IXHResultCallback cb = callbackMap.remove(key);
        if (cb == null) {
            return false;
        }
        if (success) {
            cb.success(value);
        } else {
            cb.failed((String) value);
        }
        return true;
    }

    void clear() {
        callbackMap.clear();
    }
}
