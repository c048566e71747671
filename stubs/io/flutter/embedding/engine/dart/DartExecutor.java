// Stand-in for Flutter's embedding (the engine that runs the Dart UI, a host that is not served): only the
// members the app calls, behaving as the host does for them. See README.md.
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.systemchannels.NavigationChannel;
import io.flutter.plugin.common.BinaryMessenger;

/** Joins the app's end of the messenger to the Dart UI's end, which the tests and the start play. */
public class DartExecutor {
    private final Map<String, BinaryMessenger.BinaryMessageHandler> platformHandlers = new HashMap<>();
    private final Map<String, BinaryMessenger.BinaryMessageHandler> dartHandlers = new HashMap<>();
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
        // Each call rereads the route; Flutter's executor ignores a call once Dart runs.
        route = navigationChannel.initialRoute;
    }

    /** The route the Dart UI started on; null before its entrypoint runs. */
    public String getRoute() {
        return route;
    }

    public BinaryMessenger getBinaryMessenger() {
        return new End(platformHandlers, dartHandlers);
    }

    public BinaryMessenger getDartMessenger() {
        return new End(dartHandlers, platformHandlers);
    }

    /** The engine is destroyed: no end reaches the other any more. */
    public void detach() {
        platformHandlers.clear();
        dartHandlers.clear();
    }

    private static class End implements BinaryMessenger {
        private final Map<String, BinaryMessageHandler> own;
        private final Map<String, BinaryMessageHandler> other;

        End(Map<String, BinaryMessageHandler> own, Map<String, BinaryMessageHandler> other) {
            this.own = own;
            this.other = other;
        }

        /** A message to a channel with no handler gets an empty reply, as the host gives. */
        @Override
        public void send(String channel, Object message, BinaryReply callback) {
            BinaryReply reply = callback != null ? callback : r -> { };
            BinaryMessageHandler handler = other.get(channel);
            if (handler == null) {
                reply.reply(null);
            } else {
                // The handler runs at once on the caller's thread; Flutter's messenger delivers
                // messages and replies asynchronously.
                handler.onMessage(message, reply);
            }
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            if (handler == null) {
                own.remove(channel);
            } else {
                own.put(channel, handler);
            }
        }
    }
}
