// Stand-in for the ad SDK's FuseLoginError: why a session was refused.
package com.fusepowered.util;

public enum FuseLoginError {
	BAD_APP_KEY;

	public int getErrorCode() {
		return ordinal();
	}

	public static FuseLoginError getFuseLoginErrorByCode(int code) {
		return values()[code];
	}
}
