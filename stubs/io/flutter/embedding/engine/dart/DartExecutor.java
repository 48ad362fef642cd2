// Stand-in for Flutter's DartExecutor (the Flutter engine is the host and is not to be had here):
// keeps each channel's handler under the channel's name, where the Dart side looks it up.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, Object> handlers = new HashMap<>();

    @Override
    public void setMessageHandler(String channel, Object handler) {
        handlers.put(channel, handler);
    }

    @Override
    public Object getMessageHandler(String channel) {
        return handlers.get(channel);
    }
}
