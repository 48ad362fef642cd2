/*
 * Entry plugin that owns the "google_plugin" channel and fans every engine and activity lifecycle
 * callback out to three sub-plugins: the push singleton, a login channel and a pay plugin. Each
 * sub-plugin registers its own channel when it receives the forwarded engine binding, so this
 * class handles none of their calls. Its own channel answers only isGooglePlayAppInstalled, which
 * checks for the Google Play services package once and caches the answer. onAttachedToEngine must
 * run before that call, since it sets the context the check reads.
 */
package com.dralenex.google;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.dralenex.google.pay.GooglePayPlugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.ArrayList;
import java.util.List;

public class GooglePlugin implements
        /// Flutter Plugin 开始
        FlutterPlugin,
        MethodCallHandler,
        /// Flutter Plugin 结束

        /// Activity 回调开始
        ActivityAware
        /// Activity 回调结束
{
    private Context context = null;
    /**
     * Boxed so that null means "not checked yet"; the first check stores true or false here for
     * all later calls.
     */
    private Boolean hasGooglePlay;
    // 推送的 Channel
    private GooglePushChannel pushChannel = GooglePushChannel.getInstance();
    // 登录的 Channel
    private GoogleLoginChannel loginChannel = new GoogleLoginChannel();
    // 支付的 Channel
    private GooglePayPlugin payChannel = new GooglePayPlugin();

    /**
     * Filled in onAttachedToEngine in the order push, login, pay; every forwarding loop below runs
     * in that order.
     */
    private List<FlutterPlugin> flutterPluginList = new ArrayList<>();
    private List<ActivityAware> activityAwares = new ArrayList<>();


    /**
     * Requires context, which onAttachedToEngine sets.
     */
    private boolean isGooglePlayAppInstalled() {
        if (hasGooglePlay == null) {
            PackageManager pm = context.getPackageManager();
            try {
                // getPackageInfo throws NameNotFoundException when the package is absent, which
                // the catch maps to false; a found package gives true.
                hasGooglePlay = pm.getPackageInfo("com.google.android.gms", 0) != null;
            } catch (PackageManager.NameNotFoundException e) {
                hasGooglePlay = false;
            }
        }
        return hasGooglePlay;
    }

    /// 插件回调开始

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        final MethodChannel channel = new MethodChannel(binding.getBinaryMessenger(), "google_plugin");
        channel.setMethodCallHandler(this);

        context = binding.getApplicationContext();

        flutterPluginList.add(pushChannel);
        flutterPluginList.add(loginChannel);
        flutterPluginList.add(payChannel);

        activityAwares.add(pushChannel);
        activityAwares.add(loginChannel);
        activityAwares.add(payChannel);


        // If the login channel finds no client id, its attach throws and the loop stops before the
        // pay plugin is attached.
        for (FlutterPlugin plugin : flutterPluginList) {
            plugin.onAttachedToEngine(binding);
        }
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        for (FlutterPlugin plugin : flutterPluginList) {
            plugin.onDetachedFromEngine(binding);
        }
    }

    /// Flutter方法回调

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        switch (call.method) {
            case "isGooglePlayAppInstalled": {
                result.success(isGooglePlayAppInstalled());
                break;
            }

            default: {
                result.notImplemented();
                break;
            }
        }
    }

    /// 监听Activity生命周期

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // The login channel needs its engine attach to have built its sign-in options before this
        // forwards the activity to it.
        for (ActivityAware activityAware : activityAwares) {
            activityAware.onAttachedToActivity(binding);
        }
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        for (ActivityAware activityAware : activityAwares) {
            activityAware.onDetachedFromActivityForConfigChanges();
        }
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        for (ActivityAware activityAware : activityAwares) {
            activityAware.onReattachedToActivityForConfigChanges(binding);
        }
    }

    @Override
    public void onDetachedFromActivity() {
        for (ActivityAware activityAware : activityAwares) {
            activityAware.onDetachedFromActivity();
        }
    }
}
