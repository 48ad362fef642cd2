// Stand-in for Flutter's BinaryMessenger (the Flutter engine is the host and is not to be had
// here). No message codec: a channel's handler is kept as it is, under the channel's name.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMessageHandler(String channel, Object handler);

    Object getMessageHandler(String channel);
}
