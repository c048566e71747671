// Stand-in for Flutter's embedding (the engine that runs the Dart UI, a host that is not served): only the
// members the app calls, behaving as the host does for them. See README.md.
package io.flutter.embedding.engine;

import java.util.HashMap;
import java.util.Map;

public class FlutterEngineCache {
    private static final FlutterEngineCache INSTANCE = new FlutterEngineCache();
    private final Map<String, FlutterEngine> engines = new HashMap<>();

    public static FlutterEngineCache getInstance() {
        return INSTANCE;
    }

    public FlutterEngine get(String engineId) {
        return engines.get(engineId);
    }

    public void put(String engineId, FlutterEngine engine) {
        // Stores null as given; Flutter's cache removes the id instead.
        engines.put(engineId, engine);
    }

    public void clear() {
        engines.clear();
    }
}
