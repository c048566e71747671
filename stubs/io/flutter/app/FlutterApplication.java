// Stand-in for Flutter's embedding (the engine that runs the Dart UI, a host that is not served): only the
// members the app calls, behaving as the host does for them. See README.md.
package io.flutter.app;

import android.app.Application;

/**
 * Empty here; Flutter's FlutterApplication starts its loader in onCreate.
 */
public class FlutterApplication extends Application {
}
