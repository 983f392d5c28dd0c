// Stand-in for the ad SDK (an ad service, not rebuilt): it keeps the session's callback and the
// ads preloaded per zone, answers with the SDK's callbacks, and logs what reaches it under tag FuseAPI.
package com.fusepowered.fuseapi;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.fusepowered.util.FuseAdCallback;
import com.fusepowered.util.FuseLoginError;
import com.fusepowered.util.VerifiedPurchase;

import java.util.HashSet;

public class FuseAPI {
	private static final String TAG = "FuseAPI";
	private static FuseAdCallback session;
	private static final HashSet<String> loadedZones = new HashSet<String>();

	public static void setPlatform(String platform) {
		Log.i(TAG, "setPlatform " + platform);
	}

	/** An empty app key is refused; any other starts the session. */
	public static void startSession(String appKey, Activity activity, Context context, FuseAdCallback callback) {
		Log.i(TAG, "startSession " + appKey);
		session = callback;
		loadedZones.clear();
		if (appKey.isEmpty())
			callback.sessionLoginError(FuseLoginError.BAD_APP_KEY);
		else
			callback.sessionStartReceived();
	}

	public static void resumeSession(Activity activity, FuseAdCallback callback) {
		Log.i(TAG, "resumeSession");
	}

	public static void suspendSession() {
		Log.i(TAG, "suspendSession");
	}

	public static void endSession() {
		Log.i(TAG, "endSession");
	}

	public static void preloadAdForZone(String zone) {
		Log.i(TAG, "preloadAdForZone " + zone);
		loadedZones.add(zone);
		session.adDidLoad();
	}

	public static void checkAdAvailable(String zone, FuseAdCallback callback) {
		callback.adAvailabilityResponse(loadedZones.contains(zone) ? 1 : 0, loadedZones.size());
	}

	/** Shows and uses up the zone's ad, if one waits; the ad closes either way. */
	public static void displayAd(String zone, FuseAdCallback callback) {
		Log.i(TAG, "displayAd " + zone);
		if (loadedZones.remove(zone))
			callback.adDisplayed();
		callback.adWillClose();
	}

	/** What the SDK does when a player has watched a rewarded video of the zone to its end. */
	public static void finishRewardedVideo(String zone) {
		session.rewardedVideoCompleted(zone);
	}

	public static void registerCurrency(int currencyType, int balance) {
		Log.i(TAG, "registerCurrency " + currencyType + " " + balance);
	}

	public static void registerLevel(int level) {
		Log.i(TAG, "registerLevel " + level);
	}

	public static void registerInAppPurchase(VerifiedPurchase purchase, FuseAdCallback callback) {
		Log.i(TAG, "registerInAppPurchase " + purchase);
	}

	public static void registerInAppPurchase(VerifiedPurchase purchase, double price, String currency, FuseAdCallback callback) {
		Log.i(TAG, "registerInAppPurchase " + purchase + " price " + price + " " + currency);
	}
}
