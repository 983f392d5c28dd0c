// Stand-in for the jnlua binding's JavaFunction: a Java function that Lua can call.
package com.naef.jnlua;

public interface JavaFunction {
	/** Reads its arguments from L's frame, pushes its results and returns how many they are. */
	int invoke(LuaState L);
}
