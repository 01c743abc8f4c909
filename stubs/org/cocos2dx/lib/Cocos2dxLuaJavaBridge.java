// Stand-in for the cocos2d-x Lua bridge, the Lua VM's side: "Lua functions" are Java callbacks
// registered by id, Lua globals are registered by name.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Unlike cocos2d-x, which calls into the Lua VM natively, this stub runs Java callbacks registered
 * here; an unknown id or name logs an error and returns 0.
 */
public class Cocos2dxLuaJavaBridge {

    public interface LuaFunction {
        int call(String value);
    }

    private static final String TAG = "Cocos2dxLuaJavaBridge";
    private static final Map<Integer, LuaFunction> functions = new ConcurrentHashMap<>();
    private static final Map<String, LuaFunction> globals = new ConcurrentHashMap<>();

    public static void registerLuaFunction(int functionId, LuaFunction function) {
        functions.put(functionId, function);
    }

    public static void registerLuaGlobalFunction(String name, LuaFunction function) {
        globals.put(name, function);
    }

    public static int callLuaFunctionWithString(int functionId, String value) {
        Log.d(TAG, "call function " + functionId + ": " + value);
        return call(functions.get(functionId), value);
    }

    public static int callLuaGlobalFunctionWithString(String name, String value) {
        Log.d(TAG, "call global " + name + ": " + value);
        return call(globals.get(name), value);
    }

    public static void releaseLuaFunction(int functionId) {
        Log.d(TAG, "release function " + functionId);
        functions.remove(functionId);
    }

    private static int call(LuaFunction function, String value) {
        if (function == null) {
            Log.e(TAG, "no such Lua function");
            return 0;
        }
        return function.call(value);
    }
}
