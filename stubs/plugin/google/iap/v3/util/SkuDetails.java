// Stand-in for the Google Play billing plug-in's SkuDetails: a product's price.
package plugin.google.iap.v3.util;

public class SkuDetails {
	private final String sku, priceAmountMicros, priceCurrencyCode;

	public SkuDetails(String sku, String priceAmountMicros, String priceCurrencyCode) {
		this.sku = sku;
		this.priceAmountMicros = priceAmountMicros;
		this.priceCurrencyCode = priceCurrencyCode;
	}

	public String getSku() {
		return sku;
	}

	public String getPriceAmountMicros() {
		return priceAmountMicros;
	}

	public String getPriceCurrencyCode() {
		return priceCurrencyCode;
	}
}
