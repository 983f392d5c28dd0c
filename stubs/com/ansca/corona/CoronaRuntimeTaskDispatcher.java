// Stand-in for the host engine's CoronaRuntimeTaskDispatcher: runs sent tasks on the Lua side,
// which in this host is the main looper.
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

import com.naef.jnlua.LuaState;

public class CoronaRuntimeTaskDispatcher {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final CoronaRuntime runtime = CoronaEnvironment.runtime;

	public CoronaRuntimeTaskDispatcher(LuaState L) {
	}

	public void send(final CoronaRuntimeTask task) {
		handler.post(new Runnable() {
			public void run() {
				task.executeUsing(runtime);
			}
		});
	}
}
