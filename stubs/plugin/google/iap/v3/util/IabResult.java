// Stand-in for the Google Play billing plug-in's IabResult: how a billing request ended.
package plugin.google.iap.v3.util;

public class IabResult {
	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	@Override
	public String toString() {
		return response + " " + message;
	}
}
