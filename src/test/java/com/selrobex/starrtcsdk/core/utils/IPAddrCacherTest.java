/*
 * Checks IPAddrCacher's host lookups. The first answer for localhost comes from resolution and is
 * stored. A later answer within a day comes from the cache, and an IP literal is answered
 * unchanged. An entry stamped 25 hours ago is resolved again, and a name that does not resolve
 * reports failure. answer blocks until the callback supplies the address as its third argument.
 */
package com.selrobex.starrtcsdk.core.utils;

import android.content.Context;

import com.selrobex.starrtcsdk.SdkTestSupport;
import com.selrobex.starrtcsdk.core.im.callback.IStarCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class IPAddrCacherTest {
    private static final String HOST = "localhost";
    private final Context context = RuntimeEnvironment.getApplication();
    private final IPAddrCacher cacher = new IPAddrCacher(context);

    /** What getIPAddr answers (on its own thread). */
    private String answer(String host) {
        final AtomicReference<String> addr = new AtomicReference<>();
        cacher.getIPAddr(host, new IStarCallback() {
            @Override
            public void callback(boolean success, String msg, String targetId) {
                addr.set(targetId);
            }
        });
        SdkTestSupport.waitFor(() -> addr.get() != null);
        return addr.get();
    }

    @Test
    public void resolvesOnceThenAnswersFromCacheAndLiteralsAsGiven() {
        assertEquals("127.0.0.1", answer(HOST));
        assertEquals("127.0.0.1", cacher.loadCachAddr(HOST));
        // a later answer within the day is the cached one, not a new lookup
        cacher.saveCachAddr(HOST, "10.0.0.9");
        assertEquals("10.0.0.9", answer(HOST));
        assertEquals("10.1.2.3", answer("10.1.2.3"));
    }

    @Test
    public void entryOlderThanADayIsResolvedAgain() {
        cacher.saveCachAddr(HOST, "10.0.0.9");
        context.getSharedPreferences("com.selrobex.sdk", Context.MODE_PRIVATE).edit()
                .putLong("ts_host_" + HOST, System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        assertEquals("127.0.0.1", answer(HOST));
        assertEquals("127.0.0.1", cacher.loadCachAddr(HOST));
    }

    @Test
    public void nameThatDoesNotResolveIsAnsweredAsAFailure() {
        final AtomicReference<Boolean> resolved = new AtomicReference<>();
        // Names under .invalid never resolve in DNS, so this callback's success flag must be
        // false.
        cacher.getIPAddr("nowhere.invalid", (success, msg, host) -> resolved.set(success));
        SdkTestSupport.waitFor(() -> resolved.get() != null);
        assertFalse(resolved.get());
    }
}
