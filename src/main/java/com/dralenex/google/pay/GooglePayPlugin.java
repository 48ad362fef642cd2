/*
 * Every Flutter engine and activity lifecycle callback here has an empty body. Attaching,
 * detaching or rotating around this plugin therefore registers no handler, keeps no binding and
 * does not touch the other plugins.
 */
package com.dralenex.google.pay;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

/**
 * Pay channel that GooglePlugin attaches after push and login; it serves no channel or method yet.
 */
public class GooglePayPlugin implements FlutterPlugin, ActivityAware {

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    }

    /**
     * The activity binding is not kept, so no activity results or new intents reach this class.
     */
    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
    }

    @Override
    public void onDetachedFromActivity() {
    }
}
