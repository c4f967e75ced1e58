// Stand-in for Flutter's FlutterFragmentActivity (Flutter's embedding is served by no registry
// here): a plain Activity that, once created, makes its FlutterEngine and hands it to
// configureFlutterEngine, as the real host does. No Dart code runs.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterFragmentActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine();
        configureFlutterEngine(flutterEngine);
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    // The real one registers the generated plugins; this host has none.
    public void configureFlutterEngine(FlutterEngine engine) {
    }
}
