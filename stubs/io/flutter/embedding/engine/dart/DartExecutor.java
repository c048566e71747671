// Stand-in for Flutter's embedding (the engine that runs the Dart UI, a host that is not served): only the
// members the app calls, behaving as the host does for them. See README.md.
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.systemchannels.NavigationChannel;
import io.flutter.plugin.common.BinaryMessenger;

/** The app's end of the messenger; getDartMessenger() is the Dart UI's end, which test and example play. */
public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> platformHandlers = new HashMap<>();
    private final Map<String, BinaryMessageHandler> dartHandlers = new HashMap<>();
    private final NavigationChannel navigationChannel;
    private String route;

    public DartExecutor(NavigationChannel navigationChannel) {
        this.navigationChannel = navigationChannel;
    }

    public static class DartEntrypoint {
        public static DartEntrypoint createDefault() {
            return new DartEntrypoint();
        }
    }

    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
        route = navigationChannel.initialRoute;
    }

    /** The route the Dart UI started on; null before its entrypoint runs. */
    public String getRoute() {
        return route;
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    public BinaryMessenger getDartMessenger() {
        return new BinaryMessenger() {
            @Override
            public void send(String channel, Object message, BinaryReply callback) {
                deliver(platformHandlers, channel, message, callback);
            }

            @Override
            public void setMessageHandler(String channel, BinaryMessageHandler handler) {
                register(dartHandlers, channel, handler);
            }
        };
    }

    @Override
    public void send(String channel, Object message, BinaryReply callback) {
        deliver(dartHandlers, channel, message, callback);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        register(platformHandlers, channel, handler);
    }

    /** The engine is destroyed: no end reaches the other any more. */
    public void detach() {
        platformHandlers.clear();
        dartHandlers.clear();
    }

    /** A message to a channel with no handler gets an empty reply, as the host gives. */
    private static void deliver(Map<String, BinaryMessageHandler> handlers, String channel, Object message, BinaryReply callback) {
        BinaryReply reply = callback != null ? callback : r -> { };
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(message, reply);
        }
    }

    private static void register(Map<String, BinaryMessageHandler> handlers, String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }
}
