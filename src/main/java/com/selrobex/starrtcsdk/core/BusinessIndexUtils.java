/*
 * Maps each message id string to a small integer index kept in a static map, so repeated getIndex
 * calls return the same index until removeIndex drops the id.
 */
package com.selrobex.starrtcsdk.core;

import com.selrobex.starrtcsdk.core.utils.StarLog;

import java.util.HashMap;

public class BusinessIndexUtils {

    private static int nextIndex = 0;
    private static HashMap<String, Integer> indexMap = new HashMap<>();

    public static int getIndex(String msgid) {
        if (!indexMap.containsKey(msgid)) {
            indexMap.put(msgid, nextIndex);
            ++nextIndex;
            // Indexes run 0 to 999 and then restart, so a new id may share an index with an id
            // that is still mapped.
            if (nextIndex == 1000) {
                nextIndex = 0;
            }
        }
        StarLog.d("@#@# BusinessIndexUtils", "getIndex (" + msgid + "),"+ indexMap.get(msgid));
        return indexMap.get(msgid);
    }

    public static boolean removeIndex(String msgid) {
        StarLog.d("@#@# BusinessIndexUtils", "remove (" + msgid + ")," + indexMap.get(msgid));
        if (indexMap.containsKey(msgid)) {
            indexMap.remove(msgid);
            return true;
        }
        return false;
    }

}
