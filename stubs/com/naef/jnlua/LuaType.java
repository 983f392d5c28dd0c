// Stand-in for the jnlua binding's LuaType: Lua's value types, in Lua's own order.
package com.naef.jnlua;

public enum LuaType {
	NIL, BOOLEAN, LIGHTUSERDATA, NUMBER, STRING, TABLE, FUNCTION, USERDATA, THREAD
}
