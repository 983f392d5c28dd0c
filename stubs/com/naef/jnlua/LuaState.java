// Stand-in for the jnlua binding's LuaState: a Lua stack of LuaJ values, with LuaJ running the Lua.
package com.naef.jnlua;

import java.util.ArrayList;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaState {
	public final Globals globals = JsePlatform.standardGlobals();
	private final ArrayList<LuaValue> stack = new ArrayList<LuaValue>();
	// Where the frame of the Java function being called starts; index 1 is stack[base].
	private int base;

	private int position(int index) {
		return index > 0 ? base + index - 1 : stack.size() + index;
	}

	/** The value at index, or nil past either end of the frame. */
	public LuaValue get(int index) {
		LuaType type = type(index);
		return type == null ? LuaValue.NIL : stack.get(position(index));
	}

	public void push(LuaValue value) {
		stack.add(value);
	}

	/** The type of the value at index, or null when there is none. */
	public LuaType type(int index) {
		int position = position(index);
		return position >= base && position < stack.size() ? LuaType.values()[stack.get(position).type()] : null;
	}

	public String toString(int index) {
		LuaValue value = get(index);
		return value.isstring() ? value.tojstring() : null;
	}

	public double toNumber(int index) {
		return get(index).todouble();
	}

	public void pushBoolean(boolean value) {
		push(LuaValue.valueOf(value));
	}

	public void pushString(String value) {
		push(LuaValue.valueOf(value));
	}

	public void pushNumber(double value) {
		push(LuaValue.valueOf(value));
	}

	public void pop(int count) {
		stack.subList(stack.size() - count, stack.size()).clear();
	}

	public void getField(int index, String key) {
		push(get(index).get(key));
	}

	/** t[key] = v, where t is the value at index and v the value on top, which is popped. */
	public void setField(int index, String key) {
		get(index).set(key, get(-1));
		pop(1);
	}

	/** Makes a table of the functions under their names and leaves it on the stack. */
	public void register(String moduleName, NamedJavaFunction[] functions) {
		// moduleName is ignored in this stub; jnlua's register also stores the table in
		// package.loaded under that name.
		LuaTable module = new LuaTable();
		for (NamedJavaFunction function : functions)
			module.set(function.getName(), function(function));
		push(module);
	}

	/** A Lua function that calls function with its arguments as the frame and returns its top n values. */
	public LuaValue function(final JavaFunction function) {
		return new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				int callerBase = base, callerTop = stack.size();
				base = callerTop;
				for (int i = 1; i <= args.narg(); i++)
					push(args.arg(i));
				try {
					int count = function.invoke(LuaState.this);
					return LuaValue.varargsOf(stack.subList(stack.size() - count, stack.size()).toArray(new LuaValue[0]));
				} finally {
					stack.subList(callerTop, stack.size()).clear();
					base = callerBase;
				}
			}
		};
	}
}
