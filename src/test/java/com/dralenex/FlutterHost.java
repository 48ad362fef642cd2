package com.dralenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;

import com.dralenex.apple_push.ApplePushPlugin;
import com.dralenex.google.GooglePlugin;
import com.dralenex.google.GooglePushChannel;
import com.google.firebase.messaging.FirebaseMessagingService;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Does Flutter's and the app's part for the tests and ExampleHost: the app's meta-data, one engine
 * with its plugin binding, the plugin registrant, an activity, and the Dart side's calls and
 * listens.
 */
public class FlutterHost {
    public static final String NOT_IMPLEMENTED = "notImplemented";
    /** ExampleHost sets this to print every reply and event as it comes. */
    public static boolean echo;

    public final Context context = RuntimeEnvironment.getApplication();
    public final FlutterEngine engine = new FlutterEngine();
    public final FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(context, engine);
    public final GooglePlugin googlePlugin;

    /** A new app process whose meta-data holds GOOGLE_CLIENT_ID, or no meta-data when null. */
    public FlutterHost(String googleClientId) throws ReflectiveOperationException {
        java.lang.reflect.Field instance = GooglePushChannel.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Bundle metaData = null;
        if (googleClientId != null) {
            metaData = new Bundle();
            metaData.putString("GOOGLE_CLIENT_ID", googleClientId);
        }
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = metaData;
        googlePlugin = new GooglePlugin();
    }

    /** What Flutter's plugin registrant does on engine start. */
    public void attachEngine() {
        googlePlugin.onAttachedToEngine(binding);
        new ApplePushPlugin().onAttachedToEngine(binding);
    }

    /** Starts an activity with the intent and attaches it to the plugins. */
    public ActivityPluginBinding attachActivity(Intent intent) {
        Activity activity = Robolectric.buildActivity(Activity.class, intent).setup().get();
        ActivityPluginBinding activityBinding = new ActivityPluginBinding(activity);
        googlePlugin.onAttachedToActivity(activityBinding);
        return activityBinding;
    }

    /** The service Android starts for a push: found by its action in the library's manifest. */
    public FirebaseMessagingService pushService() throws ClassNotFoundException {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(push, 0);
        Class<?> service = Class.forName(found.get(0).serviceInfo.name);
        return Robolectric.buildService(service.asSubclass(FirebaseMessagingService.class), push).create().get();
    }

    public Recorder call(String channel, String method) {
        Recorder reply = new Recorder(channel + "/" + method);
        ((MethodChannel.MethodCallHandler) engine.getDartExecutor().getMessageHandler(channel)).onMethodCall(new MethodCall(method), reply);
        idle();
        return reply;
    }

    public Recorder listen(String channel) {
        Recorder events = new Recorder(channel);
        ((EventChannel.StreamHandler) engine.getDartExecutor().getMessageHandler(channel)).onListen(null, events);
        idle();
        return events;
    }

    /** Runs what was posted to the main thread: task listeners and events. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Dart side of one call or one stream: every reply or event, in order. */
    public static class Recorder implements MethodChannel.Result, EventChannel.EventSink {
        public final List<Object> values = new ArrayList<>();
        public boolean ended;
        private final String name;

        public Recorder(String name) {
            this.name = name;
        }

        @Override
        public void success(Object value) {
            values.add(value);
            if (echo) System.out.println(name + ": " + value);
        }

        @Override
        public void notImplemented() {
            success(NOT_IMPLEMENTED);
        }

        @Override
        public void endOfStream() {
            ended = true;
            if (echo) System.out.println(name + ": end of stream");
        }
    }
}
