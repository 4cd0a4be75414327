// Stand-in for Flutter's MethodChannel.
package io.flutter.plugin.common;

import io.flutter.embedding.engine.dart.DartExecutor;

public class MethodChannel
{
    public interface MethodCallHandler
    {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result
    {
        void success(Object result);

        default void notImplemented()
        {
        }
    }

    private final DartExecutor messenger;
    private final String name;

    public MethodChannel(DartExecutor messenger, String name)
    {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler)
    {
        messenger.handlers.put(name, handler);
    }

    /**
     * Only records the call as text; Flutter's sends it to Dart.
     */
    public void invokeMethod(String method, Object arguments)
    {
        messenger.sentToDart.add(name + " " + method + " " + arguments);
    }
}
