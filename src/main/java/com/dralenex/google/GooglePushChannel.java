/*
 * Singleton that relays Firebase messaging events to Dart over the "google_push/event" stream and
 * answers "requestToken" on the "google_push" method channel. Messages, new tokens and
 * notification taps that arrive while no stream listener is subscribed are buffered: every message
 * and every tap, but only the latest token. onListen replays them in that order. Each event map is
 * built under the instance lock and posted to the main looper, where the sink is checked again
 * because it may have been cancelled in between. Taps are detected by a "google.message_id" extra
 * in the launching intent at activity attach and in later new intents.
 */
package com.dralenex.google;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.RemoteMessage;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GooglePushChannel implements
        /// Flutter Plugin 开始
        FlutterPlugin,
        MethodCallHandler,
        EventChannel.StreamHandler,
        /// Flutter Plugin 结束


        /// Activity 回调
        ActivityAware,
        PluginRegistry.NewIntentListener
        /// Activity 回调结束
{
    /**
     * Created lazily by getInstance and shared by the messaging service, GooglePlugin and both
     * channels registered below.
     */
    private static GooglePushChannel instance;

    /**
     * Set only between onListen and onCancel; while it is null, the send methods buffer events
     * instead of emitting them.
     */
    private EventChannel.EventSink eventSink;
    private ArrayList<RemoteMessage> messages = new ArrayList<>();
    private String newToken;// 新的Token，当页面没初始化完成前，缓存这个FirebaseToken
    private ArrayList<Map<String, Object>> actionNotification = new ArrayList<>();// 每次点击操作，附带的push消息；当页面没初始化完成前进行缓存
    /**
     * Posts events to the main thread, because Flutter requires EventSink calls there, while
     * Firebase delivers messages on a background thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private GooglePushChannel() {
    }

    /**
     * Synchronized so that concurrent first calls from the service thread and the main thread
     * still create a single instance.
     */
    static synchronized GooglePushChannel getInstance() {
        if (instance == null) {
            instance = new GooglePushChannel();
        }
        return instance;
    }

    // 请求用户的token
    private void requestToken(final MethodChannel.Result result) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                // A failed task or a missing result is replied as a null token, not as an error.
                if (!task.isSuccessful() || task.getResult() == null) {
                    result.success(null);
                } else {
                    String token = task.getResult().getToken();
                    result.success(token);
                }
            }
        });
    }

    synchronized void sendMessage(final RemoteMessage message) {
        if (eventSink != null) {
            final HashMap<String, Object> resultMap = new HashMap<>();
            resultMap.put("method", "onMessageReceived");

            HashMap<String, Object> remoteMessageMap = new HashMap<>();
            // The nested map is put before it is filled; the entries added afterwards still reach
            // Dart because the same map object is posted.
            resultMap.put("RemoteMessage", remoteMessageMap);
            remoteMessageMap.put("collapse_key", message.getCollapseKey());
            remoteMessageMap.put("from", message.getFrom());
            remoteMessageMap.put("message_id", message.getMessageId());
            remoteMessageMap.put("message_type", message.getMessageType());
            remoteMessageMap.put("original_priority", message.getOriginalPriority());
            remoteMessageMap.put("priority", message.getPriority());
            remoteMessageMap.put("sent_time", message.getSentTime());
            remoteMessageMap.put("to", message.getTo());
            remoteMessageMap.put("ttl", message.getTtl());
            remoteMessageMap.put("data", message.getData());

            HashMap<String, Object> notificationMap = new HashMap<>();
            // The "notification" key is always present; it holds an empty map when the message has
            // no notification payload.
            remoteMessageMap.put("notification", notificationMap);
            RemoteMessage.Notification notification = message.getNotification();
            if (notification != null) {
                notificationMap.put("body", notification.getBody());
                notificationMap.put("body_localization_args", notification.getBodyLocalizationArgs());
                notificationMap.put("body_localization_key", notification.getBodyLocalizationKey());
                notificationMap.put("channel_id", notification.getChannelId());
                notificationMap.put("click_action", notification.getClickAction());
                notificationMap.put("color", notification.getColor());
                notificationMap.put("icon", notification.getIcon());
                // Uris are sent as strings because Flutter's standard message codec cannot encode
                // a Uri object.
                notificationMap.put("image_url", notification.getImageUrl() == null ? null : notification.getImageUrl().toString());
                notificationMap.put("link", notification.getLink() != null ? notification.getLink().toString() : null);
                notificationMap.put("sound", notification.getSound());
                notificationMap.put("tag", notification.getTag());
                notificationMap.put("title", notification.getTitle());
                notificationMap.put("title_localization_args", notification.getTitleLocalizationArgs());
                notificationMap.put("title_localization_key", notification.getTitleLocalizationKey());
            }

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again here because onCancel may have cleared the sink after this
                    // runnable was posted.
                    if (eventSink != null) eventSink.success(resultMap);
                }
            });
        } else {
            messages.add(message);
        }
    }

    synchronized void sendToken(String token) {
        if (eventSink != null) {
            final HashMap<String, Object> resultMap = new HashMap<>();
            resultMap.put("method", "onNewToken");
            resultMap.put("token", token);

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (eventSink != null) eventSink.success(resultMap);
                }
            });
        } else {
            // Only the latest token is kept; a second token arriving before a listener subscribes
            // overwrites the first.
            newToken = token;
        }
    }

    private synchronized void sendActionNotification(Map<String, Object> map) {
        if (eventSink != null) {
            final HashMap<String, Object> resultMap = new HashMap<>();
            resultMap.put("method", "onActionNotification");
            resultMap.put("ActionNotification", map);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (eventSink != null) eventSink.success(resultMap);
                }
            });
        } else {
            actionNotification.add(map);
        }
    }

    /// 插件回调开始

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        final MethodChannel methodChannel = new MethodChannel(binding.getBinaryMessenger(), "google_push");
        final EventChannel eventChannel = new EventChannel(binding.getBinaryMessenger(), "google_push/event");
        // Both channels route to the singleton, so stream state and buffers are shared with the
        // messaging service.
        methodChannel.setMethodCallHandler(GooglePushChannel.getInstance());
        eventChannel.setStreamHandler(GooglePushChannel.getInstance());
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // Ending the stream here means later events are buffered until the next onListen.
        onCancel(null);
    }


    /// 开始监听Flutter通道

    @Override
    public synchronized void onListen(Object arguments, EventChannel.EventSink events) {
        // A new subscription ends the previous stream first, so only one sink ever receives
        // events.
        if (eventSink != null) {
            eventSink.endOfStream();
            eventSink = null;
        }
        eventSink = events;

        // 如果有缓存的Token，则发送
        if (newToken != null) {
            // The sink is already set, so this call posts the token instead of caching it again;
            // Java's reentrant lock allows the nested synchronized call.
            sendToken(newToken);
            newToken = null;
        }

        // 如果有缓存消息，则发送
        if (messages.size() > 0) {
            // The size stays fixed during the loop because sendMessage, with the sink set, never
            // adds to the list; the list is cleared only after all messages are posted.
            int length = messages.size();
            for (int i = 0; i < length; i++) {
                RemoteMessage message = messages.get(i);
                sendMessage(message);
            }
            messages.clear();
        }

        // 如果有缓存的actionNotification，则发送
        if (actionNotification.size() > 0) {
            int length = actionNotification.size();
            for (int i = 0; i < length; i++) {
                sendActionNotification(actionNotification.get(i));
            }
            actionNotification.clear();
        }
    }

    @Override
    public synchronized void onCancel(Object arguments) {
        if (eventSink != null) {
            eventSink.endOfStream();
            eventSink = null;
        }
    }

    /// Flutter方法回调

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        switch (call.method) {
            case "requestToken": {
                requestToken(result);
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
        //从推送消息跳到app时的判断
        Bundle bundle = binding.getActivity().getIntent().getExtras();
        if (bundle != null) {
            // A "google.message_id" extra marks an intent started from a tapped push notification;
            // every extra is copied into the map sent to Dart.
            if (bundle.getString("google.message_id") != null) {
                Set<String> set = bundle.keySet();
                Map<String, Object> map = new HashMap<>();
                for (String key : set) {
                    map.put(key, bundle.get(key));
                }
                getInstance().sendActionNotification(map);
            }
        }
        // Registered so taps that arrive while this activity is already running are caught in
        // onNewIntent.
        binding.addOnNewIntentListener(this);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        // The new binding after a config change needs its own listener to keep catching
        // notification taps.
        binding.addOnNewIntentListener(this);
    }

    @Override
    public void onDetachedFromActivity() {
    }

    /// 新Intent回调

    @Override
    public boolean onNewIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.getString("google.message_id") != null) {
                Set<String> set = bundle.keySet();
                Map<String, Object> map = new HashMap<>();
                for (String key : set) {
                    map.put(key, bundle.get(key));
                }
                getInstance().sendActionNotification(map);
            }
        }
        // Returns false so other new-intent listeners still receive the intent.
        return false;
    }
}
