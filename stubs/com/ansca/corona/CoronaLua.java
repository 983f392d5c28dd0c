// Stand-in for the host engine's CoronaLua: Lua events, listener references and their dispatch.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

import java.util.HashMap;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

public class CoronaLua {
	private static final HashMap<Integer, LuaValue> references = new HashMap<Integer, LuaValue>();
	private static int lastReference;

	/** Pushes a new event table with the given name. */
	public static void newEvent(LuaState L, String name) {
		LuaTable event = new LuaTable();
		event.set("name", name);
		L.push(event);
	}

	/** A function, or a table with a function under the event's name. */
	public static boolean isListener(LuaState L, int index, String eventName) {
		LuaValue value = L.get(index);
		return value.isfunction() || (value.istable() && value.get(eventName).isfunction());
	}

	public static int newRef(LuaState L, int index) {
		references.put(++lastReference, L.get(index));
		return lastReference;
	}

	public static void deleteRef(LuaState L, int reference) {
		references.remove(reference);
	}

	/** Pops the event on top of the stack and calls the referenced listener with it. */
	public static void dispatchEvent(LuaState L, int reference, int resultCount) {
		LuaValue listener = references.get(reference), event = L.get(-1);
		L.pop(1);
		if (listener == null)
			return;
		if (listener.isfunction())
			listener.call(event);
		else
			listener.get(event.get("name")).call(listener, event);
	}
}
