// Stand-in for Flutter's MethodCall (the Flutter engine is the host and is not to be had here).
package io.flutter.plugin.common;

public class MethodCall {
    public final String method;

    public MethodCall(String method) {
        this.method = method;
    }
}
