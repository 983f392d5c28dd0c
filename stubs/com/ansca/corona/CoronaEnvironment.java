// Stand-in for the host engine's CoronaEnvironment: the app's activity and the runtime listeners.
package com.ansca.corona;

import android.app.Activity;

import java.util.ArrayList;

public class CoronaEnvironment {
	static Activity activity;
	static CoronaRuntime runtime;
	static final ArrayList<CoronaRuntimeListener> listeners = new ArrayList<CoronaRuntimeListener>();

	public static void addRuntimeListener(CoronaRuntimeListener listener) {
		listeners.add(listener);
	}

	public static Activity getCoronaActivity() {
		return activity;
	}
}
