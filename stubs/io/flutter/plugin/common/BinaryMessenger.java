// Stand-in for Flutter's BinaryMessenger, which no registry serves here. Messages are not
// encoded to bytes: a channel's handler is kept by name and method calls are handed to it as
// they are.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sets the handler of a channel; null removes it. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /**
     * Hands a method call to the handler of the channel; its reply (or notImplemented when the
     * channel has no handler) goes to result.
     */
    void send(String channel, MethodCall call, MethodChannel.Result result);
}
