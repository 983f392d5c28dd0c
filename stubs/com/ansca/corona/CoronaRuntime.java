// Stand-in for the host engine's runtime (the host, not rebuilt): it runs a Lua app, loads
// "plugin.X" through class plugin.X.LuaLoader as the engine does, and tells the runtime listeners
// of suspend, resume and exit.
package com.ansca.corona;

import android.app.Activity;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.util.ArrayList;
import java.util.function.Consumer;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;

public class CoronaRuntime {
	private final LuaState luaState = new LuaState();

	public CoronaRuntime(Activity activity) {
		CoronaEnvironment.activity = activity;
		CoronaEnvironment.runtime = this;
		CoronaEnvironment.listeners.clear();
		LuaTable searchers = (LuaTable) luaState.globals.get("package").get("searchers");
		searchers.insert(1, new OneArgFunction() {
			@Override
			public LuaValue call(LuaValue name) {
				try {
					Class<?> loader = Class.forName(name.tojstring() + ".LuaLoader");
					return luaState.function((JavaFunction) loader.getDeclaredConstructor().newInstance());
				} catch (ClassNotFoundException e) {
					return LuaValue.valueOf("\n\tno class " + name + ".LuaLoader");
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	public LuaState getLuaState() {
		return luaState;
	}

	/** Runs a chunk of Lua. */
	public void run(String script) {
		luaState.globals.load(script).call();
	}

	public void suspend() {
		tell(listener -> listener.onSuspended(this));
	}

	public void resume() {
		tell(listener -> listener.onResumed(this));
	}

	public void exit() {
		tell(listener -> listener.onExiting(this));
	}

	private void tell(Consumer<CoronaRuntimeListener> call) {
		new ArrayList<CoronaRuntimeListener>(CoronaEnvironment.listeners).forEach(call);
	}
}
