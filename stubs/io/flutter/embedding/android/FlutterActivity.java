// Stand-in for the Flutter embedding's FlutterActivity, which no registry serves here: a plain
// Activity that in onCreate builds a FlutterEngine and hands it to configureFlutterEngine, so a
// subclass registers its method channels. No Dart code runs; calls reach the channels through
// the engine's DartExecutor.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
    }

    /**
     * Empty here; Flutter's own FlutterActivity registers the app's generated plugins in this
     * method.
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    /** The engine built in onCreate, or null before it. */
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
