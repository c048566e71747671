// Stand-in for Flutter's embedding (the engine that runs the Dart UI, a host that is not served): only the
// members the app calls, behaving as the host does for them. See README.md.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.systemchannels.NavigationChannel;
import io.flutter.plugin.platform.PlatformViewsController;

public class FlutterEngine {
    private final NavigationChannel navigationChannel = new NavigationChannel();
    private final DartExecutor dartExecutor = new DartExecutor(navigationChannel);
    private final PlatformViewsController platformViewsController = new PlatformViewsController();

    /**
     * The context is ignored; Flutter's engine uses it to start its native side.
     */
    public FlutterEngine(Context context) {
    }

    public NavigationChannel getNavigationChannel() {
        return navigationChannel;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }

    public void destroy() {
        dartExecutor.detach();
    }
}
