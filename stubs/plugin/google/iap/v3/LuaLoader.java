// Stand-in for the Google Play billing plug-in (billing, not rebuilt): its inventory query. It holds
// no SKU details, and so answers no inventory, until a test's own call adds some.
package plugin.google.iap.v3;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import plugin.google.iap.v3.util.IabHelper;
import plugin.google.iap.v3.util.IabResult;
import plugin.google.iap.v3.util.Inventory;
import plugin.google.iap.v3.util.SkuDetails;

public class LuaLoader {
	public static final List<SkuDetails> skuDetails = new ArrayList<SkuDetails>();

	public static void queryInventoryAsync(Set<String> skus, IabHelper.QueryInventoryFinishedListener listener) {
		if (skuDetails.isEmpty()) {
			listener.onQueryInventoryFinished(new IabResult(6, "no SKU details"), null);
			return;
		}
		List<SkuDetails> found = new ArrayList<SkuDetails>();
		for (SkuDetails details : skuDetails)
			if (skus.contains(details.getSku()))
				found.add(details);
		listener.onQueryInventoryFinished(new IabResult(0, "OK"), new Inventory(found));
	}
}
