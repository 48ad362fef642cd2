/*
 * Tests the google_plugin and google_login channels through FlutterHost: Play-services detection,
 * the notImplemented fallback on all four channels, and the failure when no client ID is
 * configured. It also follows login from the sign-in intent through onActivityResult to the reply,
 * including cancel and rotation, and then logout. Each test builds its own host, so each starts
 * with a cleared push channel instance and its own meta-data.
 */
package com.dralenex.google;

import static com.dralenex.FlutterHost.NOT_IMPLEMENTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.dralenex.FlutterHost;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GooglePluginTest {
    /**
     * The login test expects only 123-abc, the text after the colon, as the sign-in intent's
     * ID-token client ID.
     */
    private static final String CLIENT_ID = "com.dralenex.google:123-abc";

    private FlutterHost attached() throws Exception {
        FlutterHost host = new FlutterHost(CLIENT_ID);
        host.attachEngine();
        return host;
    }

    @Test
    public void isGooglePlayAppInstalledAnswersWhetherPlayServicesAreInstalled() throws Exception {
        // Robolectric's package manager starts without com.google.android.gms. The first host
        // therefore answers false, and the second answers true once the package is installed.
        assertEquals(List.of(false), attached().call("google_plugin", "isGooglePlayAppInstalled").values);

        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        FlutterHost host = attached();
        shadowOf(host.context.getPackageManager()).installPackage(gms);
        assertEquals(List.of(true), host.call("google_plugin", "isGooglePlayAppInstalled").values);
    }

    @Test
    public void unknownMethodsAnswerNotImplementedOnEveryChannel() throws Exception {
        FlutterHost host = attached();
        for (String channel : new String[]{"google_plugin", "google_login", "google_push", "apple_push"}) {
            // The channel name is the assertion message, so a failure names the channel that
            // broke.
            assertEquals(channel, List.of(NOT_IMPLEMENTED), host.call(channel, "unknown").values);
        }
    }

    @Test
    public void attachingWithoutClientIdThrowsAfterPushIsAttached() throws Exception {
        // Covers both a missing meta-data Bundle and a Bundle without GOOGLE_CLIENT_ID.
        for (Bundle metaData : new Bundle[]{null, new Bundle()}) {
            FlutterHost host = new FlutterHost(null);
            if (metaData != null) {
                shadowOf(host.context.getPackageManager())
                        .getInternalMutablePackageInfo(host.context.getPackageName()).applicationInfo.metaData = metaData;
            }
            // The push handler is already registered when the attach throws, and the login handler
            // never appears.
            RuntimeException e = assertThrows(RuntimeException.class, host::attachEngine);
            assertEquals("未配置 GOOGLE_CLIENT_ID", e.getMessage());
            assertNotNull(host.engine.getDartExecutor().getMessageHandler("google_push"));
            assertNull(host.engine.getDartExecutor().getMessageHandler("google_login"));
        }
    }

    @Test
    public void loginStartsSignInForTheClientIdAndAnswersTheAccount() throws Exception {
        FlutterHost host = attached();
        ActivityPluginBinding activity = host.attachActivity(new Intent());
        FlutterHost.Recorder reply = host.call("google_login", "login");
        // The reply is held back until the sign-in activity returns a result.
        assertTrue(reply.values.isEmpty());

        ShadowActivity.IntentForResult signIn = shadowOf(activity.getActivity()).getNextStartedActivityForResult();
        assertEquals(9001, signIn.requestCode);
        assertEquals("123-abc", signIn.intent.getStringExtra("idTokenClientId"));
        assertTrue(signIn.intent.getBooleanExtra("requestEmail", false));

        String[] fields = {"idToken", "id", "displayName", "familyName", "givenName", "serverAuthCode", "photoUrl"};
        Bundle account = new Bundle();
        for (String key : fields) account.putString(key, key + "-value");
        account.putString("email", "ada@example.com");
        // GoogleSignInAccount reads each getter from this Bundle under the same key names.
        activity.onActivityResult(9001, Activity.RESULT_OK, new Intent().putExtra("account", account));

        Map<?, ?> result = (Map<?, ?>) reply.values.get(0);
        // A successful sign-in answers statusCode 0 with every account field. The "account" entry
        // equals the e-mail, which is also the name the Account object is built with.
        assertEquals(0, result.get("statusCode"));
        for (String key : fields) assertEquals(key + "-value", result.get(key));
        assertEquals("ada@example.com", result.get("email"));
        assertEquals("ada@example.com", result.get("account"));
    }

    @Test
    public void loginResultBranches() throws Exception {
        FlutterHost host = attached();
        ActivityPluginBinding activity = host.attachActivity(new Intent());

        FlutterHost.Recorder reply = host.call("google_login", "login");
        // A result for another request code is not consumed (false) and leaves the login
        // unanswered.
        assertFalse(activity.onActivityResult(1234, Activity.RESULT_OK, new Intent()));
        assertTrue("other request codes are not the sign-in's", reply.values.isEmpty());
        // A cancel with no data still returns false. It answers the pending login with only
        // statusCode 12501, which GoogleSignIn reports when the result carries no account.
        assertFalse(activity.onActivityResult(9001, Activity.RESULT_CANCELED, null));
        assertEquals(List.of(Map.of("statusCode", 12501)), reply.values);

        // A new login needs a new recorder, because the previous one has already received its
        // answer.
        reply = host.call("google_login", "login");
        Bundle account = new Bundle();
        account.putString("id", "7");
        activity.onActivityResult(9001, Activity.RESULT_OK, new Intent().putExtra("account", account));
        Map<?, ?> result = (Map<?, ?>) reply.values.get(0);
        assertEquals("7", result.get("id"));
        // Fields that are null, here the e-mail-based account and the photo URL, are left out of
        // the map rather than sent as null.
        assertFalse(result.containsKey("account"));
        assertFalse(result.containsKey("photoUrl"));
    }

    @Test
    public void loginAfterRotationStartsFromTheNewActivityAndAnswers() throws Exception {
        FlutterHost host = attached();
        host.attachActivity(new Intent());
        // Simulates a rotation: the plugin detaches for the configuration change and reattaches
        // with a different activity. Login must then start the sign-in screen from that new
        // activity and take its result.
        host.googlePlugin.onDetachedFromActivityForConfigChanges();
        ActivityPluginBinding rotated = new ActivityPluginBinding(Robolectric.buildActivity(Activity.class).setup().get());
        host.googlePlugin.onReattachedToActivityForConfigChanges(rotated);

        FlutterHost.Recorder reply = host.call("google_login", "login");
        assertEquals(9001, shadowOf(rotated.getActivity()).getNextStartedActivityForResult().requestCode);
        rotated.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(Map.of("statusCode", 12501)), reply.values);
    }

    @Test
    public void logoutAnswersTrue() throws Exception {
        FlutterHost host = attached();
        host.attachActivity(new Intent());
        // Sign-out completes at once, and logout answers true.
        assertEquals(List.of(true), host.call("google_login", "logout").values);
    }
}
