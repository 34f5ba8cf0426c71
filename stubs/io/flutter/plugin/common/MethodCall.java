// Stand-in for Flutter's MethodCall, which no registry serves here: the name and arguments of a
// call on a method channel.
package io.flutter.plugin.common;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
