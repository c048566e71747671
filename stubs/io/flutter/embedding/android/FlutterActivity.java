// Stand-in for Flutter's embedding (the engine that runs the Dart UI, a host that is not served): only the
// members the app calls, behaving as the host does for them. See README.md.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null engine stays null here; Flutter's activity would then create its own.
        flutterEngine = provideFlutterEngine(this);
        configureFlutterEngine(flutterEngine);
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public String getInitialRoute() {
        return getIntent().getStringExtra("route");
    }
}
