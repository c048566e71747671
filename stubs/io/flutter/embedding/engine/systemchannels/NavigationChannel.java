// Stand-in for Flutter's embedding (the engine that runs the Dart UI, a host that is not served): only the
// members the app calls, behaving as the host does for them. See README.md.
package io.flutter.embedding.engine.systemchannels;

public class NavigationChannel {
    /** The route that the Dart UI reads when its entrypoint runs. */
    public String initialRoute = "/";

    public void setInitialRoute(String initialRoute) {
        // Kept only; Flutter's channel sends it to Dart.
        this.initialRoute = initialRoute;
    }
}
