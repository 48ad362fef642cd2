/*
 * Checks that the apple_push channel answers getPlatformVersion with "Android " plus
 * Build.VERSION.RELEASE. It does so both when attached through the engine and when registered by
 * the static registerWith, which is handed a supplier of the Dart executor.
 */
package com.dralenex.apple_push;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import com.dralenex.FlutterHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplePushPluginTest {
    @Test
    public void getPlatformVersionAnswersTheReleaseThroughBothRegistrations() throws Exception {
        FlutterHost host = new FlutterHost("com.dralenex.google:123-abc");
        host.attachEngine();
        assertEquals(List.of("Android " + Build.VERSION.RELEASE), host.call("apple_push", "getPlatformVersion").values);

        // No client ID is needed, since this host never attaches GooglePlugin.
        FlutterHost oldHost = new FlutterHost(null);
        ApplePushPlugin.registerWith(oldHost.engine::getDartExecutor);
        assertEquals(List.of("Android " + Build.VERSION.RELEASE), oldHost.call("apple_push", "getPlatformVersion").values);
    }
}
