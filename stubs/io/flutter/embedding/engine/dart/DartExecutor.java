// Stand-in for Flutter's DartExecutor: keeps channel handlers and what goes to Dart.
package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor
{
    public final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    public final List<String> sentToDart = new ArrayList<>(); // "channel method arguments"

    public Object invoke(String channel, String method, Object arguments)
    {
        Object[] answer = new Object[1];
        handlers.get(channel).onMethodCall(new MethodCall(method, arguments), result -> answer[0] = result);
        return answer[0];
    }
}
