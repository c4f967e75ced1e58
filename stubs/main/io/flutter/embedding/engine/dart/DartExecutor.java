// Stand-in for Flutter's DartExecutor, which is the app's binary messenger. No Dart runs: call()
// plays Dart's part, invoking a method on a named channel and returning its Reply. Objects pass
// as they are, with no message codec.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class DartExecutor {
    public final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public DartExecutor getBinaryMessenger() {
        return this;
    }

    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        handlers.get(channel).onMethodCall(new MethodCall(method, arguments), reply);
        return reply;
    }

    // What the app answered: a value, an error, or not implemented; done once it has answered.
    public static final class Reply implements MethodChannel.Result {
        public volatile boolean done;
        public Object value;
        public String errorCode;
        public String errorMessage;
        public Object errorDetails;
        public boolean notImplemented;

        @Override
        public void success(Object result) {
            value = result;
            done = true;
        }

        @Override
        public void error(String code, String message, Object details) {
            errorCode = code;
            errorMessage = message;
            errorDetails = details;
            done = true;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            done = true;
        }

        @Override
        public String toString() {
            return notImplemented ? "not implemented" : errorCode != null ? errorCode + ": " + errorMessage : String.valueOf(value);
        }
    }
}
