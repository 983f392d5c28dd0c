// Stand-in for the ad SDK's VerifiedPurchase: a store purchase as it is reported to the SDK.
package com.fusepowered.util;

public class VerifiedPurchase {
	private final String description;

	public VerifiedPurchase(String purchaseState, String token, String productId, String orderId, long purchaseTime, String developerPayload) {
		description = productId + " order " + orderId + " state " + purchaseState + " time " + purchaseTime + " token " + token + " payload " + developerPayload;
	}

	@Override
	public String toString() {
		return description;
	}
}
