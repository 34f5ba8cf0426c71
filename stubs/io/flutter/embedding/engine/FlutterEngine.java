// Stand-in for the Flutter embedding's FlutterEngine, which no registry serves here: holds the
// DartExecutor through which method calls reach the app's channels.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    /**
     * The context is ignored here; Flutter's engine uses it to load and start its native code.
     */
    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
