/*
 * Callbacks through which BillingService reports purchase success, failure, cancellation and setup
 * failure.
 */
package com.valvorix.giablib;

public interface BillingServiceListener {

	public void onPurchaseSucceed(Purchase purchase);
	
	public void onPurchaseFailed(IabResult result);
	
	public void onPurchaseCancelled(IabResult result);
	
	public void onGoogleInAppBillingSetupFailed(IabResult result);
	
	
}
