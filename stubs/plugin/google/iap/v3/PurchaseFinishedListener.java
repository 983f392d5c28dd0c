// Stand-in for the Google Play billing plug-in's purchase listener: it hands each finished
// purchase to the listeners added to it.
package plugin.google.iap.v3;

import java.util.ArrayList;

import plugin.google.iap.v3.util.IabHelper;
import plugin.google.iap.v3.util.IabResult;
import plugin.google.iap.v3.util.Purchase;

public class PurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {
	private static final ArrayList<IabHelper.OnIabPurchaseFinishedListener> listeners = new ArrayList<IabHelper.OnIabPurchaseFinishedListener>();

	public static void addListener(IabHelper.OnIabPurchaseFinishedListener listener) {
		listeners.add(listener);
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info) {
		for (IabHelper.OnIabPurchaseFinishedListener listener : listeners)
			listener.onIabPurchaseFinished(result, info);
	}
}
