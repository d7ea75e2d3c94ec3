// Stand-in for the Flutter engine's messenger: where the Dart side's channel calls arrive and
// where native calls into Dart are kept. No codec and no engine: Dart is played by its caller.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    /** Each call native code made on the Dart side, as "channel" and its MethodCall. */
    public final List<Map.Entry<String, MethodCall>> dartCalls = new ArrayList<>();

    void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    void toDart(String channel, MethodCall call) {
        dartCalls.add(new java.util.AbstractMap.SimpleEntry<>(channel, call));
    }

    public boolean hasChannel(String channel) {
        return handlers.containsKey(channel);
    }

    /** The Dart side calls a channel's method; the returned Reply fills once native code answers. */
    public Reply call(String channel, String method, Map<String, Object> arguments) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            throw new IllegalArgumentException("No handler for channel " + channel);
        }
        Reply reply = new Reply();
        handler.onMethodCall(new MethodCall(method, arguments), reply);
        return reply;
    }

    /** What the Dart side receives for one call: a value, an error or notImplemented. */
    public static class Reply implements MethodChannel.Result {
        public boolean answered;
        public Object value;
        public String errorCode;
        public boolean notImplemented;

        private void answer() {
            if (answered) {
                throw new IllegalStateException("Reply already submitted");
            }
            answered = true;
        }

        @Override
        public void success(Object result) {
            answer();
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            answer();
            this.errorCode = errorCode;
        }

        @Override
        public void notImplemented() {
            answer();
            notImplemented = true;
        }

        @Override
        public String toString() {
            return !answered ? "(no reply yet)" : notImplemented ? "notImplemented"
                    : errorCode != null ? "error " + errorCode : "success " + value;
        }
    }
}
