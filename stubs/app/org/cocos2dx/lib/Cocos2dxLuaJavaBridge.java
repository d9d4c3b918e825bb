/*
 * Stand-in for the Cocos2d-x engine's Lua bridge, not the engine: there is no Lua here. Each call
 * is logged and kept in CALLS, which the start class and the tests read.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "LuaStandIn";
    /** "function <handle> <value>", "release <handle>" or "global <name> <value>", in call order. */
    public static final List<String> CALLS = new CopyOnWriteArrayList<String>();

    private static int record(String call) {
        Log.i(TAG, call);
        System.out.println("[Lua] " + call);
        CALLS.add(call);
        // Always 0; the engine's native calls return a value from the Lua side.
        return 0;
    }

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        return record("function " + luaFunctionId + " " + value);
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        return record("release " + luaFunctionId);
    }

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        return record("global " + luaFunctionName + " " + value);
    }
}
