/*
 * Runs StarService under Robolectric as if on API 23, with its assistant's binder registered by
 * hand. It checks that starting the service leaves a foreground notification, stops the
 * assistant's foreground and unbinds one connection. A second test parses
 * src/main/AndroidManifest.xml and checks that both services and four permissions are declared.
 */
package com.selrobex.starrtcsdk.core.service;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StarServiceTest {

    @Test
    public void startedServiceBindsItsAssistant() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric binds nothing itself: it hands over the binder registered for the intent.
        Intent assistIntent = new Intent(app, StarAssistService.class);
        // The assistant is built first so that its binder can be registered for the intent the
        // service binds with.
        StarAssistService assistant = Robolectric.buildService(StarAssistService.class, assistIntent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(assistIntent,
                new ComponentName(app, StarAssistService.class), assistant.onBind(assistIntent));
        // The assistant is used on API 18 to 23 only.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is patched through reflection and restored in finally, so later tests see the
        // real level even if starting the service throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        StarService service;
        try {
            // The service is created and started with flags 0 and start id 1. Idling the main
            // looper while still on API 23 lets the binding and posted work run before the checks.
            service = Robolectric.buildService(StarService.class).create().startCommand(0, 1).get();
            ShadowLooper.idleMainLooper();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(shadowOf(assistant).isForegroundStopped());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void manifestDeclaresTheServicesAndPermissions() throws Exception {
        Element manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getDocumentElement();
        String pkg = manifest.getAttribute("package");
        Set<String> declared = new HashSet<>();
        // "*" matches elements at every depth, so application components and uses-permission
        // entries land in one set.
        NodeList nodes = manifest.getElementsByTagName("*");
        for (int i = 0; i < nodes.getLength(); i++) {
            // The default parser is not namespace-aware, so "android:name" is matched as a literal
            // name; elements without it add an empty string.
            String name = ((Element) nodes.item(i)).getAttribute("android:name");
            // A leading dot is relative to the package attribute: ".Foo" in package "a.b" becomes
            // "a.b.Foo".
            declared.add(name.startsWith(".") ? pkg + name : name);
        }
        for (Class<? extends Service> service : new Class[]{StarService.class, StarAssistService.class}) {
            assertTrue(service.getName(), declared.contains(service.getName()));
        }
        for (String permission : new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.INTERNET, Manifest.permission.MODIFY_AUDIO_SETTINGS}) {
            assertTrue(permission, declared.contains(permission));
        }
    }
}
