/*
 * Calls a Lua function by its numeric id, passing it one string argument.
 */
package com.ixnonex.luaj;

public interface LuaJInterface {
	public void callLuaFunctionWithString(int funcId, String args);
}
