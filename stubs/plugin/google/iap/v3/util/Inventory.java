// Stand-in for the Google Play billing plug-in's Inventory: the SKU details a query found.
package plugin.google.iap.v3.util;

import java.util.List;

public class Inventory {
	private final List<SkuDetails> skuDetails;

	public Inventory(List<SkuDetails> skuDetails) {
		this.skuDetails = skuDetails;
	}

	public List<SkuDetails> getAllSkuDetails() {
		return skuDetails;
	}
}
