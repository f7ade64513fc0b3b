/*
 * Sample billing service that hands item delivery and the developer payload to an attached dino.
 * With no dino attached, deliverItem returns false and the payload is empty.
 */
package com.valvorix.example.testgiab;

import ait.game.dino;

import android.content.Context;

import com.valvorix.giablib.BillingService;
import com.valvorix.giablib.Purchase;

public class MyBillingService extends BillingService {

	private dino myDino;

	public dino getMyDino() {
		return myDino;
	}

	public void setMyDino(dino myactivity) {
		this.myDino = myactivity;
	}

	public MyBillingService(Context context) {
		super(context);

	}

	@Override
	protected String getBase64PublicKey() {
		return null;
	}

	@Override
	protected boolean isItemDelivered(Purchase p) {
		return true;
	}

	@Override
	protected boolean deliverItem(Purchase purchase) {

		boolean retval = false;

		if (myDino != null) {
			retval = myDino.requestDeliverItem(purchase);
		}

		// retval can only be true when myDino was set above, so this call never sees a null
		// myDino.
		if (retval) {
			myDino.nativeAdd(purchase.getSku());
		}

		return retval;
	}

	@Override
	protected boolean verifyPurchase(Purchase p) {

		return true;
	}

	/**
	 * Called while the purchase flow is being launched, so it must return quickly.
	 */
	protected String getDeveloperPayload() {

		String retval = "";

		if (myDino != null) {
			retval = myDino.requestGetDevPayload();
		}

		return retval;
	}

}
