/*
 * Answers the "apple_push" method channel on Android: the one handled call, getPlatformVersion,
 * replies with "Android " plus the OS release string, and any other method name gets
 * notImplemented.
 */
package com.dralenex.apple_push;

import android.os.Build;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.Registrar;

public class ApplePushPlugin implements FlutterPlugin, MethodCallHandler {
  // Registration for projects using the old plugin API; equivalent to onAttachedToEngine.
  public static void registerWith(Registrar registrar) {
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "apple_push");
    channel.setMethodCallHandler(new ApplePushPlugin());
  }

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    // Each attach installs a fresh handler instance; the class has no fields, so nothing is shared
    // between handlers.
    final MethodChannel channel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "apple_push");
    channel.setMethodCallHandler(new ApplePushPlugin());
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
    if (call.method.equals("getPlatformVersion")) {
      // For example, on a device whose release string is "13" the reply is "Android 13".
      result.success("Android " + Build.VERSION.RELEASE);
    } else {
      result.notImplemented();
    }
  }

  /**
   * No teardown is done here because the channel is not held in any field.
   */
  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
  }
}
