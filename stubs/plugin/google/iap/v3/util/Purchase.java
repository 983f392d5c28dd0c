// Stand-in for the Google Play billing plug-in's Purchase: a finished purchase.
package plugin.google.iap.v3.util;

public class Purchase {
	private final Integer purchaseState;
	private final String token, sku, orderId, developerPayload;
	private final long purchaseTime;

	public Purchase(String sku, String orderId, Integer purchaseState, long purchaseTime, String token, String developerPayload) {
		this.sku = sku;
		this.orderId = orderId;
		this.purchaseState = purchaseState;
		this.purchaseTime = purchaseTime;
		this.token = token;
		this.developerPayload = developerPayload;
	}

	public Integer getPurchaseState() {
		return purchaseState;
	}

	public String getToken() {
		return token;
	}

	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
