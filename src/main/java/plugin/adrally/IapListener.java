/*
 * Reports each finished Google Play purchase to FuseAPI, adding the store price when it can be
 * found. After register adds an instance to PurchaseFinishedListener, each non-null purchase
 * triggers an inventory query for its one SKU, and the query callback builds the VerifiedPurchase
 * and registers it.
 */
package plugin.adrally;

import com.fusepowered.fuseapi.FuseAPI;
import com.fusepowered.util.VerifiedPurchase;

import java.util.HashSet;
import java.util.Iterator;

import plugin.google.iap.v3.PurchaseFinishedListener;
import plugin.google.iap.v3.util.IabHelper;
import plugin.google.iap.v3.util.IabResult;
import plugin.google.iap.v3.util.Inventory;
import plugin.google.iap.v3.util.Purchase;
import plugin.google.iap.v3.util.SkuDetails;

public class IapListener implements IabHelper.OnIabPurchaseFinishedListener {

	public static void register()
	{
		PurchaseFinishedListener.addListener( new IapListener() );
	}
	
	@Override
	public void onIabPurchaseFinished(IabResult result, final Purchase info) {
		// A null purchase, such as from a failed or cancelled flow, is not reported at all.
		if(info != null) {
			HashSet<String> products = new HashSet<String>();
			products.add( info.getSku() );
			plugin.google.iap.v3.LuaLoader.queryInventoryAsync(products,new IabHelper.QueryInventoryFinishedListener() {
				@Override
				public void onQueryInventoryFinished( IabResult result, Inventory inv ) {
					VerifiedPurchase verifiedPurchase = new VerifiedPurchase(info.getPurchaseState().toString(), info.getToken(), info.getSku(), info.getOrderId(), info.getPurchaseTime(), info.getDeveloperPayload());
					// With no inventory or SKU details the purchase is still registered, only
					// without price and currency.
					if( inv == null || inv.getAllSkuDetails() == null )
						FuseAPI.registerInAppPurchase( verifiedPurchase, null );
					else {			
						Iterator<SkuDetails> iter = inv.getAllSkuDetails().iterator();
						while(iter.hasNext()) {	
							SkuDetails details = iter.next();
							// Registration happens once per details entry whose SKU matches;
							// entries for other SKUs are skipped.
							if( details.getSku().equals( info.getSku() ) ) {						
								String priceAmountMicros = details.getPriceAmountMicros();
								// The store gives price in millionths of a currency unit, so
								// "990000" becomes 0.99.
								double price = Double.parseDouble(priceAmountMicros) / 1000000;
								FuseAPI.registerInAppPurchase( verifiedPurchase, price, details.getPriceCurrencyCode(), null );
							}
						}
					}
				}
			});		
		}
	}

}
