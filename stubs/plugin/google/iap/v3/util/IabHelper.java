// Stand-in for the Google Play billing plug-in's IabHelper: its two listener interfaces.
package plugin.google.iap.v3.util;

public class IabHelper {
	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}
}
