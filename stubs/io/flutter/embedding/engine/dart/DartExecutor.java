// Stand-in for the Flutter embedding's DartExecutor, which no registry serves here: the
// BinaryMessenger of an engine. It keeps the handler of each channel by name, and send hands a
// method call to the handler of its channel, whose reply goes to the given Result.
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        synchronized (handlers) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler;
        synchronized (handlers) {
            handler = handlers.get(channel);
        }
        if (handler == null) {
            // nobody listens on this channel, as when the app side registered no handler
            result.notImplemented();
            return;
        }
        // This runs on the caller's thread; Flutter hands platform messages to handlers on the
        // main thread.
        handler.onMethodCall(call, result);
    }
}
