/*
 * Stand-in for the cocos2d-x engine's Java-to-Lua bridge (the engine and its Lua scripts are not
 * rebuilt here): it prints each call that reaches Lua, one line a call.
 */
package org.cocos2dx.lib;

public class Cocos2dxLuaJavaBridge {

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		System.out.println("[lua] function#" + luaFunctionId + "(" + value + ")");
		return 0;
	}

	public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		System.out.println("[lua] " + luaFunctionName + "(" + value + ")");
		return 0;
	}
}
