/*
 * Runs one sample session end to end through FlutterHost. It attaches both plugins and an activity
 * and opens the push event stream. It then calls Play-services detection, the token request, login
 * and logout, and finally plays a push service's token refresh and notification message.
 */
package com.dralenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: a Flutter app with both plugins, run under Robolectric, printing every reply and
 * event as it comes. Run it with {@code mvn -B test -Dtest=ExampleHost}.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    @Test
    public void run() throws Exception {
        // The flag is static, so every Recorder made afterwards in this JVM prints as well.
        FlutterHost.echo = true;
        FlutterHost host = new FlutterHost("com.dralenex.google:123-abc.apps.googleusercontent.com");
        host.attachEngine();
        ActivityPluginBinding activity = host.attachActivity(new Intent());
        // Listening before any push happens sends the later token and message straight to this
        // stream, rather than leaving them buffered for a later listener.
        host.listen("google_push/event");

        host.call("google_plugin", "isGooglePlayAppInstalled");
        host.call("google_push", "requestToken");

        // Login answers nothing yet: it starts the sign-in screen for a result, and that screen's
        // intent carries the requested ID-token client ID.
        host.call("google_login", "login");
        Intent signIn = shadowOf(activity.getActivity()).getNextStartedActivityForResult().intent;
        String clientId = signIn.getStringExtra("idTokenClientId");
        System.out.println("sign-in screen asked an ID token for " + clientId);
        Bundle account = new Bundle();
        account.putString("id", "1001");
        account.putString("email", "ada@example.com");
        account.putString("displayName", "Ada Lovelace");
        account.putString("idToken", "id-token-for-" + clientId);
        // 9001 is the request code the login tests expect. GoogleSignIn reads the Bundle under
        // "account" back as the signed-in account.
        activity.onActivityResult(9001, Activity.RESULT_OK, new Intent().putExtra("account", account));

        host.call("google_login", "logout");
        host.call("apple_push", "getPlatformVersion");

        FirebaseMessagingService service = host.pushService();
        System.out.println("push service found by its action: " + service.getClass().getName());
        service.onNewToken("refreshed-token");
        Bundle notification = new Bundle();
        notification.putString("title", "Order shipped");
        notification.putString("body", "Your order is on its way");
        Bundle message = new Bundle();
        message.putString("message_id", "m-1");
        message.putString("from", "sender-1");
        message.putBundle("notification", notification);
        service.onMessageReceived(new RemoteMessage(message));
        // The message event is posted to the main looper, so it is not printed until the looper is
        // idled.
        FlutterHost.idle();
    }
}
