// Stand-in for the GeneratedPluginRegistrant that the Flutter tool writes, which can't be had
// here: there are no Flutter plugins to register.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
